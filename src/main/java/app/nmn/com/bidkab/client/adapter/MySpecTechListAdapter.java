/*
 * Lists NewOrder entries as rows showing price, destination address, creation date and an optional
 * description, with a popup menu per row for requesting deletion. The constructor casts the given
 * fragment to OnPopupMenuClickedListener, and that fragment gets onDelete with the row position
 * when remove is chosen. The context used to build the popup is captured in onCreateViewHolder, so
 * it is available once any row has been created.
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

public class MySpecTechListAdapter extends RecyclerView.Adapter<MySpecTechListAdapter.MyViewHolder> {
    /**
     * Held by reference; getItemCount and each bind read it directly, so changes made by the owner
     * need a matching notify call.
     */
    private List<NewOrder> specTechList;
    private OnPopupMenuClickedListener onPopupMenuClickedListener;


    /**
     * Holds the row's child views, looked up once when the layout is inflated.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView, toAddressView,
                priceView, descView;
        private RelativeLayout popupLayout;

        public MyViewHolder(View view) {
            super(view);
            dateView = (TextView) view.findViewById(R.id.date_my_spec_tech_list_adapter);
            toAddressView = (TextView) view.findViewById(R.id.to_address_my_spec_tech_list_adapter);
            priceView = (TextView) view.findViewById(R.id.price_my_spec_tech_list_adapter);
            descView = (TextView) view.findViewById(R.id.desc_my_spec_tech_list_adapter);
            popupLayout = (RelativeLayout) view.findViewById(R.id.popup_my_spec_tech_list_adapter);
        }
    }

    public MySpecTechListAdapter(List<NewOrder> specTechList, Fragment fragment) {
        // A fragment that does not implement the listener makes the cast throw; the exception is
        // printed and the listener remains null, so delete choices are then ignored.
        try {
            onPopupMenuClickedListener = (OnPopupMenuClickedListener) fragment;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        this.specTechList = specTechList;

    }

    /**
     * Filled in by onCreateViewHolder and used by showPopupMenu to create the PopupMenu.
     */
    private Context context;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // Inflated without attaching, since RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_my_spec_tech_list, parent, false);

        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // A price of 1200 is shown as "1200 naira".
        holder.priceView.setText(specTechList.get(position).getPrice() + " naira");
        holder.toAddressView.setText(specTechList.get(position).getTo());
        holder.dateView.setText(specTechList.get(position).getCreated_at());
        // GONE hides a null description without leaving space; the visible branch resets
        // visibility that a recycled holder may have had set to GONE.
        if (specTechList.get(position).getDescription() != null) {
            holder.descView.setText(specTechList.get(position).getDescription());
            holder.descView.setVisibility(View.VISIBLE);
        } else {
            holder.descView.setVisibility(View.GONE);
        }

        // A new listener per bind captures the position of the row currently bound.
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
                // Only the remove item reaches the listener, and the null check covers a fragment
                // that failed the cast; false is returned so the click is not marked consumed.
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
        return specTechList.size();
    }


    /**
     * Implemented by the fragment that owns the list; onDelete gets the row position, and removing
     * the entry and notifying the adapter is up to the implementer.
     */
    public interface OnPopupMenuClickedListener {
        void onDelete(int position);
    }
}
