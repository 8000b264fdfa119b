/*
 * Shows a list of orders as rows with date, price, optional description, a dial button and a
 * five-column grid of order images. The fragment passed to the constructor decides whether the
 * image grid is visible. If that fragment implements OnImageClickListener, it also receives image
 * taps as an order position plus an image position. Each bind records the row position in its
 * holder, so the dial and image tap handlers, which are set once per holder, act on the order the
 * row currently shows.
 */
package app.nmn.com.bidkab.client.adapter;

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
import app.nmn.com.bidkab.client.bean.Image;
import app.nmn.com.bidkab.client.bean.NewOrder;
import app.nmn.com.bidkab.client.fragment.betweencity.FreeBetweencityListFragment;
import app.nmn.com.bidkab.client.fragment.cargotechnique.FreeCargoListFragment;
import app.nmn.com.bidkab.client.fragment.moto.FreeMotoListFragment;
import app.nmn.com.bidkab.client.fragment.spectech.FreeSpecTechListFragment;
import app.nmn.com.bidkab.client.fragment.toy.FreeToyListFragment;
import app.nmn.com.bidkab.helper.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.List;

public class FreeMotoListAdapter extends RecyclerView.Adapter<FreeMotoListAdapter.MyViewHolder> {

	/**
	 * Rows read entries by index on every bind and click, so changes to this list must be reported
	 * to the adapter before rows are bound again.
	 */
	private List<NewOrder> motoList;
	private Context context;
	/**
	 * Fixed at construction and read in each holder's constructor, so it applies to every row
	 * alike.
	 */
	private boolean showRecycler = false;
	/**
	 * Stays null when the fragment does not implement the interface, because the failed cast is
	 * caught; image taps are then ignored.
	 */
	private OnImageClickListener onImageClickListener;

	public FreeMotoListAdapter(List<NewOrder> motoList, Fragment fragment) {
		try {
			onImageClickListener = (OnImageClickListener) fragment;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		this.motoList = motoList;
		// Only the cargo and moto list fragments turn the image grid on. The other three fragments
		// named here, and any other fragment type, leave it hidden.
		if(fragment instanceof FreeBetweencityListFragment)
			showRecycler = false;
		else if(fragment instanceof FreeCargoListFragment)
			showRecycler = true;
		else if(fragment instanceof FreeMotoListFragment)
			showRecycler = true;
		else if(fragment instanceof FreeSpecTechListFragment)
			showRecycler = false;
		else if(fragment instanceof FreeToyListFragment)
			showRecycler = false;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Stored before the holder is built because the holder's constructor uses it for the grid
		// layout manager and the tap helper, and the dial click uses it later.
		context = parent.getContext();
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_free_moto_list, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int pos) {
		// The click handlers in the holder read this field instead of capturing a position, so it
		// must be refreshed on every bind.
		holder.pos = pos;
		holder.dateView.setText(motoList.get(pos).getCreated_at());
		// For example, a price of 1500 is shown as "1500 naira".
		holder.priceView.setText(motoList.get(pos).getPrice() + " naira");
		if (motoList.get(pos).getDescription() != null) {
			holder.descView.setText(motoList.get(pos).getDescription());
			holder.descView.setVisibility(View.VISIBLE);
		} else
			holder.descView.setVisibility(View.GONE);
		// Each image path is appended to API.HOST to form a full URL. An order whose images are
		// null gives an empty list, so its grid shows nothing.
		List<String> urlList = new ArrayList<>();
		if(motoList.get(pos).getImages() != null) {
			for(Image image : motoList.get(pos).getImages())
				urlList.add(API.HOST + image.getPath());
		}
		// Set for every order, so a reused row drops the images of the order it showed before.
		ImageAdapter imageAdapter = new ImageAdapter(urlList);
		holder.recyclerView.setAdapter(imageAdapter);
	}

	@Override
	public int getItemCount() {
		return motoList.size();
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		private RelativeLayout phoneView;
		private TextView descView, priceView, dateView;
		private RecyclerView recyclerView;
		public int pos = 0;

		public MyViewHolder(View view) {
			super(view);
			dateView = view.findViewById(R.id.date_free_moto_list_adapter);
			priceView = view.findViewById(R.id.price_free_moto_list_adapter);
			phoneView = view.findViewById(R.id.phone_free_moto_list_adapter);
			descView = view.findViewById(R.id.desc_free_moto_list_adapter);
			recyclerView = view.findViewById(R.id.recycler_free_moto_list_adapter);
			// showRecycler is already set, because the constructor runs before any holder is
			// created.
			if(showRecycler)
				recyclerView.setVisibility(View.VISIBLE);
			else
				recyclerView.setVisibility(View.GONE);
			phoneView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the order at the holder's last bound position. ACTION_DIAL opens the
					// dialer with the number filled in, without placing the call.
					context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel: +" + motoList.get(pos).getPhone())));
				}
			});
			// Five images per grid row.
			recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
			recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new RecyclerTouchListener.ClickListener() {
				@Override
				public void onClick(View view, int position) {
					// position is the image's index within this order's grid, and pos is the
					// order's index in motoList.
					if(onImageClickListener != null)
						onImageClickListener.onImageClicked(pos, position);
				}

				@Override
				public void onLongClick(View view, int position) {

				}
			}));
		}
	}

	/**
	 * Implemented by the fragment given to the constructor, to react to taps on an order's image.
	 */
	public interface OnImageClickListener {
		void onImageClicked(int orderPos, int imagePos);
	}
}
