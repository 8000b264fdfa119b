/*
 * Tabbed screen inside the client shell, with the toolbar left as the parent sets it up. It
 * inflates a tab-and-pager layout into the parent's content frame and fills the pager with three
 * fragments titled by the make_order, free_auto and my_orders strings. The tabs are then linked to
 * the pager and the pager fades in.
 */
package app.nmn.com.bidkab.client.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.fragment.toy.CreateToyOrderFragment;
import app.nmn.com.bidkab.client.fragment.toy.FreeToyListFragment;
import app.nmn.com.bidkab.client.fragment.toy.MyToyListFragment;
import app.nmn.com.bidkab.helper.ViewPagerFragmentAdapter;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class ToyTaksiActivity extends MainClientActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited context is set before the toolbar helper runs.
        context = this;
        toolbarTitleDataInit();
        viewInit();
        setupViewPager();
    }
    private void viewInit(){
        FrameLayout view = findViewById(R.id.frame_layout_app_bar_main);
        // With a root given, inflate returns the parent's frame, which holds the tab and pager
        // views.
        FrameLayout contentLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.activity_view_pager, view);
        tabLayout = contentLayout.findViewById(R.id.tabs_view_pager_activity);
        viewPager = contentLayout.findViewById(R.id.view_pager_activity);
    }
    public void setupViewPager(){
        // Fragments are added with their titles in the order make order, free, my orders, and the
        // pager gets its adapter before the tabs are linked.
        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(new CreateToyOrderFragment(), getString(R.string.make_order));
        adapter.addFragment(new FreeToyListFragment(), getString(R.string.free_auto));
        adapter.addFragment(new MyToyListFragment(), getString(R.string.my_orders));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // 300 ms fade-in from the right, played on the pager.
        YoYo.with(Techniques.FadeInRight).duration(300).playOn(viewPager);
    }
}
