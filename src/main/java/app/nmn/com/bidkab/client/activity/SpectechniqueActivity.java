/*
 * Tabbed screen inside the client shell. It replaces the toolbar image with a text title and
 * inflates a tab-and-pager layout into the parent's content frame. The pager is then filled with
 * three fragments titled by the make_order, free_auto and my_orders strings, the tab strip is tied
 * to the pager, and the pager fades in.
 */
package app.nmn.com.bidkab.client.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.fragment.spectech.CreateSpecTechOrderFragment;
import app.nmn.com.bidkab.client.fragment.spectech.FreeSpecTechListFragment;
import app.nmn.com.bidkab.client.fragment.spectech.MySpecTechListFragment;
import app.nmn.com.bidkab.helper.ViewPagerFragmentAdapter;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class SpectechniqueActivity extends MainClientActivity {

   private TabLayout tabLayout;
   private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited context is set before the toolbar and view helpers run.
        context = this;
        toolbarTitleDataInit();
        viewInit();
        setupViewPager();
    }

    private void viewInit(){
        ImageView imageView = findViewById(R.id.image_toolbar_app_bar_main);
        TextView title = findViewById(R.id.toolbar_title_app_bar_main);
        // The toolbar logo is hidden and the text title shown in its place.
        imageView.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.spec_tech));
        FrameLayout view = findViewById(R.id.frame_layout_app_bar_main);
        // With a root given, inflate returns the parent's frame, so the tab and pager views are
        // looked up inside it.
        FrameLayout contentLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.activity_view_pager, view);
        tabLayout = contentLayout.findViewById(R.id.tabs_view_pager_activity);
        viewPager = contentLayout.findViewById(R.id.view_pager_activity);
    }

    public void setupViewPager(){
        // Fragments are added with their titles in the order make order, free, my orders, and the
        // pager is bound before setupWithViewPager links the tabs to it.
        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(new CreateSpecTechOrderFragment(), getString(R.string.make_order));
        adapter.addFragment(new FreeSpecTechListFragment(), getString(R.string.free_auto));
        adapter.addFragment(new MySpecTechListFragment(), getString(R.string.my_orders));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // 300 ms fade-in from the right, played on the pager once it is set up.
        YoYo.with(Techniques.FadeInRight).duration(300).playOn(viewPager);
    }
}
