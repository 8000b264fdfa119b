/*
 * Lists past Order records with price, from and to addresses and date, and offers a popup menu
 * that reuses an order for a new request. Choosing repeat, reverse route or change-and-repeat
 * passes the order and a matching OrderShared mode constant to OrderShared.saveShared. After any
 * menu click, if the context is an OrderHistoryActivity, that activity is finished and
 * ContentClientActivity is started. The context comes from the constructor and is used for the
 * popup, the save call and the navigation.
 */
package app.nmn.com.bidkab.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.activity.ContentClientActivity;
import app.nmn.com.bidkab.client.activity.OrderHistoryActivity;
import app.nmn.com.bidkab.client.bean.Order;
import app.nmn.com.bidkab.helper.OrderShared;

import java.util.List;

public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.MyViewHolder> {
    /**
     * Read by reference on every bind, count and menu click.
     */
    private List<Order> orderList;
    /**
     * Must be an OrderHistoryActivity for a menu choice to lead on to ContentClientActivity; with
     * any other context, only the save step runs.
     */
    private Context context;

    /**
     * Caches the row's text views and the popup trigger once per inflated layout.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView, fromAddressView, toAddressView, priceView;
        private RelativeLayout popupLayout;

        public MyViewHolder(View view) {
            super(view);
            dateView = (TextView) view.findViewById(R.id.date_history_item_adapter);
            fromAddressView = (TextView) view.findViewById(R.id.from_address_history_item_adapter);
            toAddressView = (TextView) view.findViewById(R.id.to_address_history_item_adapter);
            priceView = (TextView) view.findViewById(R.id.price_history_item_adapter);
            popupLayout = (RelativeLayout) view.findViewById(R.id.popup_history_item_adapter);
        }
    }

    public OrderHistoryAdapter(List<Order> orderList, Context context) {
        this.orderList = orderList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, as RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_history_item, parent, false);

        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // A price of 750 is shown as "750 naira".
        holder.priceView.setText(orderList.get(position).getPrice() + " naira");
        holder.toAddressView.setText(orderList.get(position).getToAddress());
        holder.fromAddressView.setText(orderList.get(position).getFromAddress());
        holder.dateView.setText(orderList.get(position).getDate());
        // Orders marked as coming from a driver get no popup trigger; both branches set visibility
        // so recycled holders show the trigger correctly.
        if (orderList.get(position).isFromDriver()) {
            holder.popupLayout.setVisibility(View.GONE);
        } else {
            holder.popupLayout.setVisibility(View.VISIBLE);
        }

        // The listener is set even when the trigger is hidden, and is replaced each bind so it
        // captures the current position.
        holder.popupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(holder.popupLayout, position);
            }
        });
    }

    private void showPopupMenu(View view, final int position) {
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Each known item stores the order under a different mode: REPEATE for the same
                // route, REPEATE_REVERSE for the reversed route, REPEATE_NEW for changing it
                // before repeating. Any other item saves nothing.
                switch (item.getItemId()) {
                    case R.id.repeat: {
                        OrderShared.saveShared(context, orderList.get(position), OrderShared.REPEATE);
                        break;
                    }
                    case R.id.reverse_road: {
                        OrderShared.saveShared(context, orderList.get(position), OrderShared.REPEATE_REVERSE);
                        break;
                    }
                    case R.id.change_repeat: {
                        OrderShared.saveShared(context, orderList.get(position), OrderShared.REPEATE_NEW);
                        break;
                    }
                }
                // Runs after the switch for any clicked item, so a click that saved nothing still
                // navigates. finish is called before startActivity, and the activity is still
                // usable for the launch.
                if (context instanceof OrderHistoryActivity) {
                    OrderHistoryActivity activity = (OrderHistoryActivity) context;
                    activity.finish();
                    Intent intent = new Intent(activity, ContentClientActivity.class);
                    context.startActivity(intent);
                }
                // False leaves the click unconsumed by PopupMenu.
                return false;
            }
        });
        popup.show();
    }


    public int getItemCount() {
        return orderList.size();
    }
}
