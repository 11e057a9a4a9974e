/*
 * Points the fragment's public view fields at the views with matching ids in the inflated layout,
 * and clears those fields again on unbind.
 */
package com.dortenex.ontico.ble.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dortenex.ontico.R;

public class ParamsDialogFragment_ViewBinding implements Unbinder {
    private ParamsDialogFragment target;


    /**
     * Each lookup fails when the id is absent or the view has a different type, and the error
     * names the field, so the layout and the field types must match.
     */
    public ParamsDialogFragment_ViewBinding(ParamsDialogFragment target, View source) {
        this.target = target;
        target.lock_id_txt = Utils.findRequiredViewAsType(source, R.id.lock_id_txt, "field 'lock_id_txt'", TextView.class);
        target.spinner_num = Utils.findRequiredViewAsType(source, R.id.spinner_num, "field 'spinner_num'", Spinner.class);
        target.spinner_ble_mode = Utils.findRequiredViewAsType(source, R.id.spinner_ble_mode, "field 'spinner_ble_mode'", Spinner.class);
        target.spinner_multi_locks = Utils.findRequiredViewAsType(source, R.id.spinner_multi_locks, "field 'spinner_multi_locks'", Spinner.class);
        target.spinner_multi_lock_gap = Utils.findRequiredViewAsType(source, R.id.spinner_multi_lock_gap, "field 'spinner_multi_lock_gap'", Spinner.class);
        target.btn_confirm = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'btn_confirm'", Button.class);
        target.et_multi_lock_gap = Utils.findRequiredViewAsType(source, R.id.et_multi_lock_gap, "field 'et_multi_lock_gap'", EditText.class);
        target.btn_cancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'btn_cancel'", Button.class);

    }

    @Override
    public void unbind() {
        ParamsDialogFragment target = this.target;
        // A second unbind throws, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields releases the views while the fragment object lives on; the fields
        // can only be used again after a new bind.
        target.lock_id_txt = null;
        target.spinner_num = null;
        target.spinner_ble_mode = null;
        target.spinner_multi_locks = null;
        target.spinner_multi_lock_gap = null;
        target.btn_confirm = null;
        target.et_multi_lock_gap = null;
        target.btn_cancel = null;

    }
}
