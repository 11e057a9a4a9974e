/*
 * Shows a titleless dialog fragment with a transparent background that displays a text passed in
 * through its arguments and offers a confirm button. newInstance stores the text under the "flag"
 * key. onCreateView inflates the layout, binds the three text views with ButterKnife and reads
 * that text back, and onStart sizes the window to half the screen width. The click listeners must
 * be set through the two setters before the view is created, because they are copied onto the
 * buttons only then. onDestroyView releases the bindings.
 */
package com.dortenex.ontico.ble.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dortenex.ontico.R;

public class DialogFragmentInput extends DialogFragment {


    @BindView(R.id.tv_result_pay)
    TextView mTvResultPay;
    @BindView(R.id.tv_cancel_pay)
    TextView mTvCancelPay;
    @BindView(R.id.tv_confirm_pay)
    TextView mTvConfirmPay;

    private String mTitle = "";
    private Unbinder mBind;

    private View.OnClickListener confirm_btnClickListener;
    private View.OnClickListener cancel_btnClickListener;


    /**
     * The text goes into the arguments bundle rather than a field, so onCreateView must read it
     * back under the same "flag" key.
     */
    public static DialogFragmentInput newInstance(String title){
        DialogFragmentInput authPwdFragment = new DialogFragmentInput();
        Bundle args = new Bundle();
        args.putString("flag",title);
        authPwdFragment.setArguments(args);
        return authPwdFragment;
    }

    public void setConfirmClick(View.OnClickListener confirm_btnClickListener) {
        this.confirm_btnClickListener = confirm_btnClickListener;
    }
    public void setCancelClick(View.OnClickListener cancel_btnClickListener) {
        this.cancel_btnClickListener = cancel_btnClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 去掉Dialog的标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去掉背景
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dialog_fragment_input,container, false);
        mBind = ButterKnife.bind(this,view);

        //设置点击外部不可点击
        getDialog().setCanceledOnTouchOutside(false);

        String _title = getArguments().getString("flag");
        mTvResultPay.setText(_title);
        // Only the confirm button is shown; the cancel button is hidden, so its listener has no
        // visible target.
        mTvConfirmPay.setVisibility(View.VISIBLE);
        mTvCancelPay.setVisibility(View.GONE);

        initListener();

        return view;
    }
    /**
     * Copies whatever listeners the setters held at view creation; calling a setter after this
     * point does not reach the buttons.
     */
    private void initListener() {
        mTvCancelPay.setOnClickListener(cancel_btnClickListener);
        mTvConfirmPay.setOnClickListener(confirm_btnClickListener);

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if(dialog != null){
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // The width is half the display width in pixels, so a display 1080 px wide gives 540,
            // while the height wraps the content.
            dialog.getWindow().setLayout((int)(metrics.widthPixels*0.5),ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mBind != null){
            mBind.unbind();
        }
    }
}
