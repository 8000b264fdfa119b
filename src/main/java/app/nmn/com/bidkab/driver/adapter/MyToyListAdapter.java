/*
 * Lists NewOrder entries as rows showing price, from and to addresses, creation date, an active or
 * inactive status and an optional description, and lets the user activate, deactivate or delete a
 * row through a popup menu. The hosting fragment receives these choices through
 * OnPopupMenuClickedListener, cast once in the constructor, each call carrying the row position.
 * onCreateViewHolder stores the parent's context, which showPopupMenu then uses to build the menu.
 */
package app.nmn.com.bidkab.driver.adapter;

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

    private List<NewOrder> toyList;
    private Context context;
    /**
     * Null when the fragment lacks the interface; each menu branch checks for that and then does
     * nothing.
     */
    private OnPopupMenuClickedListener onPopupMenuClickedListener;

    public MyToyListAdapter(List<NewOrder> toyList, Fragment fragment) {

        try {

            // Casting a null fragment succeeds and yields null; casting one that lacks the
            // interface throws and is caught here, leaving the listener null.
            onPopupMenuClickedListener = (OnPopupMenuClickedListener) fragment;

        }catch (final ClassCastException e){

            e.printStackTrace();

        }

        this.toyList = toyList;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        context = parent.getContext();

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_my_toy_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Appends a fixed currency word, e.g. a price of 250 is shown as "250 naira".
        holder.priceView.setText(toyList.get(position).getPrice() + " naira");

        holder.toAddressView.setText(toyList.get(position).getTo());

        holder.fromAddressView.setText(toyList.get(position).getFrom());

        holder.dateView.setText(toyList.get(position).getCreated_at());

        // Status "0" gives red "not active" text; every other non-null status gives green "active"
        // text. A null status would throw here.
        if(toyList.get(position).getStatus().equals("0")){

            holder.statusView.setTextColor(Color.RED);
            holder.statusView.setText(R.string.not_active);

        }else{

            holder.statusView.setTextColor(Color.GREEN);
            holder.statusView.setText(R.string.active);

        }

        // Both branches touch visibility because a recycled holder may carry the previous row's
        // state.
        if(toyList.get(position).getDescription() != null){

            holder.descView.setText(toyList.get(position).getDescription());
            holder.descView.setVisibility(View.VISIBLE);

        }else{

            holder.descView.setVisibility(View.GONE);

        }

        // A new listener is set on each bind so the captured position matches the row this holder
        // was last bound to.
        holder.popupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showPopupMenu(holder.popupLayout, position);

            }
        });

    }

    private void showPopupMenu(View view, final int position){

        PopupMenu popupMenu = new PopupMenu(context, view);

        MenuInflater inflater = popupMenu.getMenuInflater();

        // Item ids in this menu resource select the branch below; an id that matches none falls to
        // default and is ignored.
        inflater.inflate(R.menu.popup_moto, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {

                    case R.id.activate:

                        if(onPopupMenuClickedListener != null){

                            onPopupMenuClickedListener.onActivate(position);

                        }

                        break;

                    case R.id.deactivate:

                        if(onPopupMenuClickedListener != null){

                            onPopupMenuClickedListener.onDeactivate(position);

                        }

                        break;

                    case R.id.delete:

                        if(onPopupMenuClickedListener != null){

                            onPopupMenuClickedListener.onDelete(position);

                        }

                        break;

                    default:
                        break;

                }

                // False marks the event as not consumed; handling has already happened in the
                // switch.
                return false;
            }
        });

        popupMenu.show();

    }

    @Override
    public int getItemCount() {
        return toyList.size();
    }

    /**
     * Implemented by the hosting fragment; the int each method receives is the adapter position,
     * at bind time, of the row whose menu was opened.
     */
    public interface OnPopupMenuClickedListener{

        void onActivate(int position);
        void onDeactivate(int position);
        void onDelete(int position);

    }

    //    ============================================Start ViewHolder

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView dateView, fromAddressView, toAddressView, priceView, descView, statusView;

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

//    ============================================End ViewHolder

}
