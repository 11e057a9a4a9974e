/*
 * Builds a no-title parameter dialog that slides up when created and fills its controls from the
 * host screen's parameter object. On confirm it reads the controls back, checks the gap field,
 * hands four strings to the host and closes. Values and spinner positions are mapped both ways:
 * door count "1"–"4" to positions 0–3, mode "AA" to position 1 and any other mode to 0, and
 * multi-lock mode "0"–"5" to positions 0–5. The W266-family branch and the B266 branch repeat the
 * same mapping, so a change in one must be copied to the other.
 */
package com.dortenex.ontico.ble.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dortenex.ontico.R;
import com.dortenex.ontico.ble.data.ParamObj;
import com.dortenex.ontico.ble.ui.BleB266.B266Activity;
import com.dortenex.ontico.ble.ui.BleW266.BleW266Activity;
import com.dortenex.ontico.ble.ui.BleW266.W266Activity;
import com.dortenex.ontico.ble.util.WorldToast;

/**
 * Dialog for lock parameters, hosted by W266Activity, BleW266Activity or B266Activity. It reads
 * the host's paramObj and sends the edited values back through the host's setParam.
 */
public class ParamsDialogFragment extends BaseDialogFragment {

    /**
     * The selected item's text is sent to setParam as the door count, so the adapter's items must
     * be Strings for the cast in the confirm handler to work.
     */
    @BindView(R.id.spinner_num)
    public Spinner spinner_num;

    @BindView(R.id.lock_id_txt)
    public TextView lock_id_txt;

    /**
     * Position 0 is sent as "55" and position 1 as "AA". On load, "AA" selects position 1 and any
     * other value selects position 0.
     */
    @BindView(R.id.spinner_ble_mode)
    public Spinner spinner_ble_mode;
    /**
     * The position number itself becomes the multi-lock mode string, so position 3 is sent as "3".
     */
    @BindView(R.id.spinner_multi_locks)
    public Spinner spinner_multi_locks;
    @BindView(R.id.spinner_multi_lock_gap)
    public Spinner spinner_multi_lock_gap;
    @BindView(R.id.btn_confirm)
    public Button btn_confirm;
    @BindView(R.id.btn_cancel)
    public Button btn_cancel;
    /**
     * Free-text gap field. Confirm accepts it only if it is a whole number from 4 to 25 after
     * trimming.
     */
    @BindView(R.id.et_multi_lock_gap)
    public EditText et_multi_lock_gap;


    /**
     * The host's parameter object, read once in onCreateView. When it is null, the controls keep
     * their layout defaults.
     */
    private ParamObj obj;
    /**
     * Starts as an empty string rather than null, and is replaced by setLockid.
     */
    private String lockid;

    /**
     * Set to the door count 1–4 by the spinner_num listener; it stays -1 until a selection event
     * fires.
     */
    private int lockNum = -1;
    /**
     * Set to 0 or 1 from the ble-mode spinner position; it stays -1 until a selection event fires.
     */
    private int blebromode = -1;
    private int multi_lock_mode = -1;
    private int gap = 0;


    @Override
    public void onStart() {
        super.onStart();
    }

