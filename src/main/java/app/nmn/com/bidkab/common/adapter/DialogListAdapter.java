/*
 * RecyclerView adapter that shows each string of the given list as one row inflated from
 * adapter_dialog, with the string as the row's text.
 */
package app.nmn.com.bidkab.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.nmn.com.bidkab.R;

import java.util.List;

public class DialogListAdapter extends RecyclerView.Adapter<DialogListAdapter.MyViewHolder> {
    /**
     * Held by reference, so callers that change the list must notify the adapter for the rows to
     * update.
     */
    private List<String> dialogList;

    public DialogListAdapter(List<String> dialogList) {
        this.dialogList = dialogList;
    }

    @Override
    public DialogListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_dialog,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DialogListAdapter.MyViewHolder holder, int position) {
        // Only the text is bound; each row's image view keeps whatever adapter_dialog defines.
        holder.nameView.setText(dialogList.get(position));
    }

    @Override
    public int getItemCount() {
        return dialogList.size();
    }

    /**
     * Looks up the row's views once when the row is inflated, so binding does not search the view
     * tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView imageView;
        public MyViewHolder(View view) {
            super(view);
            nameView = (TextView)view.findViewById(R.id.text_category_adapter);
            imageView = (ImageView)view.findViewById(R.id.image_category_adapter);
        }
    }
}
