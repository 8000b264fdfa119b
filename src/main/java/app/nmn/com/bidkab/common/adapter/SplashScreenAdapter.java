/*
 * PagerAdapter that shows one page per drawable resource id, each page inflated from
 * adapter_splash_screen with the image set on it. The page view itself is the key returned by
 * instantiateItem, which isViewFromObject matches by identity and destroyItem removes from the
 * container.
 */
package app.nmn.com.bidkab.common.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.nmn.com.bidkab.R;

import java.util.List;

public class SplashScreenAdapter extends PagerAdapter{
    private Context context;
    /**
     * Drawable resource ids; the list size sets the page count.
     */
    private List<Integer> imageList;

    public SplashScreenAdapter(Context context, List<Integer> imageList) {
        this.context = context;
        this.imageList = imageList;
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.adapter_splash_screen,container,false);
        // The PagerAdapter contract requires instantiateItem to add the page to the container
        // itself.
        container.addView(view);
        ImageView image = (ImageView)view.findViewById(R.id.image_splash_screen_adapter);
        image.setImageResource(imageList.get(position));
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The cast requires the root of adapter_splash_screen to be a ConstraintLayout, otherwise
        // a ClassCastException is thrown here.
        ConstraintLayout constraintLayout = (ConstraintLayout) object;
        container.removeView(constraintLayout);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
