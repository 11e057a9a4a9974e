/*
 * Reuses the list sheet layout to show de-activation reasons and report which one was picked.
 * onCreateView retitles the header, fills the list from mReasons through the same adapter as
 * BottomSheetOptionsDialog, and on a row tap sends the position to onDeActivationListClick of the
 * shared listener, then dismisses; the close icon only dismisses.
 */
package com.dortenex.ontico.ble.ui.BleB266.BottomSheets;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dortenex.ontico.R;
import com.dortenex.ontico.ble.adapter.OptionLIstAdapterSecuram;

public class RecoveryOptionsSheet extends BottomSheetDialogFragment {

    String[] mReasons;
    BottomSheetOptionsDialog.OnItemClickListener onItemClickListener;

    public RecoveryOptionsSheet(String[] mReasons,BottomSheetOptionsDialog.OnItemClickListener onItemClickListener){
        this.mReasons=mReasons;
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

        TextView operateListTv = rootView.findViewById(R.id.operate_list_tv);

        // The layout is shared with BottomSheetOptionsDialog, which leaves this header at its
        // layout text, so the title is overwritten here for this sheet.
        operateListTv.setText("Reasons for De-Activation");

        securumListView.setAdapter(new OptionLIstAdapterSecuram(mReasons,getContext()));

        imgClose.setOnClickListener(v->{
            dismiss();
        });

        // Position indexes mReasons in adapter order, so a tap on the first reason reports 0.
        securumListView.setOnItemClickListener((parent, view, position, id) -> {
            onItemClickListener.onDeActivationListClick(position);
            dismiss();
        });

        return rootView;
    }
}
