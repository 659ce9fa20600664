/*
 * Provides a thin indeterminate bar laid over an activity's content, plus Attacher, which watches
 * touches on a view and fires a refresh when the user drags far enough down from the top. Attacher
 * creates and owns the bar. attach installs the touch listener, and setOnPullToRefreshListener
 * registers the callback. The bar stays visible until the caller calls setRefreshComplete once
 * loading ends.
 */
package com.fa.messenger.view;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** An indeterminate progress bar at the top of the screen, shown while a pulled-down view refreshes. */
public class PullToRefreshView extends ProgressBar {

    /** How far, in dp, a view is dragged down from its top to refresh. */
    private static final int PULL_DISTANCE_DP = 80;

    public interface OnPullToRefreshListener {
        void onRefresh();
    }

    /**
     * Lets attach work with any view type by asking the caller whether that view is scrolled to
     * its top.
     */
    public interface ViewHandler<T> {
        boolean isScrolledToTop(T view);
    }

    public PullToRefreshView(Context context) {
        // The horizontal style makes the bar a thin strip rather than a spinner; it starts hidden.
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(true);
        setVisibility(GONE);
    }

    public static class Attacher {

        private final PullToRefreshView mBar;
        private OnPullToRefreshListener mListener;

        public Attacher(Activity activity) {
            mBar = new PullToRefreshView(activity);
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The bar is added as the last child of the activity's content FrameLayout, so it is
            // drawn on top of the existing content at its top edge.
            content.addView(mBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        public Attacher(View view) {
            // Requires the view's context to be an Activity, otherwise the cast fails. It treats
            // scrollY == 0 as being at the top.
            this((Activity) view.getContext());
            attach(view, new ViewHandler<View>() {
                @Override
                public boolean isScrolledToTop(View view) {
                    return view.getScrollY() == 0;
                }
            });
        }

        public <T extends View> void attach(final T view, final ViewHandler<T> handler) {
            // The threshold is converted to pixels once; at density 2.0 a drag must exceed 160 px.
            final float pullDistance = PULL_DISTANCE_DP * view.getResources().getDisplayMetrics().density;
            view.setOnTouchListener(new View.OnTouchListener() {
                private float mStartY = -1;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // A drag counts only if it starts while the view is at its top; -1
                            // marks that no drag is in progress.
                            mStartY = handler.isScrolledToTop(view) ? event.getY() : -1;
                            break;
                        case MotionEvent.ACTION_UP:
                            // Only the start and end points of the gesture are compared, so the
                            // moves in between are ignored. At density 1, a 500 px drag passes and
                            // a 20 px drag does not.
                            if (mStartY >= 0 && event.getY() - mStartY > pullDistance) {
                                setRefreshing();
                                if (mListener != null) {
                                    mListener.onRefresh();
                                }
                            }
                            mStartY = -1;
                            break;
                    }
                    // Returning false leaves the events to the view itself, so scrolling and taps
                    // keep working.
                    return false;
                }
            });
        }

        public void setOnPullToRefreshListener(OnPullToRefreshListener listener) {
            mListener = listener;
        }

        public void setRefreshing() {
            mBar.setVisibility(VISIBLE);
        }

        public void setRefreshComplete() {
            mBar.setVisibility(GONE);
        }
    }
}
