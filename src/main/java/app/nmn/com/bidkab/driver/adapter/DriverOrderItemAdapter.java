/*
 * Binds driver orders to rows that show time, addresses, distance and price. Every row shares one
 * click listener and every map icon another, both set by the owner. Each view carries its position
 * as a tag, so a listener reads the tag to find the order that was clicked.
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
import app.nmn.com.bidkab.driver.bean.DriverOrder;

import java.util.List;

public class DriverOrderItemAdapter extends RecyclerView.Adapter<DriverOrderItemAdapter.MyViewHolder> {
    private List<DriverOrder> driverOrderList;
    private Context context;
    private View.OnClickListener rootViewClickListener;
    private View.OnClickListener mapViewClickListener;

    public DriverOrderItemAdapter(List<DriverOrder> driverOrderList, Context context) {
        this.driverOrderList = driverOrderList;
        this.context = context;
    }

    /**
     * Only swaps the reference. The caller must call a notify method before the rows change.
     */
    public void setDriverOrderList(List<DriverOrder> driverOrderList) {
        this.driverOrderList = driverOrderList;
    }

    /**
     * Set this before binding, since onBindViewHolder attaches whatever listener is held at that
     * moment.
     */
    public void setRootViewClickListener(View.OnClickListener rootViewClickListener) {
        this.rootViewClickListener = rootViewClickListener;
    }

    public void setMapViewClickListener(View.OnClickListener mapViewClickListener) {
        this.mapViewClickListener = mapViewClickListener;
    }

    @Override
    public DriverOrderItemAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_driver_order_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DriverOrderItemAdapter.MyViewHolder holder, int position) {
        // position indexes the current list, which must hold at least getItemCount entries.
        DriverOrder driverOrder = driverOrderList.get(position);
        holder.timeView.setText(driverOrder.getTime());
        holder.fromView.setText(driverOrder.getFromAddress());
        holder.toView.setText(driverOrder.getToAddress());
        holder.distanceView.setText(driverOrder.getDistance());
        holder.priceView.setText(driverOrder.getPrice());
        // The tag is the position at bind time. A listener maps it back to the right order only
        // while the list is unchanged since binding.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(rootViewClickListener);
        holder.mapView.setTag(position);
        holder.mapView.setOnClickListener(mapViewClickListener);
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since its size is read directly.
        return driverOrderList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView timeView, fromView, toView, distanceView, priceView;
        private ImageView mapView;

        public MyViewHolder(View view) {
            super(view);
            timeView = (TextView) view.findViewById(R.id.time_driver_order_item_adapter);
            fromView = (TextView) view.findViewById(R.id.from_driver_order_item_adapter);
            toView = (TextView) view.findViewById(R.id.to_driver_order_item_adapter);
            distanceView = (TextView) view.findViewById(R.id.distance_driver_order_item_adapter);
            priceView = (TextView) view.findViewById(R.id.price_driver_order_item_adapter);
            mapView = (ImageView) view.findViewById(R.id.map_driver_order_item_adapter);
        }
    }
}
