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

/**
 * Displays Driver entries as rows with name, car mark and model, car note, and a circle-cropped
 * photo loaded through Glide, with a phone icon that opens the dialer for that driver. The list
 * and context both come from the constructor; the context drives Glide and the dial intent, while
 * inflation uses the parent's context. Every bind fills the views and then calls viewsOnClick to
 * attach the phone listener.
 */
public class ToyTaksiAdapter extends RecyclerView.Adapter<ToyTaksiAdapter.MyViewHolder> {
    /**
     * Held by reference and read on each bind, count and phone tap.
     */
    private List<Driver> driverList;
    /**
     * Caller-supplied context used for Glide loads and for launching the dialer.
     */
    private Context context;


    /**
     * Finds each child view once when the row layout is inflated.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView, carView, descView;
        private ImageView imageView, phoneView;

        public MyViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name_toy_taksi_item_adapter);
            carView = (TextView) view.findViewById(R.id.car_toy_taksi_item_adapter);
            imageView = (ImageView) view.findViewById(R.id.image_toy_taksi_item_adapter);
            phoneView = (ImageView) view.findViewById(R.id.phone_toy_taksi_item_adapter);
            descView = (TextView) view.findViewById(R.id.description_toy_taksi_item_adapter);

        }
    }


    public ToyTaksiAdapter(List<Driver> driverList, Context context) {
        this.driverList = driverList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated unattached; RecyclerView attaches it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_toy_taksi_item, parent, false);

        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.nameView.setText(driverList.get(position).getName());
        // Mark and model are joined with one space, so mark "X" and model "Y" show as "X Y". Each
        // Driver needs a car, as getCar() is dereferenced here.
        holder.carView.setText(driverList.get(position).getCar().getMark() + " " + driverList.get(position).getCar().getModel());
        holder.descView.setText(driverList.get(position).getCar().getNote());
        // The circular crop is applied by Glide before display; loading into a recycled ImageView
        // replaces its earlier request.
        Glide.with(context)
                .load(driverList.get(position).getImage())
                .apply(new RequestOptions()
                        .circleCrop()).into(holder.imageView);
        viewsOnClick(position, holder);
    }

    /**
     * Called from every bind so the phone listener always points at the row now shown.
     */
    private void viewsOnClick(final int position, MyViewHolder holder) {
        holder.phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL fills the dialer without calling. For a phone value of "456", the
                // URI is "tel: +456".
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: +" + driverList.get(position).getPhone()));
                context.startActivity(callIntent);
            }
        });
    }


    public int getItemCount() {
        return driverList.size();
    }
}
