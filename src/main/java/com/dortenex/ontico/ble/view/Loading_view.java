package com.dortenex.ontico.ble.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading dialog: a spinner with one line of text under it. setTitle changes that text, so it can
 * be called before or while the dialog shows.
 */
public class Loading_view extends Dialog {

    private TextView mTitle;

    public Loading_view(Context context, int themeResId) {
        super(context, themeResId);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        layout.addView(mTitle);
        setContentView(layout);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }
}
