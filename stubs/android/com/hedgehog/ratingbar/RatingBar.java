// Stand-in for hedgehog's RatingBar (no registry serves the library): a row of star images; with hedgehog:clickable a tap on a star sets the rating.
package com.hedgehog.ratingbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.nmn.com.bidkab.R;

public class RatingBar extends LinearLayout {
    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    private final int empty, fill, half;
    private OnRatingChangeListener listener;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatingBar);
        int count = a.getInt(R.styleable.RatingBar_starCount, 5);
        int size = (int) a.getDimension(R.styleable.RatingBar_starImageSize, 24 * getResources().getDisplayMetrics().density);
        empty = a.getResourceId(R.styleable.RatingBar_starEmpty, android.R.drawable.star_big_off);
        fill = a.getResourceId(R.styleable.RatingBar_starFill, android.R.drawable.star_big_on);
        half = a.getResourceId(R.styleable.RatingBar_starHalf, 0);
        boolean clickable = a.getBoolean(R.styleable.RatingBar_clickable, false);
        a.recycle();
        for (int i = 0; i < count; i++) {
            ImageView star = new ImageView(context);
            addView(star, new LayoutParams(size, size));
            final int rating = i + 1;
            if (clickable) star.setOnClickListener(v -> {
                setStar(rating);
                if (listener != null) listener.onRatingChange(rating);
            });
        }
        setStar(0);
    }

    public void setStar(float rating) {
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageResource(rating >= i + 1 ? fill : rating >= i + 0.5f && half != 0 ? half : empty);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        listener = onRatingChangeListener;
    }
}
