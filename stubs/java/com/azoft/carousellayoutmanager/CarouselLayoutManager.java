// Stand-in for the CarouselLayoutManager library's layout manager (not served): a
// RecyclerView.LayoutManager that lays the items out in a horizontal row around a centred item
// and scrolls them sideways. After every layout or scroll that changes the centred item
// (including the first layout and scrollToPosition) it tells the OnCenterItemSelectionListeners;
// an empty adapter reports INVALID_POSITION. The post-layout listener may transform each child.
package com.azoft.carousellayoutmanager;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class CarouselLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int INVALID_POSITION = -1;

    public interface OnCenterItemSelectionListener {
        void onCenterItemChanged(int adapterPosition);
    }

    public interface PostLayoutListener {
        /** offsetFromCenter: the child's distance from the centre, in items (negative = before). */
        void transformChild(View child, float offsetFromCenter);
    }

    private final int orientation;
    private final List<OnCenterItemSelectionListener> listeners = new ArrayList<OnCenterItemSelectionListener>();
    private PostLayoutListener postLayoutListener;
    private int maxVisibleItems = 2;
    // scroll position in items: a whole number centres that item
    private float position;
    private int itemWidth;
    private int centerItem = INVALID_POSITION;

    /** Only HORIZONTAL is laid out. */
    public CarouselLayoutManager(int orientation) {
        this.orientation = orientation;
    }

    public void setPostLayoutListener(PostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
        requestLayout();
    }

    /** How many items are laid out on each side of the centred one. */
    public void setMaxVisibleItems(int maxVisibleItems) {
        this.maxVisibleItems = maxVisibleItems;
        requestLayout();
    }

    public void addOnItemSelectionListener(OnCenterItemSelectionListener listener) {
        listeners.add(listener);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    @Override
    public void scrollToPosition(int position) {
        this.position = position;
        requestLayout();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        fill(recycler, state);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (itemWidth == 0 || state.getItemCount() == 0) {
            return 0;
        }
        float target = clamp(position + dx / (float) itemWidth, state.getItemCount());
        int consumed = Math.round((target - position) * itemWidth);
        position = target;
        fill(recycler, state);
        return consumed;
    }

    /** Pixels to scroll so that the nearest item sits exactly in the centre. */
    int getOffsetToCenter() {
        return Math.round((Math.round(position) - position) * itemWidth);
    }

    private static float clamp(float position, int count) {
        return Math.max(0, Math.min(position, count - 1));
    }

    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        int center = INVALID_POSITION;
        if (count > 0) {
            position = clamp(position, count);
            center = Math.round(position);
            int first = Math.max(0, center - maxVisibleItems);
            int last = Math.min(count - 1, center + maxVisibleItems);
            for (int p = first; p <= last; p++) {
                View child = recycler.getViewForPosition(p);
                addView(child);
                measureChildWithMargins(child, 0, 0);
                int width = getDecoratedMeasuredWidth(child);
                int height = getDecoratedMeasuredHeight(child);
                if (p == center) {
                    itemWidth = width;
                }
                float offset = p - position;
                int left = (getWidth() - width) / 2 + Math.round(offset * width);
                int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - height) / 2;
                layoutDecorated(child, left, top, left + width, top + height);
                if (postLayoutListener != null) {
                    postLayoutListener.transformChild(child, offset);
                }
            }
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<RecyclerView.ViewHolder>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
        if (center != centerItem) {
            centerItem = center;
            for (OnCenterItemSelectionListener listener : new ArrayList<OnCenterItemSelectionListener>(listeners)) {
                listener.onCenterItemChanged(center);
            }
        }
    }
}
