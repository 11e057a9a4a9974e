/*
 * Builds the app's dialogs: a text-input alert with cancel and confirm buttons, and loading or
 * message dialogs that share one layout. All waiting and message overloads resolve string
 * resources and funnel into makeDialog. makeDialog hides any empty text or zero image and shows
 * the progress spinner only for waiting dialogs. show and dismiss both go through display, which
 * ignores a null dialog and swallows exceptions.
 */
package com.dortenex.ontico.ble.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.dortenex.ontico.R;

public class DialogUtil {

    /**
     * Receives the typed text when the confirm button is pressed.
     */
    public interface TextInputListener {
        void onTextConfirm(String inputText);
    }

    public static AppCompatDialog makeInputDialog(final Context context, int tip_id,
                                                    final TextInputListener textInputListener) {
        // Inflated with a null parent; the AlertDialog then hosts this view through setView.
        View inputView = LayoutInflater.from(context).inflate(R.layout.layout_input, null);
        final EditText etInput = (EditText) inputView.findViewById(R.id.input);

        AlertDialog.Builder inputDialogBuilder = new AlertDialog.Builder(context,
                R.style.AppTheme_Dialog_Alert);
        inputDialogBuilder.setTitle(tip_id);
        inputDialogBuilder.setView(inputView);
        // Cancel clears the field, so the next show of the same dialog starts empty.
        inputDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                etInput.setText("");
            }
        });
        inputDialogBuilder.setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // With a null listener, a confirm press does nothing here and the typed text stays
                // in the field. Either way, the AlertDialog closes itself when a button is
                // pressed.
                if (textInputListener != null) {
                    textInputListener.onTextConfirm(etInput.getText().toString());
                    etInput.setText("");
                }
            }
        });

        // The appcompat AlertDialog is an AppCompatDialog, which satisfies the return type.
        return inputDialogBuilder.create();
    }

    public static AppCompatDialog makeWaitingDialog(Context context) {
        return makeWaitingDialog(context, R.string.wait_a_minute);
    }

    public static AppCompatDialog makeWaitingDialog(Context context, int main_text_id) {
        // Passing null as the secondary text hides that view, because TextUtils.isEmpty treats
        // null as empty.
        return makeWaitingDialog(context, context.getString(main_text_id), null);
    }

    public static AppCompatDialog makeWaitingDialog(Context context, String main_text) {
        return makeWaitingDialog(context, main_text, null);
    }

    /**
     * Here the second resource fills the secondary text view. The String overload below instead
     * places its second text in the accent view and leaves the secondary view empty.
     */
    public static AppCompatDialog makeWaitingDialog(Context context, int main_text_id,
                                                    int secondary_text_id) {
        return makeDialog(context, context.getString(main_text_id),
                context.getString(secondary_text_id), "", 0, false,
                true);
    }

    public static AppCompatDialog makeWaitingDialog(Context context, String main_text,
                                                    String secondary_text) {
        return makeDialog(context, main_text, "", secondary_text, 0, false,
                true);
    }

    public static AppCompatDialog makeMessageDialog(Context context, int text1_id, int text2_id,
                                                    int text3_id, int img_res_id,
                                                    boolean cancelOutside){
        // A resource id of 0 becomes an empty string instead of reaching getString, so that text
        // view is hidden; for example, ids (a, 0, 0) show only the primary text.
        return makeDialog(context, text1_id != 0 ? context.getString(text1_id) : "",
                text2_id != 0 ? context.getString(text2_id) : "",
                text3_id != 0 ? context.getString(text3_id) : "", img_res_id, cancelOutside,
                false);
    }

    public static AppCompatDialog makeMessageDialog(Context context, String text1, String text2,
                                                    String text3, int img_res_id,
                                                    boolean cancelOutside){
        return makeDialog(context, text1,
                text2,
                text3, img_res_id, cancelOutside,
                false);
    }

    /**
     * 构建对话框，空文本或为0的图片资源对应的控件会被隐藏
     *
     * @param context context
     * @param text1 主文本
     * @param text2 副文本
     * @param text3 强调文本
     * @param img_id 图标资源id
     * @param cancelable 点击外部是否可取消
     * @param needRotate 是否显示进度条
     * @return 对话框
     */
    private static AppCompatDialog makeDialog(Context context, String text1, String text2,
                                              String text3, int img_id, boolean cancelable,
                                              boolean needRotate) {
        // Every variant built here uses the no-title loading style and the dialog_loading layout.
        AppCompatDialog dialog = new AppCompatDialog(context, R.style.LoadingDialog_NoTitle);
        View contentView = View.inflate(context, R.layout.dialog_loading, null);
        ImageView img_View = (ImageView) contentView.findViewById(R.id.icon_img);
        ProgressBar progressBar = (ProgressBar) contentView.findViewById(R.id.progress);
        TextView textView_1 = (TextView) contentView.findViewById(R.id.primary_text);
        TextView textView_2 = (TextView) contentView.findViewById(R.id.secondary_text);
        TextView textView_3 = (TextView) contentView.findViewById(R.id.accent_text);

        // needRotate false hides the spinner, so message dialogs show only their icon and text.
        if (!needRotate) {
            progressBar.setVisibility(View.GONE);
        }
        if (img_id == 0) {
            img_View.setVisibility(View.GONE);
        } else {
            img_View.setImageResource(img_id);
        }
        if (TextUtils.isEmpty(text1)) {
            textView_1.setVisibility(View.GONE);
        } else {
            textView_1.setText(text1);
        }
        if (TextUtils.isEmpty(text2)) {
            textView_2.setVisibility(View.GONE);
        } else {
            textView_2.setText(text2);
        }
        if (TextUtils.isEmpty(text3)) {
            textView_3.setVisibility(View.GONE);
        } else {
            textView_3.setText(text3);
        }

        dialog.setContentView(contentView);
        // Only touches outside the dialog are controlled here; the back key still follows the
        // dialog's own cancelable setting.
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }

    public static void show(Dialog dialog) {
        display(dialog, true);
    }

    public static void dismiss(Dialog dialog) {
        display(dialog, false);
    }

    /**
     * A null dialog is skipped. Any exception from show or dismiss, such as one raised when the
     * hosting window is gone, is ignored.
     */
    public static void display(Dialog dialog, boolean isDisplay) {
        if (dialog == null) {
            return;
        }
        try {
            if (isDisplay) {
                dialog.show();
            } else {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }
}
