/*
 * Binds a list of NewOrder items to rows from the moto order layout, showing price, route,
 * creation time and an optional description, with a phone area that opens the dialer for the
 * ordering user's number. The click listener is created once per holder and finds its order
 * through the holder's position field, which each bind rewrites. The context comes from the parent
 * view rather than the constructor.
 */
package app.nmn.com.bidkab.driver.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.bean.NewOrder;

import java.util.List;

public class BetweenCityOrderListAdapter extends RecyclerView.Adapter<BetweenCityOrderListAdapter.MyViewHolder> {

    /**
     * Kept by reference; binds and clicks index into it at the moment they run, so the list must
     * not shrink without a matching notify call.
     */
    private List<NewOrder> betweencityList;
    private Context context;

    public BetweenCityOrderListAdapter(List<NewOrder> betweencityList) {
        this.betweencityList = betweencityList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Captured from the parent on each holder creation, so it is set before any click listener
        // can use it.
        context = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_moto_order_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Stored so the listener made in the holder constructor dials the order currently bound,
        // not the one the holder showed before recycling.
        holder.position = position;
        // A price of 1500 is shown as "1500 naira".
        holder.priceView.setText(betweencityList.get(position).getPrice() + " naira");
        holder.toAddressView.setText(betweencityList.get(position).getTo());
        holder.fromAddressView.setText(betweencityList.get(position).getFrom());
        holder.dateView.setText(betweencityList.get(position).getCreated_at());

        // Only null hides the description; an empty string leaves the field visible with no text.
        if (betweencityList.get(position).getDescription() != null) {
            holder.descView.setText(betweencityList.get(position).getDescription());
            holder.descView.setVisibility(View.VISIBLE);
        } else {
            holder.descView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return betweencityList.size();
    }

    /**
     * Callback contract that receives the list position of the order to delete.
     */
    public interface OnPopupMenuClickedListener {
        void onDelete(int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView, fromAddressView, toAddressView, priceView, descView;
        private RelativeLayout phoneView;

        /**
         * Starts at 0 and is overwritten on every bind.
         */
        public int position = 0;

        public MyViewHolder(View view) {
            super(view);
            dateView = (TextView) view.findViewById(R.id.date_moto_order_list_adapter);
            fromAddressView = (TextView) view.findViewById(R.id.from_address_moto_order_list_adapter);
            toAddressView = (TextView) view.findViewById(R.id.to_address_moto_order_list_adapter);
            priceView = (TextView) view.findViewById(R.id.price_moto_order_list_adapter);
            descView = (TextView) view.findViewById(R.id.desc_moto_order_list_adapter);
            phoneView = (RelativeLayout) view.findViewById(R.id.phone_moto_order_list_adapter);
            // Set once here rather than in onBindViewHolder; the listener reads position when
            // tapped, so it always matches the latest bind.
            phoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the phone from the order's nested user, so each order needs a user; a
                    // stored 123 becomes "tel: +123", and ACTION_DIAL only fills in the dialer.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: +" + betweencityList.get(position).getUser().getPhone()));
                    context.startActivity(intent);
                }
            });
        }
    }
}
