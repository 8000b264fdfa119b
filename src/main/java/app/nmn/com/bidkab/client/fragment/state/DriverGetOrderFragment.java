/*
 * Shows a card for the driver assigned to an order: a title, the driver's full name, rating, car
 * and plate, the destination and a photo, plus a phone button that opens the dialer. The caller
 * must set order and orderClientActivity before the view is created, because onCreateView inflates
 * the layout and fills every view from them straight away. Subclasses change only the heading,
 * through title().
 */
package app.nmn.com.bidkab.client.fragment.state;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.activity.OrderClientActivity;
import app.nmn.com.bidkab.client.bean.Order;
import app.nmn.com.bidkab.common.constantas.API;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hedgehog.ratingbar.RatingBar;

public class DriverGetOrderFragment extends Fragment {

    private RelativeLayout driverGetOrderFragment;
    private TextView titleView, nameView, ratingCountView, carView, carNumberView, toView;
    private ImageView imageView, phoneView;
    private RatingBar ratingBar;

    /**
     * Public fields, set by the caller after construction. Both are read inside onCreateView.
     */
    public Order order;
    public OrderClientActivity orderClientActivity;

    /**
     * String resource for the card heading. Each subclass returns its own state's string.
     */
    protected int title() {
        return R.string.driver_accept;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        driverGetOrderFragment = (RelativeLayout) getLayoutInflater().inflate(R.layout.fragment_driver_get_order, container, false);
        viewsInit();
        // dataInit depends on viewsInit having looked up every view first.
        dataInit();
        viewsOnClick();
        return driverGetOrderFragment;
    }

    private void viewsInit() {
        titleView = driverGetOrderFragment.findViewById(R.id.title_driver_get_order_fragment);
        nameView = driverGetOrderFragment.findViewById(R.id.name_driver_get_order_fragment);
        ratingCountView = driverGetOrderFragment.findViewById(R.id.rating_count_driver_get_order_fragment);
        carView = driverGetOrderFragment.findViewById(R.id.car_driver_get_order_fragment);
        carNumberView = driverGetOrderFragment.findViewById(R.id.car_number_driver_get_order_fragment);
        toView = driverGetOrderFragment.findViewById(R.id.to_driver_get_order_fragment);
        imageView = driverGetOrderFragment.findViewById(R.id.image_driver_get_order_fragment);
        phoneView = driverGetOrderFragment.findViewById(R.id.phone_driver_get_order_fragment);
        ratingBar = driverGetOrderFragment.findViewById(R.id.rating_driver_get_order_fragment);
    }

    private void dataInit() {
        titleView.setText(getString(title()));
        // The name is shown as surname, name and lastname, separated by single spaces.
        nameView.setText(order.getCurrentDriver().getSurname() + " " + order.getCurrentDriver().getName() + " " + order.getCurrentDriver().getLastname());
        ratingCountView.setText("(" + order.getCurrentDriver().getRating() + ")");
        // The same rating appears in parentheses as text and is cast to float for the star bar.
        // For example, a rating of 4.5 is shown as "(4.5)" beside the stars.
        ratingBar.setStar((float) order.getCurrentDriver().getRating());
        carView.setText(order.getCurrentDriver().getCar().getMark() + " " + order.getCurrentDriver().getCar().getModel());
        carNumberView.setText(order.getCurrentDriver().getCar().getNumber());
        toView.setText(order.getToAddress());
        // Only an exact match with API.NOIMAGE loads the bundled icon. Any other value is treated
        // as a path appended to API.HOST. Both images are circle-cropped by Glide, which is bound
        // to orderClientActivity.
        if (!order.getCurrentDriver().getImage().equals(API.NOIMAGE))
            Glide.with(orderClientActivity).load(API.HOST + order.getCurrentDriver().getImage()).apply(new RequestOptions().circleCrop()).into(imageView);
        else
            Glide.with(orderClientActivity).load(R.drawable.icon_15).apply(new RequestOptions().circleCrop()).into(imageView);
    }

    private void viewsOnClick() {
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dialer, not a call, with the stored phone placed after "tel: +".
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel: +" + order.getCurrentDriver().getPhone())));
            }
        });
    }
}
