/*
 * Holds a lock id and a listener set at construction, then in onCreateView writes the id into the
 * prompt and wires the buttons, all inside the same themed sheet dialog as the other sheets in
 * this package.
 */
package com.dortenex.ontico.ble.ui.BleB266.BottomSheets;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dortenex.ontico.R;

/**
 * Asks whether to initialize the lock with lockId. Of its three controls, only the confirm button
 * calls the listener.
 */
public class InitLockBottomSheet extends BottomSheetDialogFragment {

    /**
     * Read only when the prompt text is built, so changing it after onCreateView has run does not
     * update the shown message.
     */
    String lockId;
    BottomSheetOptionsDialog.OnItemClickListener onClickListener;

    public InitLockBottomSheet(String lockId,BottomSheetOptionsDialog.OnItemClickListener onItemClickListener){
        this.lockId=lockId;
        this.onClickListener=onItemClickListener;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        return new BottomSheetDialog(requireContext(), R.style.MyTransparentBottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.init_lock1_bottom_sheet,container,false);

        TextView tvMsg = rootView.findViewById(R.id.tvMsg);
        AppCompatButton btnCancel = rootView.findViewById(R.id.btn_init_cancel);
        AppCompatButton btnConfirm = rootView.findViewById(R.id.btn_init_confirm);
        ImageView img_close = rootView.findViewById(R.id.imgClose1);

        // Plain string concatenation: a null lockId shows as the text "null", and an empty one
        // leaves the sentence ending after "lock ".
        tvMsg.setText("Are you sure to initialize with lock "+lockId);

        // The icon and the cancel button behave the same way: they dismiss with no callback.
        img_close.setOnClickListener(v -> {
            dismiss();
        });

        btnCancel.setOnClickListener(v -> {
            dismiss();
        });

        // The callback runs before dismiss, so the listener acts while the sheet is still showing;
        // a null listener would throw NullPointerException here and leave the sheet open.
        btnConfirm.setOnClickListener(v -> {
            onClickListener.onConfirmClick();
            dismiss();
        });


        return rootView;
    }
}
