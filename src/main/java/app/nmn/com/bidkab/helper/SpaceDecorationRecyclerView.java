/*
 * RecyclerView item decoration that reserves a fixed space around each item, according to public
 * boolean flags set after construction. For each item, getItemOffsets runs the helper of each
 * enabled flag in the fixed order TOP, RIGHT, BOTTOM, LEFT, ALLPARTIES, and each helper writes
 * into the same outRect.
 */
package app.nmn.com.bidkab.helper;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceDecorationRecyclerView  extends RecyclerView.ItemDecoration {

    /**
     * Inset in pixels for each padded side; RecyclerView reserves it outside the item's view.
     */
    private int space;
    /**
     * All flags start false, so a new decoration adds no space until one is set.
     */
    public boolean TOP = false;
    public boolean RIGHT = false;
    public  boolean BOTTOM = false;
    public boolean LEFT = false;
    public boolean ALLPARTIES = false;

    public SpaceDecorationRecyclerView(int space) {
        this.space = space;
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        //add or remove partial space to the recyclerview items according to customization

        if(TOP){
            // Each helper writes all four sides of outRect, so a helper that runs later overwrites
            // what an earlier one set. ALLPARTIES, checked last, leaves every side at space
            // whatever else is enabled.
            top(outRect, view, parent);
        }
        if(RIGHT){
            right(outRect, view, parent);
        }
        if(BOTTOM){
            bottom(outRect, view, parent);
        }
        if(LEFT) {
            left(outRect, view, parent);
        }
        if(ALLPARTIES){
            allParties(outRect, view, parent);
        }
    }




    /**
     * Gives the bottom side space and also writes the other three, to space or 0, so no side keeps
     * a value from an earlier helper.
     */
    private void bottom(Rect outRect, View view, RecyclerView parent) {
        outRect.bottom = space;
        if (parent.getChildLayoutPosition(view) == 0 && parent.getChildLayoutPosition(view) == 1) {
            outRect.top = space;
            outRect.right = space;
            outRect.left = space;
        }else {
            outRect.top = 0;
            outRect.right = 0;
            outRect.left = 0;
        }
    }

    /**
     * Same pattern as bottom, with top as the spaced side.
     */
    private void top(Rect outRect, View view, RecyclerView parent) {
        outRect.top = space;
        if (parent.getChildLayoutPosition(view) == 0 && parent.getChildLayoutPosition(view) == 1) {
            outRect.bottom = space;
            outRect.right = space;
            outRect.left = space;
        }else {
            outRect.bottom = 0;
            outRect.right = 0;
            outRect.left = 0;
        }
    }

    /**
     * Same pattern as bottom, with left as the spaced side.
     */
    private void left(Rect outRect, View view, RecyclerView parent) {
        outRect.left = space;
        if (parent.getChildLayoutPosition(view) == 0 && parent.getChildLayoutPosition(view) == 1) {
            outRect.bottom = space;
            outRect.right = space;
            outRect.top = space;
        }else {
            outRect.bottom = 0;
            outRect.right = 0;
            outRect.top = 0;
        }
    }

    /**
     * Same pattern as bottom, with right as the spaced side.
     */
    private void right(Rect outRect, View view, RecyclerView parent) {
        outRect.right = space;
        if (parent.getChildLayoutPosition(view) == 0 && parent.getChildLayoutPosition(view) == 1) {
            outRect.bottom = space;
            outRect.left = space;
            outRect.top = space;
        }else {
            outRect.bottom = 0;
            outRect.left = 0;
            outRect.top = 0;
        }
    }

    /**
     * Both neighbours contribute to each gap, so items end up twice the space apart. For example,
     * a space of 8 gives 16 between items and 8 at the list edges.
     */
    private void allParties(Rect outRect, View view, RecyclerView parent) {
        outRect.top = space;
        outRect.right = space;
        outRect.bottom = space;
        outRect.left = space;
    }
}
