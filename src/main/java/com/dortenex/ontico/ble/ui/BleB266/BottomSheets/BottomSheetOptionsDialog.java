/*
 * Shows a list of string choices as a bottom sheet and reports the tapped row to the caller. The
 * constructor stores the array and listener, onCreateDialog supplies the themed sheet dialog, and
 * onCreateView fills the list, wires the close icon to dismiss and forwards a tapped position to
 * onItemClick before dismissing. OnItemClickListener is the callback type that the other sheets in
 * this package also take.
 */
package com.dortenex.ontico.ble.ui.BleB266.BottomSheets;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dortenex.ontico.R;
import com.dortenex.ontico.ble.adapter.OptionLIstAdapterSecuram;

public class BottomSheetOptionsDialog extends BottomSheetDialogFragment {

    String[] mChoices;
    OnItemClickListener onItemClickListener;

    public BottomSheetOptionsDialog(String[] mChoices,OnItemClickListener onItemClickListener){
        this.mChoices = mChoices;
        this.onItemClickListener=onItemClickListener;

    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        return new BottomSheetDialog(requireContext(), R.style.MyTransparentBottomSheetDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_bottom_sheet, container, false);

        ImageView imgClose = rootView.findViewById(R.id.imgClose);
        ListView securumListView = rootView.findViewById(R.id.securum_options);

        securumListView.setAdapter(new OptionLIstAdapterSecuram(mChoices,getContext()));

        imgClose.setOnClickListener(v->{
            dismiss();
        });

        // Position is the row index into mChoices in adapter order; tapping the third row calls
        // onItemClick(2), and the sheet closes after the callback returns.
        securumListView.setOnItemClickListener((parent,view,position,id)->{
            onItemClickListener.onItemClick(position);
            dismiss();
        });
        return rootView;
    }

    /**
     * This sheet calls onItemClick, RecoveryOptionsSheet calls onDeActivationListClick and
     * InitLockBottomSheet calls onConfirmClick.
     */
    public interface OnItemClickListener{
        void onItemClick(int position);
        void  onDeActivationListClick(int position);
        void onConfirmGotoHome();
        void onSecuramToHome();
        void onConfirmClick();
    }
}
