/*
 * Shows the motorcycle section as three swipeable tabs inside the driver screen's frame: an order
 * list, a create form and the driver's own listings. viewsInit inflates the tab strip and pager
 * and must run before setupViewPager, which fills the pager and links the tabs to it.
 */
package app.nmn.com.bidkab.driver.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.driver.fragment.moto.CreateMotoFragment;
import app.nmn.com.bidkab.driver.fragment.moto.MotoOrderListFragment;
import app.nmn.com.bidkab.driver.fragment.moto.MyMotoFragment;
import app.nmn.com.bidkab.helper.ViewPagerFragmentAdapter;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class MotoDriverActivity extends MainDriverActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        toolbarTitleDataInit();
        viewsInit();
        setupViewPager();
    }

    private void viewsInit() {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_layout_app_bar_main_driver);

        LayoutInflater layoutInflater = getLayoutInflater();
        FrameLayout view = (FrameLayout) layoutInflater.inflate(R.layout.activity_driver_view_pager, frameLayout);

        tabLayout = (TabLayout) view.findViewById(R.id.tabs_view_pager_activity);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager_activity);
    }

    public void setupViewPager() {
        ViewPagerFragmentAdapter viewPagerFragmentAdapter = new ViewPagerFragmentAdapter(getSupportFragmentManager());
        // Tabs appear in the order the fragments are added, so this order fixes each tab's
        // position and title.
        viewPagerFragmentAdapter.addFragment(new MotoOrderListFragment(), getString(R.string.orders));
        viewPagerFragmentAdapter.addFragment(new CreateMotoFragment(), getString(R.string.create_auto));
        viewPagerFragmentAdapter.addFragment(new MyMotoFragment(), getString(R.string.my_auto));

        viewPager.setAdapter(viewPagerFragmentAdapter);
        // Builds the tab titles from the adapter's page titles, so the adapter has to be set on
        // the pager first.
        tabLayout.setupWithViewPager(viewPager);

        //animate viewPager
        YoYo.with(Techniques.FadeInLeft)
                .duration(300)
                .playOn(viewPager);
    }
}
