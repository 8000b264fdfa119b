/*
 * Shows a list of NewOrder entries as rows with price, from and to addresses, creation date and an
 * optional description, and lets the user ask for a row's deletion through a popup menu. The
 * fragment passed to the constructor is cast to OnPopupMenuClickedListener and receives onDelete
 * with the row's position; the adapter never removes anything from the list itself.
 * onCreateViewHolder stores the parent's context, which showPopupMenu later needs to build the
 * menu.
 */
package app.nmn.com.bidkab.client.adapter;

import android.content.Context;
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

public class MyMotoListAdapter extends RecyclerView.Adapter<MyMotoListAdapter.MyViewHolder> {
    /**
     * Backing list, held by reference and read on every bind and count, so the owner must notify
     * the adapter after changing it.
     */
    private List<NewOrder> motoList;
    private OnPopupMenuClickedListener onPopupMenuClickedListener;


    /**
     * Caches the row's child views once per inflated layout so binding does not repeat
     * findViewById lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView, fromAddressView, toAddressView,
                priceView, descView;
        private RelativeLayout popupLayout;

        public MyViewHolder(View view) {
            super(view);
            dateView = (TextView) view.findViewById(R.id.date_my_moto_list_adapter);
            fromAddressView = (TextView) view.findViewById(R.id.from_address_my_moto_list_adapter);
            toAddressView = (TextView) view.findViewById(R.id.to_address_my_moto_list_adapter);
            priceView = (TextView) view.findViewById(R.id.price_my_moto_list_adapter);
            descView = (TextView) view.findViewById(R.id.desc_my_moto_list_adapter);
            popupLayout = (RelativeLayout) view.findViewById(R.id.popup_my_moto_list_adapter);
        }
    }

    public MyMotoListAdapter(List<NewOrder> motoList, Fragment fragment) {
        // If the fragment does not implement the listener, the cast throws, the exception is only
        // printed and the listener stays null, so choosing remove then does nothing.
        try {
            onPopupMenuClickedListener = (OnPopupMenuClickedListener) fragment;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        this.motoList = motoList;

    }

    /**
     * Assigned in onCreateViewHolder rather than the constructor; showPopupMenu can only run after
     * a holder exists, so it is set by then.
     */
    private Context context;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // attachToRoot is false because RecyclerView attaches the row itself, while passing the
        // parent still lets the row's layout params apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_my_moto_list, parent, false);

        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // String concatenation turns a price of 500 into "500 naira".
        holder.priceView.setText(motoList.get(position).getPrice() + " naira");
        holder.toAddressView.setText(motoList.get(position).getTo());
        holder.fromAddressView.setText(motoList.get(position).getFrom());
        holder.dateView.setText(motoList.get(position).getCreated_at());
        // A null description hides the view with GONE so it takes no space; both branches set
        // visibility because a recycled holder may still show the previous row's state. An empty
        // string is not null and leaves an empty visible view.
        if (motoList.get(position).getDescription() != null) {
            holder.descView.setText(motoList.get(position).getDescription());
            holder.descView.setVisibility(View.VISIBLE);
        } else {
            holder.descView.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind so it carries this row's position.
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
                // Only the remove item triggers onDelete; returning false tells PopupMenu the
                // click was not consumed.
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
        return motoList.size();
    }


    /**
     * Implemented by the hosting fragment, which receives the position of the row whose remove
     * item was chosen and must update the list and adapter itself.
     */
    public interface OnPopupMenuClickedListener {
        void onDelete(int position);
    }
}
