/*
 * RecyclerView adapter that shows a list of NotificationBean items, one adapter_notification_item
 * row each. onCreateViewHolder inflates a row and its holder caches the title, date and text
 * views. onBindViewHolder copies the bean at that position into those three views, and
 * getItemCount follows the list size.
 */
package app.nmn.com.bidkab.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.common.bean.NotificationBean;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.MyViewHolder> {
    /**
     * Kept by reference; the item count and bound rows always reflect the current contents of this
     * list.
     */
    private List<NotificationBean> notificationBeanList;
    private Context context;

    public NotificationAdapter(List<NotificationBean> notificationBeanList, Context context) {
        this.notificationBeanList = notificationBeanList;
        this.context = context;
    }

    @Override
    public NotificationAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_notification_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotificationAdapter.MyViewHolder holder, int position) {
        // The date is shown exactly as the bean's getDate string; no formatting happens here.
        holder.titleView.setText(notificationBeanList.get(position).getTitle());
        holder.textView.setText(notificationBeanList.get(position).getText());
        holder.dateView.setText(notificationBeanList.get(position).getDate());
    }

    @Override
    public int getItemCount() {
        return notificationBeanList.size();
    }

    /**
     * Finds the three TextViews once per inflated row, so rebinding a recycled row costs only the
     * setText calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView dateView;
        private TextView textView;
        public MyViewHolder(View view) {
            super(view);
            titleView = (TextView)view.findViewById(R.id.title_notification_item_adapter);
            dateView = (TextView)view.findViewById(R.id.date_notification_item_adapter);
            textView = (TextView)view.findViewById(R.id.text_notification_item_adapter);
        }
    }
}
