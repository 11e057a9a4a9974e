/*
 * Shows five lock status values from a JSONObject given at construction. Each value is shown after
 * a localized label taken from string resources. The layout is inflated and set as the content in
 * onCreate, then ButterKnife binds the TextView fields, so the fields stay null until then. A key
 * missing from the JSON shows as an empty value, because optString returns an empty string.
 */
package com.dortenex.ontico.ble.ui.BleW266;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dortenex.ontico.R;

import org.json.JSONObject;

public class StatusInfoDialog extends Dialog {
    private Context mContext;
    /**
     * Read only in onCreate, so changes to the JSONObject made before the dialog is first created
     * still show up.
     */
    private JSONObject mData;
    @BindView(R.id.voltage)
    TextView voltage;
    @BindView(R.id.init_status)
    TextView initStatus;
    @BindView(R.id.Lock_status)
    TextView LockStatus;
    @BindView(R.id.device_id)
    TextView deviceId;
    @BindView(R.id.close_code)
    TextView closeCode;

    public StatusInfoDialog(Context context, JSONObject data) {
        super(context);

        mContext = context;
        mData = data;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_status, null);
        setContentView(contentView);
        // Must follow setContentView, because the binding looks the views up in the window's decor
        // view, which holds no content before that.
        ButterKnife.bind(this);

        String str= mContext.getResources().getString(R.string.voltage);
        // Each line is the resource label followed directly by the value, with no separator added
        // here.
        voltage.setText(str+ mData.optString("voltage"));

        str= mContext.getResources().getString(R.string.initstatus);
        initStatus.setText(str+ mData.optString("initStatus"));

        str= mContext.getResources().getString(R.string.lockstatus);
        LockStatus.setText(str+mData.optString("lockStatus"));

        str= mContext.getResources().getString(R.string.deviceid);
        deviceId.setText(str+ mData.optString("deviceId"));

        str= mContext.getResources().getString(R.string.closecode);
        closeCode.setText(str+ mData.optString("closeCode"));
    }
}
