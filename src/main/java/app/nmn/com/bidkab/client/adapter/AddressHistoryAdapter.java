/*
 * Binds a list of AddressBean items to rows that show the address text and an icon chosen by the
 * bean's type. The adapter keeps the caller's list, so the caller must notify it after changing
 * that list.
 */
package app.nmn.com.bidkab.client.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.bean.AddressBean;

import java.util.List;

public class AddressHistoryAdapter extends RecyclerView.Adapter<AddressHistoryAdapter.MyViewHolder> {
    /**
     * The list is held by reference, and the item count and binding read it directly.
     */
    private List<AddressBean> addressBeanList;

    public AddressHistoryAdapter(List<AddressBean> addressBeanList) {
        this.addressBeanList = addressBeanList;
    }

    @Override
    public AddressHistoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_address_history, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddressHistoryAdapter.MyViewHolder holder, int position) {
        holder.addressView.setText(addressBeanList.get(position).getAddress());
        // Type 0 gets the recent-history icon; any other value, such as 1, gets the my-places
        // icon.
        holder.typeView.setImageResource(addressBeanList.get(position).getType() == 0
                ? android.R.drawable.ic_menu_recent_history : android.R.drawable.ic_menu_myplaces);
    }

    @Override
    public int getItemCount() {
        return addressBeanList.size();
    }

    /**
     * Looks up the two child views once per inflated row, so binding does not repeat the lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView typeView;
        private TextView addressView;

        public MyViewHolder(View view) {
            super(view);
            typeView = (ImageView) view.findViewById(R.id.type_address_history_adapter);
            addressView = (TextView) view.findViewById(R.id.address_address_history_adapter);
        }
    }
}
