/*
 * Shows a grid of picked images given as URI strings, where an empty string stands for an
 * add-image slot. Each non-empty entry is loaded as a bitmap in the background, sized to 300 by
 * 300, center-cropped and given rounded corners. When the bitmap is ready it is put into the row
 * and passed, with its position, to an OnBitmapCreateListener. That listener comes from a fragment
 * at construction or from an activity set later. Each holder keeps its running load so that a
 * rebind can cancel it.
 */
package app.nmn.com.bidkab.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.nmn.com.bidkab.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.List;

public class ImagePickerAdapter extends RecyclerView.Adapter<ImagePickerAdapter.MyViewHolder>{

	private List<String> imageList;
	private Context context;
	/**
	 * Holds whichever listener the constructor or setOnBitmapCreateListener assigned last with a
	 * successful cast. If the constructor's cast fails, it stays null.
	 */
	private OnBitmapCreateListener onBitmapCreateListener;

	public ImagePickerAdapter(List<String> imageList, Fragment fragment) {
		this.imageList = imageList;
		try {
			onBitmapCreateListener = (OnBitmapCreateListener) fragment;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lets an activity receive bitmaps instead of a fragment. If the cast fails, the exception is
	 * caught before assignment and the previous listener stays in place.
	 */
	public void setOnBitmapCreateListener(AppCompatActivity appCompatActivity) {
		try {
			onBitmapCreateListener = (OnBitmapCreateListener) appCompatActivity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@NonNull
	@Override
	public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Stored for the Glide loads and the placeholder drawable used in bind.
		context = parent.getContext();
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_image_picker, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull final MyViewHolder holder, final int pos) {
		// A load still running for what this row showed before is cancelled, so its late result
		// neither lands on this row nor reaches the listener. A finished one is left alone: its
		// bitmap is still shown and held by the listener.
		if(holder.target != null && !holder.target.isDone())
			Glide.with(context).clear(holder.target);
		// An empty string marks the slot that shows the add-image icon instead of starting a load.
		if(!imageList.get(pos).equals("")) {
			Log.i("ADA", imageList.get(pos));
			// submit() runs the load without a view target, so the bitmap is set by hand in
			// onResourceReady. The returned future is kept so that the next bind of this holder
			// can cancel it.
			holder.target = Glide.with(context)
					.asBitmap()
					.load(imageList.get(pos))
					.apply(new RequestOptions()
							.override(300, 300)
							.transforms(new CenterCrop(), new RoundedCorners(20))
					)
					.listener(new RequestListener<Bitmap>() {
						@Override
						public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
							Log.i("FAILED", e.getMessage());
							return false;
						}

						@Override
						public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
							// pos is final and captured from this bind, so the listener receives
							// the slot index this load was started for.
							holder.imageView.setImageBitmap(resource);
							if(onBitmapCreateListener != null)
								onBitmapCreateListener.onBitmapCreate(resource, pos);
							// Returning false lets Glide go on to complete the future with the
							// bitmap as well.
							return false;
						}
					})
					.submit();
		}
		else
			holder.imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_add_image));
	}

	@Override
	public int getItemCount() {
		return imageList.size();
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		private ImageView imageView;
		/**
		 * The background load last started for this row, or null before the first one.
		 */
		private FutureTarget<Bitmap> target;

		public MyViewHolder(@NonNull View itemView) {
			super(itemView);
			imageView = itemView.findViewById(R.id.image_picker_adapter);
		}
	}

	/**
	 * pos is the index in imageList of the image that was loaded.
	 */
	public interface OnBitmapCreateListener {
		void onBitmapCreate(Bitmap bitmap, int pos);
	}
}
