/*
 * Shows NewOrder entries as rows with price, destination, creation date and an optional
 * description, plus a five-column grid of the order's images and a button that opens the phone
 * dialer with the ordering user's number. Each holder keeps the position it was last bound to in
 * pos, because its click listeners are installed once in the constructor and must read the current
 * row when fired. Image taps are reported to the hosting fragment through OnImageClickListener
 * with both the order position and the image position.
 */
package app.nmn.com.bidkab.driver.adapter;

import app.nmn.com.bidkab.common.constantas.API;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.adapter.ImageAdapter;
import app.nmn.com.bidkab.client.bean.Image;
import app.nmn.com.bidkab.client.bean.NewOrder;
import app.nmn.com.bidkab.helper.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.List;

public class SpecTechOrderListAdapter extends RecyclerView.Adapter<SpecTechOrderListAdapter.MyViewHolder> {

    private List<NewOrder> specTechList;
    private Context context;
    /**
     * Null when the fragment does not implement the interface; image taps are then ignored.
     */
    private OnImageClickListener onImageClickListener;

    public SpecTechOrderListAdapter(List<NewOrder> specTechList, Fragment fragment) {

        this.specTechList = specTechList;

        try {

            onImageClickListener = (OnImageClickListener) fragment;

        }catch (final ClassCastException e){

            e.printStackTrace();

        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Must be set before the holder is built, because the MyViewHolder constructor uses it for
        // the grid layout manager, the touch listener and the dial intent.
        context = parent.getContext();

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_spec_tech_order_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int pos) {

        // Recycled holders keep their constructor listeners, so updating pos here is what points
        // the phone and image clicks at the newly bound order.
        holder.pos = pos;

        holder.priceView.setText(specTechList.get(pos).getPrice() + " naira");

        holder.toAddressView.setText(specTechList.get(pos).getTo());

        holder.dateView.setText(specTechList.get(pos).getCreated_at());

        if(specTechList.get(pos).getDescription() != null){

            holder.descView.setText(specTechList.get(pos).getDescription());
            holder.descView.setVisibility(View.VISIBLE);

        }else{

            holder.descView.setVisibility(View.GONE);

        }

//        ============================================================begin image adapter init
        final List<String> imageList = new ArrayList<>();

        // Each image URL is API.HOST followed by the image path. A new ImageAdapter is built on
        // every bind, so the grid reflects this order's images rather than a previous row's.
        for (Image image : specTechList.get(pos).getImages()) imageList.add(API.HOST + image.getPath());

        final ImageAdapter imageAdapter = new ImageAdapter(imageList);
        holder.recyclerView.setAdapter(imageAdapter);
//        ============================================================end image adapter init

    }

    @Override
    public int getItemCount() {
        return specTechList.size();
    }

    public interface OnImageClickListener{

        void onImageClicked(int orderPosition, int imagePosition);

    }

//    ============================================Start ViewHolder

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView dateView, toAddressView, priceView, descView;

        public int pos = 0;

        private RelativeLayout phoneView;
        private RecyclerView recyclerView;

        public MyViewHolder(View view) {

            super(view);

            dateView = (TextView) view.findViewById(R.id.date_spec_tech_order_list_adapter);
            toAddressView = (TextView) view.findViewById(R.id.to_address_spec_tech_order_list_adapter);
            priceView = (TextView) view.findViewById(R.id.price_spec_tech_order_list_adapter);
            descView = (TextView) view.findViewById(R.id.desc_spec_tech_order_list_adapter);

            phoneView = (RelativeLayout) view.findViewById(R.id.phone_spec_tech_order_list_adapter);
            recyclerView = (RecyclerView) view.findViewById(R.id.recycler_spec_tech_order_list_adapter);

            phoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // ACTION_DIAL only opens the dialer; the number is prefixed with "tel: +", so
                    // a phone value of 123 becomes "tel: +123".
                    context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel: +" + specTechList.get(pos).getUser().getPhone())));

                }
            });

            // Five columns, so image i sits at row i / 5, column i % 5; image 7 lands at row 1,
            // column 2.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
            recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new RecyclerTouchListener.ClickListener() {
                @Override
                public void onClick(View view, int position) {

                    // position is the tapped image's index within this order's images, paired with
                    // the order's pos.
                    if(onImageClickListener != null) onImageClickListener.onImageClicked(pos, position);

                }

                @Override
                public void onLongClick(View view, int position) {

                }
            }));

        }
    }

//    ============================================End ViewHolder

}
