/*
 * Hosts three tabbed fragments for between-city orders, creating an entry and the driver's own
 * entries, inside the layout built by MainDriverActivity. onCreate runs the parent setup first,
 * assigns the inherited context and calls toolbarTitleDataInit. It then inflates the pager layout
 * into the parent's app-bar frame and fills it with fragments; the pager must be bound before
 * setupViewPager runs.
 */
package app.nmn.com.bidkab.driver.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.driver.fragment.betweencity.BetweenCityOrderListFragment;
import app.nmn.com.bidkab.driver.fragment.betweencity.CreateBetweenCityFragment;
import app.nmn.com.bidkab.driver.fragment.betweencity.MyBetweenCityFragment;
import app.nmn.com.bidkab.helper.ViewPagerFragmentAdapter;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

/**
 * Bu activityda 3 ta fragment mavjud: buyurtmalar, yaratish va mening avtolarim
 */
public class BetweenCityDriverActivity extends MainDriverActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;


    /**
     * Bu methodda toolbar ma'lumotlari kiritiladi
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = BetweenCityDriverActivity.this;
        toolbarTitleDataInit();
        viewsInit();
        setupViewPager();
    }

    /**
     * barcha viewlar ishga tushirib olinadi
     */
    private void viewsInit() {
        FrameLayout layout = (FrameLayout) findViewById(R.id.frame_layout_app_bar_main_driver);
        // Inflating with a root attaches the pager layout to the app-bar frame and returns that
        // frame, so the lookups search inside it.
        FrameLayout f = (FrameLayout) getLayoutInflater().inflate(R.layout.activity_driver_view_pager, layout);
        tabLayout = (TabLayout) f.findViewById(R.id.tabs_view_pager_activity);
        viewPager = (ViewPager) f.findViewById(R.id.view_pager_activity);
    }

    /**
     * viewpagerda ishlatiladigan 3 ta fragment ishga tushirib olinadi
     * brinchi: BetweenCityOrderListFragment
     * ikkinchi: CreateBetweenCityFragment
     * uchinchi : MyBetweenCityFragment
     */
    public void setupViewPager() {
        // Fragments become tabs in the order they are added (orders, create, my auto), and
        // setupWithViewPager takes the tab titles from the adapter.
        ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(new BetweenCityOrderListFragment(), getString(R.string.orders));
        adapter.addFragment(new CreateBetweenCityFragment(), getString(R.string.create_auto));
        adapter.addFragment(new MyBetweenCityFragment(), getString(R.string.my_auto));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // A 300 ms fade-in from the left plays on the pager once the adapter is set.
        YoYo.with(Techniques.FadeInLeft)
                .duration(300)
                .playOn(viewPager);
    }
}
