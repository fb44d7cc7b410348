/*
 * Drives a header state machine from touch and tap input. Dragging the list down while its top is
 * showing adds the pull to the header's top padding and moves it from NORMAL to PULL to RELEASE.
 * Releasing in RELEASE, or tapping the header, calls startLoading, which sets LOADING and notifies
 * the listener. While the state is LOADING or NO_MORE, both pulls and taps are ignored until the
 * caller sets another state. setHeaderStatus is the only place where the state changes, and it
 * also updates the arrow and the label.
 */
package com.ralrebex.szxb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrebex.szxb.R;

/**
 * ListView with a "load more" header (drop_down_list_header) on top. Pulling the list down past
 * the header's height and releasing, or tapping the header, calls OnDropDownListener.onDropDown;
 * the caller ends the load with onDropDownComplete, setHeaderStatusNoMoreInfo or
 * setHeaderStatusLoadingFailed. With the drop-down style off the header is removed.
 */
public class DropDownListView extends ListView {
    /**
     * These values also index the texts array in setHeaderStatus, so their order must match it.
     */
    private static final int NORMAL = 0, PULL = 1, RELEASE = 2, LOADING = 3, NO_MORE = 4, FAILED = 5;

    public interface OnDropDownListener {
        void onDropDown();
    }

    /** Whether the list is scrolled away from its last row. */
    public boolean scrolled;

    private OnDropDownListener onDropDownListener;
    private boolean dropDownStyle = true;
    private View header;
    private ImageView headerImage;
    private TextView headerText;
    /**
     * headerPaddingTop is the resting top padding read from the inflated layout; a pull is always
     * added to this value, never to the current padding.
     */
    private int state, headerPaddingTop;
    private float downY;

    public DropDownListView(Context context) {
        this(context, null);
    }

    public DropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = LayoutInflater.from(context).inflate(R.layout.drop_down_list_header, this, false);
        headerImage = (ImageView) header.findViewById(R.id.drop_down_list_header_image);
        headerText = (TextView) header.findViewById(R.id.drop_down_list_header_default_text);
        headerPaddingTop = header.getPaddingTop();
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap starts a load from NORMAL, PULL, RELEASE or FAILED, so a failed load can
                // be retried by tapping.
                if (state != LOADING && state != NO_MORE) {
                    startLoading();
                }
            }
        });
        addHeaderView(header);
        setHeaderStatus(NORMAL);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // For example, first 10, visible 5 and total 20 gives true; first 15, visible 5
                // and total 20 gives false.
                scrolled = first + visible < total;
            }
        });
    }

    public void setOnDropDownListener(OnDropDownListener onDropDownListener) {
        this.onDropDownListener = onDropDownListener;
    }

    public boolean isDropDownStyle() {
        return dropDownStyle;
    }

    public void setDropDownStyle(boolean dropDownStyle) {
        // Returning early keeps the header from being added twice.
        if (this.dropDownStyle == dropDownStyle) {
            return;
        }
        this.dropDownStyle = dropDownStyle;
        if (dropDownStyle) {
            addHeaderView(header);
        } else {
            removeHeaderView(header);
        }
    }

    public void onDropDownComplete() {
        setHeaderStatus(NORMAL);
    }

    public void setHeaderStatusLoadingFailed() {
        setHeaderStatus(FAILED);
    }

    public void setHeaderStatusNoMoreInfo() {
        setHeaderStatus(NO_MORE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While loading, or once there is no more to load, touches go straight to the list.
        if (dropDownStyle && state != LOADING && state != NO_MORE) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Halving the finger distance gives resistance: a 120px drag pulls the header
                    // down by 60px.
                    int pull = (int) (ev.getY() - downY) / 2;
                    // Resetting downY while the list is not at its top, the header is partly off
                    // screen, or the finger moves up means the pull is measured from the point
                    // where the top was reached.
                    if (getFirstVisiblePosition() > 0 || header.getTop() < 0 || pull <= 0) {
                        downY = ev.getY();
                        pull = 0;
                    }
                    // The header's own height, without the pull added at the last layout.
                    int height = header.getHeight() - header.getPaddingTop() + headerPaddingTop;
                    header.setPadding(header.getPaddingLeft(), headerPaddingTop + pull, header.getPaddingRight(),
                            header.getPaddingBottom());
                    if (pull > 0) {
                        // For example, with an 80px header a pull of 50 gives PULL and a pull of
                        // 90 gives RELEASE.
                        setHeaderStatus(pull > height ? RELEASE : PULL);
                    } else if (state == PULL || state == RELEASE) {
                        setHeaderStatus(NORMAL);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The header always springs back to its resting padding, whichever state the
                    // gesture ends in.
                    header.setPadding(header.getPaddingLeft(), headerPaddingTop, header.getPaddingRight(),
                            header.getPaddingBottom());
                    if (state == RELEASE) {
                        startLoading();
                    } else if (state == PULL) {
                        setHeaderStatus(NORMAL);
                    }
                    break;
            }
        }
        // The event is always passed on, so the list keeps scrolling normally during a pull.
        return super.onTouchEvent(ev);
    }

    private void startLoading() {
        // LOADING is set before the listener runs, so taps and pulls are already blocked during
        // the callback.
        setHeaderStatus(LOADING);
        if (onDropDownListener != null) {
            onDropDownListener.onDropDown();
        }
    }

    private void setHeaderStatus(int state) {
        this.state = state;
        // The arrow shows only while pulling and is turned 180 degrees once a release would start
        // a load.
        headerImage.setVisibility(state == PULL || state == RELEASE ? View.VISIBLE : View.GONE);
        headerImage.setRotation(state == RELEASE ? 180f : 0f);
        int[] texts = { R.string.drop_down_list_header_default_text, R.string.drop_down_list_header_pull_text,
                R.string.drop_down_list_header_release_text, R.string.drop_down_list_header_loading_text,
                R.string.drop_down_list_header_no_more_text, R.string.drop_down_list_header_loading_failed };
        headerText.setText(texts[state]);
    }
}
