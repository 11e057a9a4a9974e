/*
 * Shows a read-only detail dialog that describes a BLE key's settings and a BLE lock's state,
 * mapping their string flags to Chinese labels. The public three-argument constructor stores the
 * key and the lock. onCreate inflates the layout, looks up each label, and fills the key section
 * and the lock section independently, skipping either section when its object is null. Tapping the
 * back layout dismisses the dialog.
 */
package com.dortenex.ontico.ble.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belberen.blelibrary.blelock.BleKey;
import com.belberen.blelibrary.blelock.BleLock;
import com.dortenex.ontico.R;

public class MyDetailDialog extends AlertDialog {

    public Context mContext;
    public BleKey bleKey;
    public BleLock bleLock;

    protected MyDetailDialog(Context context) {
        super(context);
    }

    public MyDetailDialog(Context context, BleKey key, BleLock lock) {
        super(context);
        mContext = context;
        bleKey = key;
        bleLock = lock;
    }

    protected MyDetailDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected MyDetailDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_layout_detail);
        TextView TVauth = (TextView) findViewById(R.id.auth_txt);
        TextView TVpress = (TextView) findViewById(R.id.press_txt);
        TextView TVrause = (TextView) findViewById(R.id.rause_key_txt);
        TextView TVrauseBro = (TextView) findViewById(R.id.lock_rause_bro_txt);
        TextView TVclose = (TextView) findViewById(R.id.lock_close_txt);
        TextView TVunlock = (TextView) findViewById(R.id.lock_unlock_txt);
        TextView TVhummer = (TextView) findViewById(R.id.hummer_switch_txt);
        TextView TVbletimeout = (TextView) findViewById(R.id.ble_timeout_txt);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.back_layout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView offlineStore = (TextView) findViewById(R.id.offline_store_txt);
        TextView readLog = (TextView) findViewById(R.id.unread_logs_txt);
        TextView lockId = (TextView) findViewById(R.id.lockid_txt);
        TextView lockType = (TextView) findViewById(R.id.locktype_txt);
        TextView lockPre = (TextView) findViewById(R.id.lockpre_txt);
        TextView lockOff = (TextView) findViewById(R.id.lockoff_txt);
        TextView lockInitState = (TextView) findViewById(R.id.lockinit_txt);
        TextView lockCore = (TextView) findViewById(R.id.locksteal_txt);
        TextView lockClutchState = (TextView) findViewById(R.id.lock_real_txt);

        // Each flag getter must return a non-null string, because equalsIgnoreCase is called on
        // the result. A flag is compared with "0" or "1", and every other value falls to the
        // second label.
        if (bleKey != null) {
            // For example, an auth flag of "0" shows 无需授权, while "1" or any other value shows
            // 需要授权.
            TVauth.setText(bleKey.getLockAuth().equalsIgnoreCase("0") ? "无需授权" : "需要授权");

            // Press mode is the one flag tested against "1": "1" gives 开锁关锁, and anything else
            // gives 关锁.
            TVpress.setText(bleKey.getPressMode().equalsIgnoreCase("1") ? "开锁关锁" : "关锁");
            TVrause.setText(bleKey.getRouseType().equalsIgnoreCase("0") ? "Touch唤醒" : "按键唤醒");
            TVrauseBro.setText(bleKey.getLockRouse().equalsIgnoreCase("0") ? "锁唤醒广播" : "锁不唤醒广播");
            TVclose.setText(bleKey.getEkeyLockType().equalsIgnoreCase("0") ? "自动关锁" : "按键关锁");
            TVunlock.setText(bleKey.getEkeyUnlockType().equalsIgnoreCase("0") ? "自动开锁" : "按键开锁");
            // A hummer switch of "0" shows 开, and any other value shows 关.
            TVhummer.setText(bleKey.getHummerSwitch().equalsIgnoreCase("0") ? "开" : "关");
            // The timeout string is parsed as an integer and multiplied by 10, so "3" displays 30;
            // a non-numeric string throws NumberFormatException.
            TVbletimeout.setText((Integer.valueOf(bleKey.getBleTimeOver())) * 10 + "");

            // The offline key value is shown as returned, with no mapping.
            offlineStore.setText(bleKey.getOfflineKey());
        }
        if (bleLock != null) {

            // The log count and the lock number are displayed verbatim.
            readLog.setText(bleLock.getLogNum());
            lockId.setText(bleLock.getLockNo());
            // Lock type "0" maps to 柜锁, and anything else maps to 挂锁.
            lockType.setText(bleLock.getLockType().equalsIgnoreCase("0") ? "柜锁" : "挂锁");
            lockPre.setText(bleLock.getPreMode().equalsIgnoreCase("0") ? "未开启" : "开启");
            lockOff.setText(bleLock.getOfflineMode().equalsIgnoreCase("0") ? "未开启" : "开启");
            lockInitState.setText(bleLock.getInitStatus().equalsIgnoreCase("0") ? "未初始化" : "已初始化");
            // Core and clutch states both show 关 for "0" and 开 otherwise.
            lockCore.setText(bleLock.getLockCoreState().equalsIgnoreCase("0") ? "关" : "开");
            lockClutchState.setText(bleLock.getCluthState().equalsIgnoreCase("0") ? "关" : "开");
        }

    }



    /**
     * 回调接口
     */
    public interface OnEditInputFinishedListener {
        void editInputFinished(String ip, String port, EditText ipEdit, EditText portEdit);
    }
}
