/*
 * Lists the user's cargo orders with price, addresses, date, an optional description and a
 * five-column grid of order images. Tapping the menu button offers delete, and tapping an image
 * reports both the order position and the image position. Both events go to the fragment given at
 * construction through OnPopupMenuClickedListener. Each bind stores its position in the holder,
 * and the handlers attached once in the holder constructor read it, so they act on the order the
 * row currently shows.
 */
package app.nmn.com.bidkab.client.adapter;

import app.nmn.com.bidkab.common.constantas.API;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.nmn.com.bidkab.R;
import app.nmn.com.bidkab.client.bean.Image;
import app.nmn.com.bidkab.client.bean.NewOrder;
import app.nmn.com.bidkab.helper.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.List;

public class MyCargoListAdapter extends RecyclerView.Adapter<MyCargoListAdapter.MyViewHolder> {

	private List<NewOrder> cargoList;
	private Context context;
	/**
	 * Stays null when the fragment does not implement the interface, and delete then does nothing.
	 */
	private OnPopupMenuClickedListener onPopupMenuClickedListener;

	public MyCargoListAdapter(List<NewOrder> cargoList, Fragment fragment) {
		try {
			onPopupMenuClickedListener = (OnPopupMenuClickedListener) fragment;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		this.cargoList = cargoList;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Set before the holder is made, because the holder's constructor needs it for the grid
		// layout manager and the tap helper; the popup menu also uses it.
		context = parent.getContext();
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_my_cargotechnique_list, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int pos) {
		// Read by the menu and image tap handlers at click time, so they follow the order the row
		// currently shows.
		holder.pos = pos;
		holder.priceView.setText(cargoList.get(pos).getPrice() + " naira");
		holder.toAddressView.setText(cargoList.get(pos).getTo());
		holder.fromAddressView.setText(cargoList.get(pos).getFrom());
		holder.dateView.setText(cargoList.get(pos).getCreated_at());
		if (cargoList.get(pos).getDescription() != null) {
			holder.descView.setText(cargoList.get(pos).getDescription());
			holder.descView.setVisibility(View.VISIBLE);
		} else
			holder.descView.setVisibility(View.GONE);
		// Image paths are joined to API.HOST to make full URLs. A fresh ImageAdapter on every bind
		// keeps a reused row from showing the previous order's images.
		List<String> urlList = new ArrayList<>();
		for(Image image : cargoList.get(pos).getImages())
			urlList.add(API.HOST + image.getPath());
		ImageAdapter imageAdapter = new ImageAdapter(urlList);
		holder.recyclerView.setAdapter(imageAdapter);
	}

	/**
	 * Builds a menu from the popup_delete resource; only the remove item is reported, along with
	 * the order position passed in.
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
		return cargoList.size();
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		private RelativeLayout popupLayout;
		private TextView fromAddressView, toAddressView, priceView, descView, dateView;
		private RecyclerView recyclerView;
		public int pos = 0;

		public MyViewHolder(View view) {
			super(view);
			dateView = view.findViewById(R.id.date_my_cargo_list_adapter);
			fromAddressView = view.findViewById(R.id.from_address_my_cargo_list_adapter);
			toAddressView = view.findViewById(R.id.to_address_my_cargo_list_adapter);
			priceView = view.findViewById(R.id.price_my_cargo_list_adapter);
			descView = view.findViewById(R.id.desc_my_cargo_list_adapter);
			recyclerView = view.findViewById(R.id.recycler_my_cargo_list_adapter);
			popupLayout = view.findViewById(R.id.popup_my_cargo_list_adapter);

			popupLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the holder's pos as it stands at click time, not the value it had
					// when the holder was created.
					showPopupMenu(popupLayout, pos);
				}
			});
			// Five images per grid row.
			recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
			recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new RecyclerTouchListener.ClickListener() {
				@Override
				public void onClick(View view, int position) {
					// position is the image's index within this order's grid, and pos is the
					// order's index in cargoList.
					onPopupMenuClickedListener.onImageClick(pos, position);
				}

				@Override
				public void onLongClick(View view, int position) {

				}
			}));
		}
	}

	/**
	 * Both methods take the order's index in cargoList, and imagePos indexes that order's images.
	 */
	public interface OnPopupMenuClickedListener {
		void onDelete(int pos);
		void onImageClick(int pos, int imagePos);
	}
}
