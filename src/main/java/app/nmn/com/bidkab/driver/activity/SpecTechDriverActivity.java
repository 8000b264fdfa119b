/*
 * Driver screen that extends MainDriverActivity and places a tab strip and view pager into the
 * base activity's frame. onCreate runs the inherited setup, binds the pager views, then fills
 * three pages: SpecTechOrderListFragment, CreateSpecTechFragment and MySpecTechFragment.
 */
package app.nmn.com.bidkab.driver.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.driver.fragment.spec_tech.CreateSpecTechFragment;
import app.nmn.com.bidkab.driver.fragment.spec_tech.MySpecTechFragment;
import app.nmn.com.bidkab.driver.fragment.spec_tech.SpecTechOrderListFragment;
import app.nmn.com.bidkab.helper.ViewPagerFragmentAdapter;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class SpecTechDriverActivity extends MainDriverActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is an inherited field; it is set to this screen before the inherited toolbar
        // setup runs.
        context = this;
        toolbarTitleDataInit();
        // Must run before setupViewPager, which uses the tabLayout and viewPager fields assigned
        // here.
        viewsInit();
        setupViewPager();
    }

    private void viewsInit() {
        FrameLayout frameLayout = findViewById(R.id.frame_layout_app_bar_main_driver);
        // Inflating with a non-null root attaches the layout to frameLayout and returns that root,
        // which is why the result can be cast to FrameLayout and searched for the tabs and pager.
        FrameLayout view = (FrameLayout) getLayoutInflater()
                .inflate(R.layout.activity_driver_view_pager, frameLayout);
        tabLayout = view.findViewById(R.id.tabs_view_pager_activity);
        viewPager = view.findViewById(R.id.view_pager_activity);
    }

    public void setupViewPager() {
        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager());
        // Pages keep insertion order: index 0 is the order list, 1 is CreateSpecTechFragment and 2
        // is MySpecTechFragment.
        adapter.addFragment(new SpecTechOrderListFragment(), getString(R.string.orders));
        adapter.addFragment(new CreateSpecTechFragment(), getString(R.string.create_auto));
        adapter.addFragment(new MySpecTechFragment(), getString(R.string.my_auto));

        viewPager.setAdapter(adapter);
        // Builds one tab per adapter page from the page titles and keeps tab selection and page
        // position in step.
        tabLayout.setupWithViewPager(viewPager);
        // The pager slides in from the left over 300 ms each time the screen is created.
        YoYo.with(Techniques.FadeInLeft)
                .duration(300)
                .playOn(viewPager);
    }
}
