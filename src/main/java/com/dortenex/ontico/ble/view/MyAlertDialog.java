/*
 * Pops up an alert dialog for entering a cloud server IP address and port, prefilled from values
 * held by DongwuApplication, and hands both to a callback on confirm. The public three-argument
 * constructor stores the listener, context and title that onCreate and onClick rely on. onCreate
 * inflates the layout, finds the views, shows the keyboard for the IP field and wires both buttons
 * to onClick. onClick dismisses the dialog and then hides the keyboard.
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
import com.dortenex.ontico.ble.application.DongwuApplication;

public class MyAlertDialog extends AlertDialog implements View.OnClickListener {

    private EditText ip;
    private EditText port;
    private TextView btnCancel;
    private TextView btnConfrim;
    private TextView title;
    private OnEditInputFinishedListener mListener;
    private Context mContext;
    private String mTitle;


    protected MyAlertDialog(Context context) {
        super(context);
    }

    public MyAlertDialog(Context context, OnEditInputFinishedListener listener, String mTitle) {
        super(context);
        mListener = listener;
        mContext = context;
        this.mTitle = mTitle;
    }

    protected MyAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    protected MyAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_layout_layout);
        this.ip = (EditText) findViewById(R.id.ed_ip_setting);
        this.port = (EditText) findViewById(R.id.ed_port_setting);
        this.btnConfrim = (TextView) findViewById(R.id.confirm);
        this.btnCancel = (TextView) findViewById(R.id.cancel);
        this.title = (TextView) findViewById(R.id.title_txt);
        title.setText(mTitle);
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        //显示输入法
        inputMethodManager.showSoftInput(ip, 0);
        this.btnConfrim.setOnClickListener(this);
        this.btnCancel.setOnClickListener(this);

        // The fields are prefilled when at least one of the stored IP and port is non-null, and in
        // that case both fields are set.
        if(DongwuApplication.getCloud_IP() != null || DongwuApplication.getCloud_Port() != null){
            ip.setText(DongwuApplication.getCloud_IP());
            port.setText(DongwuApplication.getCloud_Port());
        }
    }


    @Override
    public void onClick(View v) {

        // On confirm the raw texts are passed without checks, so empty or malformed IP and port
        // strings reach the callback exactly as typed.
        if (v.getId() == R.id.confirm) {
            if (mListener != null) {
                String Ip = ip.getText().toString();
                String Port = port.getText().toString();
                mListener.editInputFinished(Ip, Port,ip,port);
            }
            this.dismiss();
        } else {
            this.dismiss();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The IP field's window token is used to hide the keyboard, whichever field had focus.
        inputMethodManager.hideSoftInputFromWindow(ip.getWindowToken(), 0);
    }

    /**
     * 回调接口
     */
    public interface OnEditInputFinishedListener {
        /**
         * Gets the typed IP and port plus both fields, letting the caller validate or edit them.
         */
        void editInputFinished(String ip, String port, EditText ipEdit, EditText portEdit);
    }
}
