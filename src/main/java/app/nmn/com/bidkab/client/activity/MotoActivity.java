/*
 * Hosts the motorcycle screen inside the client shell: onCreate fills the shared app-bar frame
 * with a tab strip and a pager, then attaches three order fragments to them. viewInit must run
 * before setupMotoViewPager, because it is the only place the tabLayout and viewPager fields are
 * assigned. Reversing the two calls would leave those fields null when the adapter is attached.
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
import app.nmn.com.bidkab.client.fragment.moto.CreateMotoOrderFragment;
import app.nmn.com.bidkab.client.fragment.moto.FreeMotoListFragment;
import app.nmn.com.bidkab.client.fragment.moto.MyMotoListFragment;
import app.nmn.com.bidkab.helper.ViewPagerFragmentAdapter;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class MotoActivity extends MainClientActivity {
	private TabLayout tabLayout;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		toolbarTitleDataInit();
		viewInit();
		setupMotoViewPager();
	}

	private void viewInit() {
		FrameLayout frameLayout = findViewById(R.id.frame_layout_app_bar_main);
		// With a non-null parent, inflate attaches the pager layout to frame_layout_app_bar_main
		// and returns that parent, so the two lookups below search inside it.
		FrameLayout contentLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.activity_view_pager, frameLayout);
		tabLayout = contentLayout.findViewById(R.id.tabs_view_pager_activity);
		viewPager = contentLayout.findViewById(R.id.view_pager_activity);
	}

	public void setupMotoViewPager() {
		final ImageView img = findViewById(R.id.image_toolbar_app_bar_main);
		final TextView textView = findViewById(R.id.toolbar_title_app_bar_main);
		img.setVisibility(View.GONE);
		textView.setVisibility(View.VISIBLE);
		textView.setText(getString(R.string.motorcycle));
		// Pages take the order in which fragments are added: index 0 is CreateMotoOrderFragment, 1
		// is FreeMotoListFragment and 2 is MyMotoListFragment.
		ViewPagerFragmentAdapter adapter = new ViewPagerFragmentAdapter(getSupportFragmentManager());
		adapter.addFragment(new CreateMotoOrderFragment(), getString(R.string.make_order));
		adapter.addFragment(new FreeMotoListFragment(), getString(R.string.free_moto));
		adapter.addFragment(new MyMotoListFragment(), getString(R.string.my_orders));
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
		YoYo.with(Techniques.FadeInRight).duration(300).playOn(viewPager);
	}
}
