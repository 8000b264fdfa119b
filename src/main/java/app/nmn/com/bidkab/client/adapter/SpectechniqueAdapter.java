/*
 * Shows Driver entries as rows with name, car mark, car note and a circle-cropped profile image
 * loaded with Glide, plus a phone icon that opens the dialer. The constructor supplies both the
 * list and the context; that context serves Glide loads and the dial intent. Each bind sets the
 * texts, starts the image load and attaches the phone listener through viewsOnClick.
 */
package app.nmn.com.bidkab.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.bean.Driver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class SpectechniqueAdapter extends RecyclerView.Adapter<SpectechniqueAdapter.MyViewHolder> {
    /**
     * Read by reference on every bind, count and phone tap.
     */
    private List<Driver> driverList;
    /**
     * Passed in by the caller and used for Glide and for starting the dialer, unlike the parent
     * context used for inflation.
     */
    private Context context;


    /**
     * Looks up the text and image views once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView, carView, descView;
        private ImageView imageView, phoneView;

        public MyViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name_spectechnique_item_adapter);
            carView = (TextView) view.findViewById(R.id.car_spectechnique_item_adapter);
            imageView = (ImageView) view.findViewById(R.id.image_spectechnique_item_adapter);
            phoneView = (ImageView) view.findViewById(R.id.phone_spectechnique_item_adapter);
            descView = (TextView) view.findViewById(R.id.description_spectechnique_item_adapter);

        }
    }


    public SpectechniqueAdapter(List<Driver> driverList, Context context) {
        this.driverList = driverList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false since RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_spectechnique_item, parent, false);

        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.nameView.setText(driverList.get(position).getName());
        // getCar() is dereferenced twice, so each Driver here is expected to carry a car.
        holder.carView.setText(driverList.get(position).getCar().getMark());
        holder.descView.setText(driverList.get(position).getCar().getNote());
        // Glide loads the image URL or path off the main thread and applies a circular crop; a new
        // load into the same ImageView replaces the one from the holder's previous row.
        Glide.with(context).load(driverList.get(position).getImage())
                .apply(new RequestOptions()
                        .circleCrop()).into(holder.imageView);
        viewsOnClick(position, holder);
    }

    /**
     * Rebound on each bind so the listener refers to the current row's driver.
     */
    private void viewsOnClick(final int position, MyViewHolder holder) {
        holder.phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call. A phone value of "123" yields the URI "tel: +123".
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: +" + driverList.get(position).getPhone()));
                context.startActivity(callIntent);
            }
        });
    }


    public int getItemCount() {
        return driverList.size();
    }
}
