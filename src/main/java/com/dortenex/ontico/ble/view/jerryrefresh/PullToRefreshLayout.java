/*
 * Turns a downward drag on the frame's first child into a pull-to-refresh gesture.
 * onInterceptTouchEvent claims the gesture once the finger has moved down past the touch slop
 * while the child cannot scroll further up. onTouchEvent then moves the child down by the drag
 * distance, capped at twice the 64 dp trigger height. On release, a drag of at least the trigger
 * height enters the refreshing state, holds the child at the trigger offset and notifies the
 * listener; a shorter drag or a cancel snaps the child back. The loading view is visible whenever
 * the offset is above zero.
 */
package com.dortenex.ontico.ble.view.jerryrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds one scrolling child. Pulling down while that child is at its top moves it down; let go
 * past 64 dp and the layout starts refreshing and calls the listener's onRefresh, otherwise it
 * springs back. setRefreshing(false) ends the refresh.
 */
public class PullToRefreshLayout extends FrameLayout {

    public interface PullToRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);
    }

    private PullToRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mStartY;
    private final int mTouchSlop;
    /**
     * Stored in pixels, not dp: at density 2 this is 128 px, so a release 128 px below the
     * touch-down point starts a refresh.
     */
    private final float mTriggerHeight;
    protected View mLoadingView;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerHeight = 64 * context.getResources().getDisplayMetrics().density;
    }

    public void setPullToRefreshListener(PullToRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        // The state and the offset change together, so setRefreshing(false) also moves the content
        // back to 0 and hides the loading view.
        setPullOffset(refreshing ? mTriggerHeight : 0);
    }

    // The content is the first child; a loading view is added after it.
    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void setPullOffset(float offset) {
        View content = getContent();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(offset > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                View content = getContent();
                // Only a downward move counts. No new pull starts while a refresh is running, and
                // a child that can still scroll up keeps the gesture.
                if (!mRefreshing && ev.getY() - mStartY > mTouchSlop
                        && (content == null || !content.canScrollVertically(-1))) {
                    mPulling = true;
                }
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = ev.getY();
                // A down event reaches here only when no child consumed it, so the pull starts at
                // once unless a refresh is running.
                mPulling = !mRefreshing;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPulling) {
                    // With a 128 px trigger, a 300 px drag is clamped to 256 px and an upward drag
                    // is clamped to 0.
                    setPullOffset(Math.min(Math.max(ev.getY() - mStartY, 0), 2 * mTriggerHeight));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    // The trigger test uses the raw distance at release, not the clamped offset. A
                    // cancel never triggers a refresh.
                    boolean trigger = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && ev.getY() - mStartY >= mTriggerHeight;
                    setRefreshing(trigger);
                    if (trigger && mListener != null) {
                        mListener.onRefresh(this);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
