package com.dortenex.ontico.ble.ui.fragments;

import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the parameter dialogs. setDim sets how dark the screen behind the dialog gets, from 0
 * (not at all) to 1 (black); it is applied when the dialog starts.
 */
public class BaseDialogFragment extends DialogFragment {

    private float dim = 0.6f;

    public void setDim(float alpha) {
        dim = alpha;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = dim;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
