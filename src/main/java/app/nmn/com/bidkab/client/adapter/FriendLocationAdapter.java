/*
 * Lists friends with a name, a phone number and a circular photo. Taps on a row or on its remove
 * button are reported to the context passed in, when that context implements OnItemClickListener.
 * Each bind writes the position into the holder. The two click handlers, attached once when the
 * holder is made, read that field, so they report the friend shown at the moment of the tap.
 */
package app.nmn.com.bidkab.client.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.bean.Friend;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class FriendLocationAdapter extends RecyclerView.Adapter<FriendLocationAdapter.MyViewHolder> {

    private List<Friend> friendList;
    private Context context;
    /**
     * Stays null when the context does not implement the interface, and both click handlers then
     * do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public FriendLocationAdapter(List<Friend> friendList, Context context) {
        this.friendList = friendList;
        // Kept for Glide loads during bind. Unlike the other adapters here, the context comes from
        // the constructor rather than from the parent view.
        this.context = context;
        try {
            onItemClickListener = (OnItemClickListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_friend_location_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int pos) {
        holder.position = pos;
        holder.nameView.setText(friendList.get(pos).getName());
        holder.phoneView.setText(friendList.get(pos).getPhone());
        // Glide ties the request to this image view, so rebinding a recycled row replaces the
        // earlier load instead of mixing photos.
        Glide.with(context).load(friendList.get(pos).getImage()).apply(new RequestOptions().circleCrop()).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return friendList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView, phoneView;
        private ImageView imageView;
        /**
         * Read when a click happens rather than captured at creation, so a recycled row reports
         * the friend it now shows.
         */
        public int position = 0;
        private RelativeLayout rootView;
        private ImageButton imageButton;

        public MyViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.name_friend_location_activity);
            imageView = view.findViewById(R.id.image_friend_location_activity);
            phoneView = view.findViewById(R.id.phone_friend_location_activity);
            rootView = view.findViewById(R.id.root_friend_location_item_adapter);
            imageButton = view.findViewById(R.id.remove_friend_location_item);

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onItemClickListener != null)
                        onItemClickListener.onItemClicked(position);
                }
            });

            // Only the position is reported; the adapter itself never changes friendList.
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onItemClickListener != null)
                        onItemClickListener.onItemRemove(position);
                }
            });

        }
    }

    /**
     * pos is the index into the list the adapter was built with.
     */
    public interface OnItemClickListener {
        void onItemClicked(int pos);
        void onItemRemove(int pos);
    }
}
