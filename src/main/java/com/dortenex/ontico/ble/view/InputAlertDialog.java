/*
 * Pops up an alert dialog with a title and one text field, shows the soft keyboard for that field,
 * and on confirm passes the typed text to a callback before closing. Only the public
 * three-argument constructor stores the listener, context and title, and onCreate and onClick both
 * use that stored context to reach the input method service. Both buttons dismiss the dialog and
 * then hide the keyboard.
 */
package com.dortenex.ontico.ble.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dortenex.ontico.R;

public class InputAlertDialog extends AlertDialog implements View.OnClickListener {

    private EditText etPassword;
    private TextView btnCancel;
    private TextView btnConfrim;
    private TextView title;
    private OnEditInputFinishedListener mListener;
    private Context mContext;
    private String mTitle;


    protected InputAlertDialog(Context context) {
        super(context);
    }

    public InputAlertDialog(Context context, OnEditInputFinishedListener listener, String mTitle) {
        super(context);
        mListener = listener;
        mContext = context;
        this.mTitle = mTitle;
    }

    protected InputAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected InputAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_input_layout);
        this.etPassword = (EditText) findViewById(R.id.et_password);
        this.btnConfrim = (TextView) findViewById(R.id.confirm);
        this.btnCancel = (TextView) findViewById(R.id.cancel);
        this.title = (TextView) findViewById(R.id.title_txt);
        title.setText(mTitle);
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        //显示输入法
        inputMethodManager.showSoftInput(etPassword, 0);
        this.btnConfrim.setOnClickListener(this);
        this.btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The confirm id triggers the callback with the field's current text, which may be empty.
        // Any other clicked view, here the cancel button, only dismisses the dialog.
        if (v.getId() == R.id.confirm) {
            if (mListener != null) {
                String password = etPassword.getText().toString();
                mListener.editInputFinished(password, etPassword);
            }
            this.dismiss();
        } else {
            this.dismiss();
        }
        // The keyboard is hidden for both buttons, using the field's window token after the dialog
        // has been dismissed.
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
    }

    /**
     * 回调接口
     */
    public interface OnEditInputFinishedListener {
        /**
         * Receives the entered text together with the field itself, so the caller can inspect or
         * change it.
         */
        void editInputFinished(String password, EditText etPassword);
    }
}
