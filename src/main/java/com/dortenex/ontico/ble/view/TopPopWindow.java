/*
 * Builds a popup menu from a layout of three clickable rows and routes their clicks to one
 * listener supplied by the caller. The constructor inflates the layout and finds the rows. Only
 * when a listener is given does it attach that listener and set the popup's content, focus, size
 * and transparent background; with a null listener none of that is set. measureContentWidth is a
 * helper that finds the widest item an adapter would produce.
 */
package com.dortenex.ontico.ble.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import com.dortenex.ontico.R;

public class TopPopWindow extends PopupWindow {

    private Context mContext;
    private View mView;
    private LinearLayout ll_send_usrcode;
    private LinearLayout ll_server_setting;
    private LinearLayout ll_send_otccode;

    /**
     *
     * @param mContext 上下文
     * @param listener 监听器
     * @param width  宽
     * @param height  高
     */
    public TopPopWindow(Activity mContext, View.OnClickListener listener, int width, int height){

        this.mContext = mContext;
        //获取View视图
        mView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_topright, null);

        ll_send_usrcode = (LinearLayout) mView.findViewById(R.id.ll_send_usrcode);
        ll_server_setting = (LinearLayout) mView.findViewById(R.id.ll_server_setting);
        ll_send_otccode = (LinearLayout) mView.findViewById(R.id.ll_send_otccode);

        // The listener receives clicks from all three rows, so it must tell them apart by view id.
        if(listener != null){
            ll_send_usrcode.setOnClickListener(listener);
            ll_server_setting.setOnClickListener(listener);
            ll_send_otccode.setOnClickListener(listener);
            this.setContentView(mView);

            this.setFocusable(true);
            this.setHeight(height);
            this.setWidth(width);
            this.setBackgroundDrawable(new ColorDrawable(0x00000000));

        }

    }

    //测量每一项的宽度, 返回最大宽度
    private int measureContentWidth(ListAdapter adapter) {
        int maxWidth =0;
        View itemView = null;
        //不限制大小的测量模式
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int count = adapter.getCount();
        int type = 0;
        FrameLayout frameLayout = null;
        for (int i = 0; i < count; i++) {
            //获取每一项的类型
            int viewType  = adapter.getItemViewType(i);
            // A changed view type discards the reused view, since a view of one type cannot be
            // recycled for another.
            if(viewType != type){
                type = viewType;
                itemView = null;
            }
            // One parent FrameLayout is created on first use and then passed to every getView
            // call.
            if(frameLayout == null){
                frameLayout = new FrameLayout(mContext);
            }
            itemView = adapter.getView(i, itemView,frameLayout);
            //测量高和宽,   主要还是 宽;
            itemView.measure(widthMeasureSpec,heightMeasureSpec);

            //获取每一层的宽度
            int itemWidth = itemView.getMeasuredWidth();
            // For example, item widths of 120, 200 and 150 return 200, and an empty adapter
            // returns 0.
            if(  itemWidth > maxWidth ){
                maxWidth = itemWidth;
            }
        }
        return maxWidth;
    }
}
