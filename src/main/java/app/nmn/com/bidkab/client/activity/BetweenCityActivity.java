/*
 * Client screen for between-city orders, shown as three swipeable tabs inside the toolbar frame
 * that MainClientActivity provides. onCreate calls the parent setup, sets the toolbar text,
 * inflates this screen's layout into the shared frame, then fills the pager. viewsInit must run
 * before setupViewPager because it assigns the tab and pager fields that setupViewPager uses.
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
import app.nmn.com.bidkab.client.fragment.betweencity.CreateBetweenCityOrderFragment;
import app.nmn.com.bidkab.client.fragment.betweencity.FreeBetweencityListFragment;
import app.nmn.com.bidkab.client.fragment.betweencity.MyBetweenCityListFragment;
import app.nmn.com.bidkab.helper.ViewPagerFragmentAdapter;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class BetweenCityActivity extends MainClientActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the inherited context field before toolbarTitleDataInit and the rest of the setup
        // run.
        context = this;
        toolbarTitleDataInit();
        viewsInit();

        setupViewPager();
    }
    private void viewsInit(){

        ImageView toolbarImageAppBarMain = (ImageView) findViewById(R.id.image_toolbar_app_bar_main);
        TextView toolbarTitleAppBarMain = (TextView) findViewById(R.id.toolbar_title_app_bar_main);
        // Hides the toolbar image and shows a text title in its place.
        toolbarImageAppBarMain.setVisibility(View.GONE);
        toolbarTitleAppBarMain.setVisibility(View.VISIBLE);
        toolbarTitleAppBarMain.setText(getString(R.string.between_city));

        FrameLayout mainConternt = (FrameLayout) findViewById(R.id.frame_layout_app_bar_main);
        // With a root given, inflate attaches the layout into the frame and returns that root, so
        // the tab and pager lookups search the whole frame.
        FrameLayout showTripContent = (FrameLayout) getLayoutInflater().inflate(R.layout.activity_between_city,mainConternt);

        tabLayout = (TabLayout) showTripContent.findViewById(R.id.tabs_my_between_city_activity);
        viewPager = (ViewPager) showTripContent.findViewById(R.id.view_pager_between_city_activity);

    }

    public void setupViewPager(){
        // Pages appear in the order they are added: order creation at index 0, free cars at 1, the
        // user's own orders at 2.
        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(new CreateBetweenCityOrderFragment(),getString(R.string.order));
        adapter.addFragment(new FreeBetweencityListFragment(),getString(R.string.free_auto));//FREE AUTO
        adapter.addFragment(new MyBetweenCityListFragment(),getString(R.string.my_orders));

        viewPager.setAdapter(adapter);
        // Tabs take their titles from the adapter, so they match the strings passed to
        // addFragment.
        tabLayout.setupWithViewPager(viewPager);

        // The pager slides in from the left over 300 ms once it is filled.
        YoYo.with(Techniques.FadeInLeft)
                .duration(300)
                .playOn(viewPager);
    }
}
