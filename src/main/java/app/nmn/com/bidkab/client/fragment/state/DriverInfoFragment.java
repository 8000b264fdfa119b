/*
 * Shows a card for a driver: full name, rating, car description and photo, with a close button
 * that hands control to the activity's createOrderFragmentInit. driver and contentClientActivity
 * must be set before the view is created, because onCreateView fills the views from them straight
 * away.
 */
package app.nmn.com.bidkab.client.fragment.state;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.activity.ContentClientActivity;
import app.nmn.com.bidkab.client.bean.Driver;
import app.nmn.com.bidkab.common.constantas.API;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hedgehog.ratingbar.RatingBar;

public class DriverInfoFragment extends Fragment {

    private RelativeLayout driverInfoFragment;
    private TextView nameView, ratingCountView, carView;
    private ImageView imageView;
    private RatingBar ratingBar;
    private Button closeBtn;

    public Driver driver;
    public ContentClientActivity contentClientActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        driverInfoFragment = (RelativeLayout) getLayoutInflater().inflate(R.layout.fragment_driver_info, container, false);
        viewsInit();
        dataInit();
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is delegated to the activity, and this fragment does not remove itself.
                contentClientActivity.createOrderFragmentInit();
            }
        });
        return driverInfoFragment;
    }

    private void viewsInit() {
        nameView = driverInfoFragment.findViewById(R.id.name_driver_info_fragment);
        ratingCountView = driverInfoFragment.findViewById(R.id.rating_count_driver_info_fragment);
        carView = driverInfoFragment.findViewById(R.id.car_driver_info_fragment);
        imageView = driverInfoFragment.findViewById(R.id.image_driver_info_fragment);
        ratingBar = driverInfoFragment.findViewById(R.id.rating_driver_info_fragment);
        closeBtn = driverInfoFragment.findViewById(R.id.close_btn_driver_info_fragment);
    }

    private void dataInit() {
        // The name is shown as surname, name and lastname, separated by single spaces.
        nameView.setText(driver.getSurname() + " " + driver.getName() + " " + driver.getLastname());
        ratingCountView.setText("(" + driver.getRating() + ")");
        // The same rating appears in parentheses as text and is cast to float for the star bar.
        ratingBar.setStar((float) driver.getRating());
        // A driver with no car gets an empty car line instead of an error. Otherwise the line
        // reads mark, model and color, with a comma before the color.
        if (driver.getCar() != null)
            carView.setText(driver.getCar().getMark() + " " + driver.getCar().getModel() + ", " + driver.getCar().getColor());
        else carView.setText("");
        // Any image path that ends with API.NOIMAGE loads the bundled icon. Other paths are loaded
        // from API.HOST plus the path, and both are circle-cropped.
        if (!driver.getImage().endsWith(API.NOIMAGE))
            Glide.with(contentClientActivity).load(API.HOST + driver.getImage()).apply(new RequestOptions().circleCrop()).into(imageView);
        else
            Glide.with(contentClientActivity).load(R.drawable.icon_15).apply(new RequestOptions().circleCrop()).into(imageView);
    }
}
