/*
 * Shows a no-title dialog for a key's settings. It fills seven two-option spinners and a timeout
 * field from the host's current key. On confirm it packs the spinner positions and the timeout
 * into a KeyParam, which is written to the key on the application's executor. A spinner is set to
 * position 0 when the key's value is "0" and to position 1 for anything else. Closing the dialog
 * also calls showDialog(false, "") on the host through onDismiss.
 */
package com.dortenex.ontico.ble.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belberen.blelibrary.bledev.KeyParam;
import com.belberen.blelibrary.blelock.BleKey;
import com.dortenex.ontico.R;
import com.dortenex.ontico.ble.application.DongwuApplication;
import com.dortenex.ontico.ble.data.ParamObj;
import com.dortenex.ontico.ble.ui.BleKey.BleKeyActivity;

public class UpParamsDialogFragment extends BaseDialogFragment {
    @BindView(R.id.btn_cancel)
    public Button btn_cancel;
    @BindView(R.id.btn_confirm)
    public Button btn_confirm;
    @BindView(R.id.key_id_txt)
    public TextView key_id_txt;
    @BindView(R.id.spinner_press_mode)
    public Spinner spinner_press_mode;
    @BindView(R.id.spinner_rause_method)
    public Spinner spinner_rause_method;
    @BindView(R.id.spinner_rause_lock_bro)
    public Spinner spinner_rause_lock_bro;
    @BindView(R.id.spinner_open_method)
    public Spinner spinner_open_method;
    @BindView(R.id.spinner_close_method)
    public Spinner spinner_close_method;
    @BindView(R.id.spinner_hummer_switch)
    public Spinner spinner_hummer_switch;
    @BindView(R.id.spinner_auth_close)
    public Spinner spinner_auth_close;
    @BindView(R.id.ble_connect_timeout_et)
    public EditText ble_connect_timeout_et;




    private ParamObj obj;


    @Override
    public void onStart() {
        super.onStart();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title request has to come before the dialog's content is set, so it runs first.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.up_params_layout,
                container, false);
        AnimationUtil.selfSlideUpAnimation(view, 150);
        //与butterknife绑定
        ButterKnife.bind(this, view);
        if (getActivity() != null && getActivity() instanceof BleKeyActivity) {
            BleKeyActivity activity = (BleKeyActivity) getActivity();
            BleKey key = activity.getMCurrBleKey();
            // With no key, the controls and the id text keep their layout defaults.
            if(key != null) {
                String id = key.getEkeyID();
                key_id_txt.setText(id);
                // Each getter is dereferenced, so the key must return non-null strings. A
                // case-insensitive match on "0" picks position 0, and any other value, such as "1"
                // or "2", picks position 1.
                if(key.getLockAuth().equalsIgnoreCase("0")) {
                    spinner_auth_close.setSelection(0);
                } else {
                    spinner_auth_close.setSelection(1);
                }
                if(key.getPressMode().equalsIgnoreCase("0")) {
                    spinner_press_mode.setSelection(0);
                } else {
                    spinner_press_mode.setSelection(1);
                }
                if(key.getRouseType().equalsIgnoreCase("0")) {
                    spinner_rause_method.setSelection(0);
                } else {
                    spinner_rause_method.setSelection(1);
                }
                if(key.getLockRouse().equalsIgnoreCase("0")) {
                    spinner_rause_lock_bro.setSelection(0);
                } else {
                    spinner_rause_lock_bro.setSelection(1);
                }
                if(key.getEkeyLockType().equalsIgnoreCase("0")) {
                    spinner_close_method.setSelection(0);
                } else {
                    spinner_close_method.setSelection(1);
                }

                if(key.getEkeyUnlockType().equalsIgnoreCase("0")) {
                    spinner_open_method.setSelection(0);
                } else {
                    spinner_open_method.setSelection(1);
                }
                if(key.getHummerSwitch().equalsIgnoreCase("0")) {
                    spinner_hummer_switch.setSelection(0);
                } else {
                    spinner_hummer_switch.setSelection(1);
                }
                // The timeout text is shown as stored; nothing checks it here.
                String timeout = key.getBleTimeOver();
                ble_connect_timeout_et.setText(timeout);
            }
        }
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null && getActivity() instanceof BleKeyActivity) {
                    // The key written here comes from getCurrentKey, while the key shown came from
                    // getMCurrBleKey. The two must be the same key for the dialog to edit what it
                    // displayed.
                    final BleKey bleKey = ((BleKeyActivity) getActivity()).getCurrentKey();
                    String timeout = ble_connect_timeout_et.getText().toString();
                    // An empty field is sent as "1". Any other text, including spaces or
                    // non-digits, is passed on unchanged because nothing trims or parses it.
                    if(timeout.length() == 0) {
                        timeout = "1";
                    }
                    // Positions are sent as ints 0 or 1, so a stored value such as "2" loads as
                    // position 1 and is written back as 1.
                    int hummerSwitch = spinner_hummer_switch.getSelectedItemPosition();
                    int openMethod = spinner_open_method.getSelectedItemPosition();
                    int closeMethod = spinner_close_method.getSelectedItemPosition();
                    int rauseLockBro = spinner_rause_lock_bro.getSelectedItemPosition();
                    int rauseMethod = spinner_rause_method.getSelectedItemPosition();
                    int pressMode = spinner_press_mode.getSelectedItemPosition();
                    int authClose = spinner_auth_close.getSelectedItemPosition();

                    final KeyParam param = new KeyParam();
                    param.setBleTimeOver(timeout);
                    param.setEkeyLockType(closeMethod);
                    param.setEkeyUnlockType(openMethod);
                    param.setHummerSwitch(hummerSwitch);
                    param.setLockAuth(authClose);
                    param.setPressConfirm(pressMode);
                    param.setRouseType(rauseMethod);
                    param.setLockRouse(rauseLockBro);
                    // setKeyParams runs on the shared executor so the UI thread is not held while
                    // it works. The dialog closes at once without waiting for the result.
                    DongwuApplication.getExecutorService().execute(new Runnable() {
                        @Override
                        public void run() {
                            bleKey.setKeyParams(param);
                        }
                    });
                }
                // Runs whether or not the host is a BleKeyActivity.
                dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then clears the host's progress dialog. The host is cast
                // without a type check, so this must only be shown from a BleKeyActivity.
                UpParamsDialogFragment.this.dismiss();
                BleKeyActivity activity = (BleKeyActivity) getActivity();
                if(activity != null) {
                    activity.showDialog(false, "");
                }
            }
        });

        return view;
    }

    /**
     * Covers every way the dialog closes, including back press and touching outside it, so the
     * host's showDialog(false, "") runs even without cancel. As with cancel, the host must be a
     * BleKeyActivity.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        BleKeyActivity activity = (BleKeyActivity) getActivity();
        if(activity != null) {
            activity.showDialog(false, "");
        }
    }


    public void setLockid(String lockid) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (getActivity().isDestroyed()) {
            return;
        }

    }
}
