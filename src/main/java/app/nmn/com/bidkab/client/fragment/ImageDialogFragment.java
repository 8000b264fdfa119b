/*
 * Shows one server image full-size in a dialog. The relative path arrives in the arguments under
 * "path", is appended to API.HOST, and is loaded by Glide as a bitmap. A request listener puts the
 * bitmap into the ImageView and hides the progress bar; if loading fails, nothing changes and the
 * progress bar stays visible.
 */
package app.nmn.com.bidkab.client.fragment;

import app.nmn.com.bidkab.common.constantas.API;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.nmn.com.bidkab.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageDialogFragment extends AppCompatDialogFragment {

    private ImageView imageView;
    private ProgressBar progressBar;
    private String imagePath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments carrying "path"; without an arguments bundle, getArguments returns
        // null and this call throws a NullPointerException.
        imagePath = getArguments().getString("path");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_image_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    private void init(View view){
        imageView = (ImageView) view.findViewById(R.id.image_view_image_fragment);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_image_fragment);
        // submit() loads without a view target, so the listener below must place the bitmap into
        // the ImageView itself.
        Glide.with(getContext())
                .asBitmap()
                .load(API.HOST+imagePath).listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false lets Glide continue its usual failure handling; the
                        // spinner is left showing.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        imageView.setImageBitmap(resource);
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets the result go on to the request's target as usual.
                        return false;
                    }
                }).submit();
    }
}
