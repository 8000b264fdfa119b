/*
 * Shows NewOrder entries as rows with price, from and to addresses, creation date, an active or
 * inactive status and an optional description, plus a per-row popup menu for deletion. The
 * fragment given to the constructor is cast to OnPopupMenuClickedListener and receives onDelete
 * with the row position when remove is chosen. onCreateViewHolder records the parent context,
 * which showPopupMenu uses to build the menu. Status is shown as coloured text chosen from the
 * entry's status string.
 */
package app.nmn.com.bidkab.client.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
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
import app.nmn.com.bidkab.client.bean.NewOrder;

import java.util.List;

public class MyToyListAdapter extends RecyclerView.Adapter<MyToyListAdapter.MyViewHolder> {
    /**
     * Referenced, not copied; the owner must notify the adapter after changing it, since every
     * bind and count reads it directly.
     */
    private List<NewOrder> toyList;
    private OnPopupMenuClickedListener onPopupMenuClickedListener;


    /**
     * Looks up each child view once per inflated row, including the status text that the other
     * list rows lack.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView, fromAddressView, toAddressView,
                priceView, descView, statusView;
        private RelativeLayout popupLayout;

        public MyViewHolder(View view) {
            super(view);
            dateView = (TextView) view.findViewById(R.id.date_my_toy_list_adapter);
            fromAddressView = (TextView) view.findViewById(R.id.from_address_my_toy_list_adapter);
            toAddressView = (TextView) view.findViewById(R.id.to_address_my_toy_list_adapter);
            priceView = (TextView) view.findViewById(R.id.price_my_toy_list_adapter);
            descView = (TextView) view.findViewById(R.id.desc_my_toy_list_adapter);
            statusView = (TextView) view.findViewById(R.id.status_adapter);
            popupLayout = (RelativeLayout) view.findViewById(R.id.popup_my_toy_list_adapter);
        }
    }

    public MyToyListAdapter(List<NewOrder> toyList, Fragment fragment) {
        // When the fragment does not implement the listener, the ClassCastException is printed and
        // the listener stays null, which makes the remove choice do nothing.
        try {
            onPopupMenuClickedListener = (OnPopupMenuClickedListener) fragment;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        this.toyList = toyList;

    }

    /**
     * Set in onCreateViewHolder; showPopupMenu depends on it, and a row must be created before its
     * menu can be opened.
     */
    private Context context;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // attachToRoot is false because RecyclerView attaches the row on its own.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_my_toy_list, parent, false);

        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Shows, for example, a price of 300 as "300 naira".
        holder.priceView.setText(toyList.get(position).getPrice() + " naira");
        holder.toAddressView.setText(toyList.get(position).getTo());
        holder.fromAddressView.setText(toyList.get(position).getFrom());
        holder.dateView.setText(toyList.get(position).getCreated_at());
        // Only the exact string "0" counts as inactive, shown in red with not_active; any other
        // value, such as "1", shows green active text. Both branches set colour and text so a
        // recycled holder does not keep the previous row's look.
        if (toyList.get(position).getStatus().equals("0")) {
            holder.statusView.setTextColor(Color.RED);
            holder.statusView.setText(R.string.not_active);
        } else {
            holder.statusView.setTextColor(Color.GREEN);
            holder.statusView.setText(R.string.active);
        }
        // Null hides the description with GONE; any non-null value, even an empty one, makes it
        // visible again after recycling.
        if (toyList.get(position).getDescription() != null) {
            holder.descView.setText(toyList.get(position).getDescription());
            holder.descView.setVisibility(View.VISIBLE);
        } else {
            holder.descView.setVisibility(View.GONE);
        }

        // Rebinding replaces the listener so it refers to this row's position.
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
        inflater.inflate(R.menu.popup_delete, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // Only the remove item calls the listener; returning false leaves the click
                // unconsumed.
                if (item.getItemId() == R.id.remove) {
                    if (onPopupMenuClickedListener != null) {
                        onPopupMenuClickedListener.onDelete(position);
                    }
                }
                return false;
            }
        });


        popup.show();
    }

    public int getItemCount() {
        return toyList.size();
    }


    /**
     * Implemented by the hosting fragment; this adapter calls only onDelete, but an implementer
     * must still provide onActivate and onDeactivate.
     */
    public interface OnPopupMenuClickedListener {
        void onDelete(int position);

        void onActivate(int position);

        void onDeactivate(int position);
    }
}
