package com.dortenex.ontico.ble.view.jerryrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * A PullToRefreshLayout that shows a loading view at its top while it is pulled or refreshing.
 */
public class JellyRefreshLayout extends PullToRefreshLayout {

    public JellyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingView(View loadingView) {
        mLoadingView = loadingView;
        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        loadingView.setVisibility(View.GONE);
    }
}