    public ParamsDialogFragment() {
        lockid = "";
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title request has to come before the dialog's content is set, which is why it is
        // the first step here.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.params_layout,
                container, false);
        // Slides the content in from one view height below over 150 ms, half the helper's default
        // time.
        AnimationUtil.selfSlideUpAnimation(view, 150);
        //与butterknife绑定
        ButterKnife.bind(this, view);
        // Host-specific setup. The W266 (both W266 screens) and B266 checks are independent, so
        // only the branch for the actual host type runs.
        if (getActivity() instanceof W266Activity || getActivity() instanceof BleW266Activity) {
            // The two W266 hosts expose the same getMCurrBleW266 and paramObj members but are
            // separate types, so each needs its own cast. The host's current device must be set,
            // because its id is read without a null check.
            if (getActivity() instanceof W266Activity) {
                W266Activity activity = (W266Activity) getActivity();
                lock_id_txt.setText(activity.getMCurrBleW266().getDeviceID());
                obj = activity.paramObj;
            } else {
                BleW266Activity activity = (BleW266Activity) getActivity();
                lock_id_txt.setText(activity.getMCurrBleW266().getDeviceID());
                obj = activity.paramObj;
            }

            //初始化控件参数
            if (obj != null) {
                // The door-count, mode and multi-lock getters are dereferenced directly, so a
                // non-null obj must hold non-null strings. A door count outside "1"–"4" leaves the
                // spinner at its layout default.
                String doorsNum = obj.getDoorsNum();
                if (doorsNum.equalsIgnoreCase("1")) {
                    spinner_num.setSelection(0);
                } else if (doorsNum.equalsIgnoreCase("2")) {
                    spinner_num.setSelection(1);
                } else if (doorsNum.equalsIgnoreCase("3")) {
                    spinner_num.setSelection(2);
                } else if (doorsNum.equalsIgnoreCase("4")) {
                    spinner_num.setSelection(3);
                }
                // The match ignores case, so "aa" also selects position 1.
                if (obj.getBlebromode().equalsIgnoreCase("AA")) {
                    spinner_ble_mode.setSelection(1);
                } else {
                    spinner_ble_mode.setSelection(0);
                }
                // A mode outside "0"–"5" leaves the spinner at its layout default.
                String multilockmode = obj.getMultilockmode();
                if (multilockmode.equalsIgnoreCase("0")) {
                    spinner_multi_locks.setSelection(0);
                } else if (multilockmode.equalsIgnoreCase("1")) {
                    spinner_multi_locks.setSelection(1);
                } else if (multilockmode.equalsIgnoreCase("2")) {
                    spinner_multi_locks.setSelection(2);
                } else if (multilockmode.equalsIgnoreCase("3")) {
                    spinner_multi_locks.setSelection(3);
                } else if (multilockmode.equalsIgnoreCase("4")) {
                    spinner_multi_locks.setSelection(4);
                } else if (multilockmode.equalsIgnoreCase("5")) {
                    spinner_multi_locks.setSelection(5);
                }

                // The stored gap text goes into the field as it is; range checking waits until
                // confirm.
                String multilockgap = obj.getMultilockgap();
                et_multi_lock_gap.setText(multilockgap);

            }
        }


        //B266
        if (getActivity() != null && getActivity() instanceof B266Activity) {
            // Same setup for the B266 host, with the device read from getMCurrBleB266 instead. The
            // mapping below must stay identical to the W266 branch.
            B266Activity activity = (B266Activity) getActivity();
            String id = activity.getMCurrBleB266().getDeviceID();
            lock_id_txt.setText(id);
            obj = activity.paramObj;

            //初始化控件参数
            if (obj != null) {
                String doorsNum = obj.getDoorsNum();
                if (doorsNum.equalsIgnoreCase("1")) {
                    spinner_num.setSelection(0);
                } else if (doorsNum.equalsIgnoreCase("2")) {
                    spinner_num.setSelection(1);
                } else if (doorsNum.equalsIgnoreCase("3")) {
                    spinner_num.setSelection(2);
                } else if (doorsNum.equalsIgnoreCase("4")) {
                    spinner_num.setSelection(3);
                }
                if (obj.getBlebromode().equalsIgnoreCase("AA")) {
                    spinner_ble_mode.setSelection(1);
                } else {
                    spinner_ble_mode.setSelection(0);
                }
                String multilockmode = obj.getMultilockmode();
                if (multilockmode.equalsIgnoreCase("0")) {
                    spinner_multi_locks.setSelection(0);
                } else if (multilockmode.equalsIgnoreCase("1")) {
                    spinner_multi_locks.setSelection(1);
                } else if (multilockmode.equalsIgnoreCase("2")) {
                    spinner_multi_locks.setSelection(2);
                } else if (multilockmode.equalsIgnoreCase("3")) {
                    spinner_multi_locks.setSelection(3);
                } else if (multilockmode.equalsIgnoreCase("4")) {
                    spinner_multi_locks.setSelection(4);
                } else if (multilockmode.equalsIgnoreCase("5")) {
                    spinner_multi_locks.setSelection(5);
                }

                String multilockgap = obj.getMultilockgap();
                et_multi_lock_gap.setText(multilockgap);

            }
        }


        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before setParam, so a bad gap returns early, shows a toast and
                // leaves the dialog open for correction.
                if (getActivity() instanceof W266Activity || getActivity() instanceof BleW266Activity) {
                    String doorsNum = (String) spinner_num.getSelectedItem();
                    String s2 = (String) spinner_ble_mode.getSelectedItem();
                    // Any position other than 0 gives "AA", so a future third option would also be
                    // sent as "AA".
                    String sbleMode = spinner_ble_mode.getSelectedItemPosition() == 0 ? "55" : "AA";
                    String multiLockMode = spinner_multi_locks.getSelectedItemPosition() + "";
                    String multiLockGap = et_multi_lock_gap.getText().toString().trim();
                    if (multiLockGap == null || multiLockGap.trim().equals("")) {
                        WorldToast.getInstance().showToast("Multi Lock Gap is null!!!!");
                        return;
                    }
                    // parseGap returns -1 for text that is not a number, which fails the lower
                    // bound. For example, "abc" gives -1 < 4 and is rejected, "12" passes, and
                    // "30" fails the upper bound.
                    if (parseGap(multiLockGap) > 25 || parseGap(multiLockGap) < 4) {
                        WorldToast.getInstance().showToast("Multi Lock Gap must be 4~25!!!!");
                        return;
                    }
                    // The host receives the trimmed gap text, not the parsed number, so " 08 "
                    // arrives as "08".
                    if (getActivity() instanceof W266Activity) {
                        ((W266Activity) getActivity()).setParam(doorsNum, sbleMode, multiLockMode, multiLockGap);
                    } else {
                        ((BleW266Activity) getActivity()).setParam(doorsNum, sbleMode, multiLockMode, multiLockGap);
                    }
                }


