/*
 * Lists the user's between-city orders with price, from and to addresses, date and an optional
 * description, plus a menu button that offers delete. Choosing delete passes the order's position
 * to the fragment given at construction, when that fragment implements OnPopupMenuClickedListener.
 * The adapter itself never removes the entry.
 */
package app.nmn.com.bidkab.client.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.bean.NewOrder;

import java.util.List;

public class MyBetweencityListAdapter extends RecyclerView.Adapter<MyBetweencityListAdapter.MyViewHolder> {

	private List<NewOrder> betweencityList;
	private Context context;
	/**
	 * Stays null when the fragment does not implement the interface, and delete then does nothing.
	 */
	private OnPopupMenuClickedListener onPopupMenuClickedListener;

	public MyBetweencityListAdapter(List<NewOrder> betweencityList, Fragment fragment) {
		try {
			onPopupMenuClickedListener = (OnPopupMenuClickedListener) fragment;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		this.betweencityList = betweencityList;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Saved for the popup menu, which is built on a later click.
		context = parent.getContext();
		// Uses the moto list row layout, and the view ids looked up in the holder come from it.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_my_moto_list, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int pos) {
		holder.priceView.setText(betweencityList.get(pos).getPrice() + " naira");
		holder.toAddressView.setText(betweencityList.get(pos).getTo());
		holder.fromAddressView.setText(betweencityList.get(pos).getFrom());
		holder.dateView.setText(betweencityList.get(pos).getCreated_at());
		if (betweencityList.get(pos).getDescription() != null) {
			holder.descView.setText(betweencityList.get(pos).getDescription());
			holder.descView.setVisibility(View.VISIBLE);
		} else
			holder.descView.setVisibility(View.GONE);
		// A new listener is attached on each bind and captures this bind's pos, so a recycled
		// row's menu refers to the order the row now shows.
		holder.popupLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupMenu(holder.popupLayout, pos);
			}
		});
	}

	/**
	 * Builds a menu from the popup_delete resource, anchored at the tapped view. Only the item
	 * with id remove is acted on.
	 */
	private void showPopupMenu(View view, final int pos) {
		PopupMenu menu = new PopupMenu(context, view);
		menu.inflate(R.menu.popup_delete);

		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				int id = menuItem.getItemId();
				if(id == R.id.remove) {
					if(onPopupMenuClickedListener != null)
						onPopupMenuClickedListener.onDelete(pos);
				}
				return false;
			}
		});

		menu.show();
	}

	@Override
	public int getItemCount() {
		return betweencityList.size();
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		private RelativeLayout popupLayout;
		private TextView fromAddressView, toAddressView, priceView, descView, dateView;

		public MyViewHolder(View view) {
			super(view);
			dateView = view.findViewById(R.id.date_my_moto_list_adapter);
			fromAddressView = view.findViewById(R.id.from_address_my_moto_list_adapter);
			toAddressView = view.findViewById(R.id.to_address_my_moto_list_adapter);
			priceView = view.findViewById(R.id.price_my_moto_list_adapter);
			descView = view.findViewById(R.id.desc_my_moto_list_adapter);
			popupLayout = view.findViewById(R.id.popup_my_moto_list_adapter);
		}
	}

	public interface OnPopupMenuClickedListener {
		void onDelete(int pos);
	}
}
