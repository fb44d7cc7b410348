/*
 * Pages come from an adapter, and populate rebuilds them whenever the adapter reports a change.
 * Page i is laid out at x = i * width, so showing a page is just scrollTo(page * width). A gesture
 * is claimed in onInterceptTouchEvent or onTouchEvent through the shared dragging flag, then moved
 * by finger deltas. On release the target page is chosen from the scroll position and velocity,
 * and the Scroller animates to it through computeScroll. The listener is told when tracking
 * starts, when it stops, and when the page changes.
 */
package com.ralrebex.szxb.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.ralrebex.szxb.R;
import com.ralrebex.szxb.adapter.PagedAdapter;

/**
 * Horizontal pager. Every adapter page is a child laid out side by side, pageWidth apart (the
 * attr pageWidth, by default the view width). A horizontal swipe snaps to the next or previous
 * page and reports onPageChanged(previousPage, newPage); scrollToPage and smoothScrollToPage
 * move without reporting.
 */
public class PagedView extends ViewGroup {

    public interface OnPagedViewChangeListener {
        void onStartTracking(PagedView pagedView);

        void onStopTracking(PagedView pagedView);

        void onPageChanged(PagedView pagedView, int previousPage, int newPage);
    }

    private PagedAdapter adapter;
    private OnPagedViewChangeListener listener;
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    /**
     * A pageWidth of 0 means "use the view width"; currentPage is kept within 0..childCount-1 by
     * clamp and populate.
     */
    private int pageWidth, currentPage, touchSlop, minFlingVelocity;
    /**
     * downX and downY are where the touch began and are used for the slop test; lastX is the
     * previous x and is used for step-by-step scrolling.
     */
    private float downX, downY, lastX;
    /**
     * dragging is set by either touch method through startTracking, so once one claims the gesture
     * the other sees it too.
     */
    private boolean dragging, enable = true;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public PagedView(Context context) {
        this(context, null);
    }

    public PagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.com_deezapps_widget_HorizontalPager);
        pageWidth = a.getDimensionPixelSize(R.styleable.com_deezapps_widget_HorizontalPager_pageWidth, 0);
        a.recycle();
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
    }

    public void setAdapter(PagedAdapter adapter) {
        // Unregistering first stops changes to the old adapter from rebuilding this view.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        removeAllViews();
        currentPage = 0;
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        populate();
    }

    /** Rebuilds the pages from the adapter, offering each old page as convertView. */
    private void populate() {
        // The old pages are copied before removeAllViews so they can be offered back to the
        // adapter by index.
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // The page at the same index is offered for reuse; if the count shrinks, the extra old
            // pages are dropped.
            addView(adapter.getView(i, i < old.length ? old[i] : null, this));
        }
        // For example, currentPage 4 with 3 pages becomes 2, and with 0 pages min gives -1 and max
        // then gives 0.
        currentPage = Math.max(0, Math.min(currentPage, count - 1));
        // The new layout scrolls back to currentPage in onLayout, as long as no drag or animation
        // is running.
        requestLayout();
    }

    public void setOnPageChangeListener(OnPagedViewChangeListener listener) {
        this.listener = listener;
    }

    /** Turns swiping on or off, e.g. while a side menu covers the pager. */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void scrollToPage(int page) {
        // Stopping the animation keeps computeScroll from moving the view away from the jump.
        scroller.forceFinished(true);
        currentPage = clamp(page);
        // Before layout the width can still be 0, which scrolls to 0, but onLayout then scrolls to
        // currentPage * width once it is known.
        scrollTo(currentPage * getPageWidth(), 0);
    }

    public void smoothScrollToPage(int page) {
        currentPage = clamp(page);
        startScroll();
    }

    private int clamp(int page) {
        // With no children, min gives -1 and max lifts it to page 0.
        return Math.max(0, Math.min(page, getChildCount() - 1));
    }

    private int getPageWidth() {
        return pageWidth > 0 ? pageWidth : getWidth();
    }

    private void startScroll() {
        scroller.forceFinished(true);
        int dx = currentPage * getPageWidth() - getScrollX();
        // The duration is 2ms per pixel, capped at 500: a 100px move takes 200ms and a 400px move
        // takes 500ms.
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 500));
        // The redraw calls computeScroll, which drives the animation frame by frame.
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
            // Each frame asks for another until the Scroller reports that it has finished.
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Every page is measured exactly one page wide and fills the parent's height spec; the
        // pager's own height is that of the tallest page.
        int childWidth = MeasureSpec.makeMeasureSpec(pageWidth > 0 ? pageWidth : width, MeasureSpec.EXACTLY);
        int childHeight = getChildMeasureSpec(heightMeasureSpec, 0, LayoutParams.MATCH_PARENT);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidth, childHeight);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = getPageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * w, 0, i * w + child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        // The view snaps only when idle, so a layout pass during a drag or animation does not make
        // the content jump.
        if (scroller.isFinished() && !dragging) {
            scrollTo(currentPage * w, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When swiping is off the pager never intercepts, so its pages receive every event.
        if (!enable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // Touching down during an animation catches the page where it is and starts a drag
                // at once.
                if (!scroller.isFinished()) {
                    startTracking();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // The drag is claimed only when the move passes the slop and is more horizontal
                // than vertical; resetting lastX makes scrolling start from this point, not from
                // downX.
                if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    lastX = ev.getX();
                    startTracking();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent instead of the child.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enable || getChildCount() == 0) {
            return false;
        }
        // One tracker is kept per gesture and is recycled when the gesture ends.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                if (!scroller.isFinished()) {
                    startTracking();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // There is no vertical test here, because events reach this method only when no
                // child took the gesture or after it was intercepted.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    lastX = ev.getX();
                    startTracking();
                }
                if (dragging) {
                    int max = (getChildCount() - 1) * getPageWidth();
                    // The scroll follows the finger and is clamped to 0..(n-1)*w; for example, 3
                    // pages of 480px allow 0..960.
                    scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (lastX - ev.getX()))), 0);
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // The velocity is in pixels per second; a positive value means the finger
                    // moved right, toward earlier pages.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    int w = Math.max(1, getPageWidth());
                    // Without a fling this rounds to the nearest page: with w 480 and scrollX 700,
                    // (700+240)/480 = 1.
                    int page = (getScrollX() + w / 2) / w;
                    // From scrollX 700, a fling right goes to page 700/480 = 1 and a fling left
                    // goes to page 2.
                    if (velocity > minFlingVelocity) {
                        page = getScrollX() / w;
                    } else if (velocity < -minFlingVelocity) {
                        page = getScrollX() / w + 1;
                    }
                    dragging = false;
                    if (listener != null) {
                        listener.onStopTracking(this);
                    }
                    // onStopTracking fires first, then the snap begins, and onPageChanged fires
                    // only if the clamped page differs.
                    int previousPage = currentPage;
                    currentPage = clamp(page);
                    startScroll();
                    if (listener != null && previousPage != currentPage) {
                        listener.onPageChanged(this, previousPage, currentPage);
                    }
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        // Every event is consumed so that the pager receives the rest of the gesture.
        return true;
    }

    private void startTracking() {
        // The animation is stopped so the page stays where the finger caught it.
        scroller.forceFinished(true);
        dragging = true;
        if (getParent() != null) {
            // Keeps an enclosing scrolling parent from taking over the horizontal drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (listener != null) {
            listener.onStartTracking(this);
        }
    }
}