                // Same reading and validation as the W266 branch, sent to the B266 host's
                // setParam.
                if (getActivity() != null && getActivity() instanceof B266Activity) {
                    B266Activity activity = (B266Activity) getActivity();
                    String doorsNum = (String) spinner_num.getSelectedItem();
                    String s2 = (String) spinner_ble_mode.getSelectedItem();
                    String sbleMode = spinner_ble_mode.getSelectedItemPosition() == 0 ? "55" : "AA";
                    String multiLockMode = spinner_multi_locks.getSelectedItemPosition() + "";
                    String multiLockGap = et_multi_lock_gap.getText().toString().trim();
                    if (multiLockGap == null || multiLockGap.trim().equals("")) {
                        WorldToast.getInstance().showToast("Multi Lock Gap is null!!!!");
                        return;
                    }
                    if (parseGap(multiLockGap) > 25 || parseGap(multiLockGap) < 4) {
                        WorldToast.getInstance().showToast("Multi Lock Gap must be 4~25!!!!");
                        return;
                    }
                    activity.setParam(doorsNum, sbleMode, multiLockMode, multiLockGap);
                }


                // Reached only when no check returned early. If the host is none of the three
                // types, the dialog simply closes without sending anything.
                dismiss();
            }
        });
        // Closes without changing the host's parameters.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Maps positions 0–3 to door counts 1–4; any higher position leaves lockNum unchanged.
        spinner_num.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        lockNum = 1;
                        break;
                    case 1:
                        lockNum = 2;
                        break;
                    case 2:
                        lockNum = 3;
                        break;
                    case 3:
                        lockNum = 4;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_ble_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        blebromode = 0;
                        break;
                    case 1:
                        blebromode = 1;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only positions 0–2 assign gap, as 1, 5 and 10; positions 3–5 keep the previous value.
        spinner_multi_locks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        gap = 1;
                        break;
                    case 1:
                        gap = 5;
                        break;
                    case 2:
                        gap = 10;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return view;
    }

    /**
     * Returns -1 instead of throwing for input that is not a whole number, such as "4.5" or "abc",
     * and for values outside int range. The range check then treats these as too small.
     */
    private static int parseGap(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Does nothing if there is no host or the host is finishing or destroyed. Otherwise it stores
     * the id and posts the text update to the UI thread, so it can be called from another thread.
     * The view must already be bound, because lock_id_txt is used without a check.
     */
    public void setLockid(String lockid) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (getActivity().isDestroyed()) {
            return;
        }
        this.lockid = lockid;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the lockid parameter captured by the runnable, not the field.
                lock_id_txt.setText(lockid);
            }
        });
    }
}
