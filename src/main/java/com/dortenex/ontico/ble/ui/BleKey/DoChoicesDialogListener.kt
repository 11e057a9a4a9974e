/*
 * Takes the text typed into an InputAlertDialog; non-empty input shows a progress dialog, runs the
 * presenter's ApplyPreisueOTC on the shared executor and hides the keyboard, while empty input
 * only shows a toast.
 */
package com.dortenex.ontico.ble.ui.BleKey

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.belberen.blelibrary.blelock.BleKey
import com.dortenex.ontico.ble.application.DongwuApplication
import com.dortenex.ontico.ble.util.WorldToast
import com.dortenex.ontico.ble.view.InputAlertDialog

import kotlin.jvm.internal.Ref

class DoChoicesDialogListener(private val bleKeyActivity: BleKeyActivity, private val data: Ref.ObjectRef<BleKey>):InputAlertDialog.OnEditInputFinishedListener{
    override fun editInputFinished(id: String, editText: EditText) {

        if(id.isNotEmpty()){
            bleKeyActivity.showTips("Apply Preisue OTC $id")
            bleKeyActivity.showDialog(true, "Apply Preisue OTC")
            // data.element is read when the task runs on the worker thread, so it uses whatever
            // key the Ref holds at that moment.
            DongwuApplication.getExecutorService().execute { bleKeyActivity.mPresenter?.ApplyPreisueOTC(data.element, id) }
            (bleKeyActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(editText.windowToken, 0)
        }else{
            WorldToast.getInstance().showToast("The id you input is null!")
        }

    }
}
