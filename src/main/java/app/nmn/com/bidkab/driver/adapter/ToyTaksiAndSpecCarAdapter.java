/*
 * Shows ToySpecCar entries as rows with the make-and-model text, the price and a circular image
 * loaded by Glide. The context is supplied by the caller rather than taken from the parent view,
 * and is used only for the Glide requests.
 */
package app.nmn.com.bidkab.driver.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.bean.ToySpecCar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class ToyTaksiAndSpecCarAdapter extends RecyclerView.Adapter<ToyTaksiAndSpecCarAdapter.MyViewHolder> {

    private List<ToySpecCar> toySpecCarList;
    /**
     * Passed to Glide.with on every bind, which scopes the image requests to this context.
     */
    private Context context;

    public ToyTaksiAndSpecCarAdapter(List<ToySpecCar> toySpecCarList, Context context) {

        this.toySpecCarList = toySpecCarList;

        this.context = context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_toy_taksi_and_spec_car_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int pos) {

        holder.carView.setText(toySpecCarList.get(pos).getMarkAndModel());

        holder.priceView.setText(toySpecCarList.get(pos).getPrice());

        // Loads the image from the ToySpecCar value and crops it to a circle; a recycled holder's
        // ImageView is given the new request, which replaces any earlier one for that view.
        Glide.with(context)
                .load(toySpecCarList.get(pos).getImage())
                .apply(new RequestOptions().circleCrop())
                .into(holder.imageView);

    }

    @Override
    public int getItemCount() {
        // The row count follows the list directly, so the list passed to the constructor must not
        // be null.
        return toySpecCarList.size();
    }

//    ============================================Start ViewHolder

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView carView, priceView;
        private ImageView imageView;

        public MyViewHolder(View view) {

            super(view);

            carView = (TextView) view.findViewById(R.id.car_toy_taksi_item_and_spec_car_adapter);
            imageView = (ImageView) view.findViewById(R.id.image_toy_taksi_item_and_spec_car_adapter);
            priceView = (TextView) view.findViewById(R.id.price_toy_taksi_item_and_spec_car_adapter);

        }
    }

//    ============================================End ViewHolder

}
