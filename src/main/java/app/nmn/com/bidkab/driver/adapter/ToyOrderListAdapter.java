/*
 * Displays NewOrder entries as read-only rows with price, from and to addresses, out date and an
 * optional description, and opens the phone dialer with the ordering user's number when the phone
 * area is tapped. No listener interface is involved; each holder records the position it was last
 * bound to so its single click handler, set in the constructor, dials the right order.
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

public class ToyOrderListAdapter extends RecyclerView.Adapter<ToyOrderListAdapter.MyViewHolder> {

    private List<NewOrder> toyList;
    private Context context;

    public ToyOrderListAdapter(List<NewOrder> toyList) {

        this.toyList = toyList;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Kept for the dial click, which starts the dialer activity through this context.
        context = parent.getContext();

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_toy_order_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Needed because the dial listener is attached once per holder and reads this field at
        // click time; a recycled holder would otherwise dial its first order.
        holder.position = position;

        holder.priceView.setText(toyList.get(position).getPrice() + " naira");

        holder.toAddressView.setText(toyList.get(position).getTo());

        holder.fromAddressView.setText(toyList.get(position).getFrom());

        holder.dateView.setText(toyList.get(position).getOut_date());

        // With a null description the text view is hidden; otherwise it is shown again, which a
        // reused holder needs after a hidden row.
        if(toyList.get(position).getDescription() != null){

            holder.descView.setText(toyList.get(position).getDescription());
            holder.descView.setVisibility(View.VISIBLE);

        }else{

            holder.descView.setVisibility(View.GONE);

        }

    }

    @Override
    public int getItemCount() {
        return toyList.size();
    }

//    ============================================Start ViewHolder

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView dateView, fromAddressView, toAddressView, priceView, descView;

        public int position = 0;

        private RelativeLayout phoneView;

        public MyViewHolder(View view) {

            super(view);

            dateView = (TextView) view.findViewById(R.id.date_toy_order_list_adapter);
            fromAddressView = (TextView) view.findViewById(R.id.from_address_toy_order_list_adapter);
            toAddressView = (TextView) view.findViewById(R.id.to_address_toy_order_list_adapter);
            priceView = (TextView) view.findViewById(R.id.price_toy_order_list_adapter);
            descView = (TextView) view.findViewById(R.id.desc_toy_order_list_adapter);

            phoneView = (RelativeLayout) view.findViewById(R.id.phone_toy_order_list_adapter);

            phoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Builds "tel: +" plus the phone value, e.g. 456 becomes "tel: +456";
                    // ACTION_DIAL fills in the number without placing the call.
                    context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel: +" + toyList.get(position).getUser().getPhone())));

                }
            });

        }
    }

//    ============================================End ViewHolder

}
