/*
 * Binds a caller-supplied list of Order items to rows from the cargo order layout, showing price,
 * route, bargain and document text, plus a phone icon that opens the dialer with the client's
 * number. The list is read directly on every bind and count, and the constructor's context is used
 * only to start the dial intent. Unlike the between-city list, no date is shown.
 */
package app.nmn.com.bidkab.driver.adapter;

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
import app.nmn.com.bidkab.client.bean.Order;

import java.util.List;

public class CargoOrderAdapter extends RecyclerView.Adapter<CargoOrderAdapter.MyViewHolder> {

    /**
     * Held by reference, so any change must be followed by a notify call before the next layout
     * pass reads it.
     */
    private List<Order> orderList;
    /**
     * Used to launch the dialer, so it must be a context that can start activities.
     */
    private Context context;

    public CargoOrderAdapter(List<Order> orderList, Context context) {
        this.orderList = orderList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_cargo_order_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Price text gets the fixed suffix, so 900 is shown as "900 naira".
        holder.priceView.setText(orderList.get(position).getPrice() + " naira");
        holder.toAddressView.setText(orderList.get(position).getToAddress());
        holder.fromAddressView.setText(orderList.get(position).getFromAddress());
        // Bargain and document values are passed straight to setText; a null simply clears the
        // field.
        holder.bargainView.setText(orderList.get(position).getBargain());
        holder.documentView.setText(orderList.get(position).getDocument());
        // Visibility is chosen per bind because rows are recycled; without the else branch, a
        // reused row could keep the icon of an earlier order.
        if (orderList.get(position).isShowPhone()) {
            holder.phoneView.setVisibility(View.VISIBLE);
        } else {
            holder.phoneView.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind and captures the final position of this bind.
        holder.phoneView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Builds "tel: +" plus the client phone, so 123
                                                    // becomes "tel: +123"; ACTION_DIAL only opens the
                                                    // dialer with the number filled in.
                                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel: +" + orderList.get(position).getClientPhone()));
                                                    context.startActivity(intent);
                                                }
                                            }
        );
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return orderList.size();
    }

    /**
     * Resolves the five text fields and the phone icon once per inflated row, and these ids are
     * shared with the history row layouts.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView documentView, bargainView, fromAddressView, toAddressView, priceView;
        private ImageView phoneView;

        public MyViewHolder(View view) {
            super(view);
            documentView = (TextView) view.findViewById(R.id.document_history_item_adapter);
            bargainView = (TextView) view.findViewById(R.id.bargain_history_item_adapter);
            fromAddressView = (TextView) view.findViewById(R.id.from_address_history_item_adapter);
            toAddressView = (TextView) view.findViewById(R.id.to_address_history_item_adapter);
            priceView = (TextView) view.findViewById(R.id.price_history_item_adapter);
            phoneView = (ImageView) view.findViewById(R.id.phone_history_item_adapter);
        }
    }
}
