/*
 * Binds NavigationBean entries to navigation rows, each with a name, an optional icon and an
 * optional extra text. onBindViewHolder sets visibility in both branches, so a recycled row never
 * keeps the icon or text of the item it showed before.
 */
package app.nmn.com.bidkab.client.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.bean.NavigationBean;

import java.util.List;

public class ClientNavBodyAdapter extends RecyclerView.Adapter<ClientNavBodyAdapter.MyViewHolder> {
    private List<NavigationBean> navigationBeanList;
    /**
     * Used for inflation in place of the parent's context.
     */
    private Context context;

    public ClientNavBodyAdapter(List<NavigationBean> navigationBeanList, Context context) {
        this.navigationBeanList = navigationBeanList;
        this.context = context;
    }

    @Override
    public ClientNavBodyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_client_nav_body, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ClientNavBodyAdapter.MyViewHolder holder, int position) {
        NavigationBean navigationBean = navigationBeanList.get(position);
        holder.nameView.setText(navigationBean.getName());
        // A drawable id of 0 means no icon. INVISIBLE hides the icon but keeps its space, so the
        // row's layout does not shift.
        if (navigationBean.getDrawable() != 0) {
            holder.imageView.setImageResource(navigationBean.getDrawable());
            holder.imageView.setVisibility(View.VISIBLE);
        } else
            holder.imageView.setVisibility(View.INVISIBLE);
        // A null extra text uses GONE, which removes the view from the layout entirely, unlike the
        // icon.
        if (navigationBean.getAdditional() != null) {
            holder.additionalView.setText(navigationBean.getAdditional());
            holder.additionalView.setVisibility(View.VISIBLE);
        } else
            holder.additionalView.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return navigationBeanList.size();
    }

    /**
     * Looks up the icon, name and extra-text views once per inflated row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView nameView, additionalView;

        public MyViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.image_client_nav_body_adapter);
            nameView = (TextView) view.findViewById(R.id.name_client_nav_body_adapter);
            additionalView = (TextView) view.findViewById(R.id.additional_client_nav_body_adapter);
        }
    }
}
