/*
 * Displays five lock status readings from a JSON object in a plain dialog. The constructor keeps
 * the context and data; onCreate inflates the layout, lets ButterKnife fill the annotated TextView
 * fields, then sets each view to a localized label followed by the matching JSON value.
 */
package com.dortenex.ontico.ble.ui.BleB266;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dortenex.ontico.R;

import org.json.JSONObject;

public class StatusInfoDialog extends Dialog {

    private Context mContext;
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
        this.mContext = context;
        mData = data;
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        // setContentView must come before ButterKnife.bind, which looks the views up in the dialog
        // window; inflating with a null parent drops the root's layout parameters.
        setContentView(mInflater.inflate(R.layout.dialog_status, null));
        ButterKnife.bind(this);
        // optString yields an empty string for a missing key, so the view then shows only the
        // label; a null mData throws NullPointerException here.
        String voltageValue = mContext.getResources().getString(R.string.voltage)+mData.optString("voltage");
        voltage.setText(voltageValue);
        // Lock initialized status
        String initStatusValue = mContext.getResources().getString(R.string.initstatus)+mData.optString("initStatus");
        initStatus.setText(initStatusValue);
        // Lock status
        String lockSstatusValue = mContext.getResources().getString(R.string.lockstatus)+mData.optString("lockStatus");
        LockStatus.setText(lockSstatusValue);
        String deviceIdValue = mContext.getResources().getString(R.string.deviceid)+mData.optString("deviceId");
        deviceId.setText(deviceIdValue);
        String closeCodeValue = mContext.getResources().getString(R.string.closecode)+mData.optString("closeCode");
        closeCode.setText(closeCodeValue);

    }

}
