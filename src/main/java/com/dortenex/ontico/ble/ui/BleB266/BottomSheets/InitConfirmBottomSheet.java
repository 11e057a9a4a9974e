/*
 * Shows a fixed confirmation message in a bottom sheet that uses the same themed dialog as the
 * other sheets in this package, with a close icon and a confirm button that both just dismiss it.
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

public class InitConfirmBottomSheet extends BottomSheetDialogFragment {

    BottomSheetOptionsDialog.OnItemClickListener onClickListener;

    public InitConfirmBottomSheet(BottomSheetOptionsDialog.OnItemClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Returns a BottomSheetDialog built with the app's sheet style instead of the default one,
        // so that style resource decides the sheet's look; requireContext throws if the fragment
        // is not attached.
        return new BottomSheetDialog(requireContext(), R.style.MyTransparentBottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The container is passed only for layout parameters; false leaves attaching the view to
        // the fragment framework.
        View rootView = inflater.inflate(R.layout.init_confirm_bottom_sheet,container,false);

        TextView confirmMsg = rootView.findViewById(R.id.tvConfirmMsg);
        ImageView imageClose = rootView.findViewById(R.id.img_close2);
        AppCompatButton confirm = rootView.findViewById(R.id.new_init_confirm);

        imageClose.setOnClickListener(v -> {
            dismiss();
        });

        // Confirming does the same as closing here: the sheet is dismissed and nothing else runs.
        confirm.setOnClickListener(v -> {
            dismiss();
        });

        return rootView;
    }
}
