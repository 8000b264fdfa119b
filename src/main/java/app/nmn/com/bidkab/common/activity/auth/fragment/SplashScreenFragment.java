/*
 * Shows five drawable pages in a swipeable pager with a dot indicator, plus a start control that
 * hands over to the welcome fragment. onViewCreated fills the image list, builds the pager from it
 * and then attaches the start listener, in that order. Tapping start sets the splash flag to false
 * in the "ARZANTAKSI" preferences opened in onCreate; the screen switch itself is done by the
 * hosting LoginActivity.
 */
package app.nmn.com.bidkab.common.activity.auth.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.common.activity.auth.LoginActivity;
import app.nmn.com.bidkab.common.adapter.SplashScreenAdapter;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class SplashScreenFragment extends Fragment {
    private TextView startView;
    private List<Integer> imageList = new ArrayList<>();
    private SharedPreferences sharedPreferences;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened in onCreate so the preferences are ready before the start listener can fire.
        sharedPreferences = getActivity().getSharedPreferences("ARZANTAKSI", Context.MODE_PRIVATE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_splash_screen, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // dataInit must run first because the adapter built in init takes imageList as it stands
        // at that moment.
        dataInit();
        init(view);
        viewsListeners();

    }

    private void init(View view) {
        ViewPager viewPager = view.findViewById(R.id.view_pager_splash_screen);
        CircleIndicator circleIndicator = view.findViewById(R.id.circle_splash_screen);
        startView = view.findViewById(R.id.start_splash_screen);

        // The adapter gets the resource ids in the order dataInit adds them, so splash_1 is the
        // first page.
        SplashScreenAdapter adapter = new SplashScreenAdapter(getContext(), imageList);

        viewPager.setAdapter(adapter);
        circleIndicator.setViewPager(viewPager);
    }

    private void dataInit() {
        imageList.add(R.drawable.splash_1);
        imageList.add(R.drawable.splash_2);
        imageList.add(R.drawable.splash_3);
        imageList.add(R.drawable.splash_4);
        imageList.add(R.drawable.splash_5);
    }

    private void viewsListeners() {
        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the splash flag, then casts the host to LoginActivity to show the welcome
                // fragment; apply() writes in the background, so the switch does not wait for it.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("splash", false);
                editor.apply();

                ((LoginActivity) getActivity()).welcomeFragmentInit();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
