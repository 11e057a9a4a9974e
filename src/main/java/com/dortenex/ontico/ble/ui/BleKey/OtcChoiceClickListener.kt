/*
 * Reacts to any button of its dialog after an OTC random upload. A retCode of 0 fetches the OTC
 * code for the key and lock on the shared executor; any other code shows the error text.
 */
package com.dortenex.ontico.ble.ui.BleKey

import android.content.DialogInterface

import com.belberen.blelibrary.blelock.BleKey
import com.belberen.blelibrary.blelock.BleLock
import com.dortenex.ontico.ble.application.DongwuApplication

class OtcChoiceClickListener(private val bleKeyActivity: BleKeyActivity,
                                  private val retCode: Int,
                                  private val errorMsg: String,
                                  private val bleKey: BleKey,
                                  private val bleLock: BleLock) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        bleKeyActivity.showDialog(false, null)
        if (retCode == 0 ) {
            DongwuApplication.getExecutorService().execute {
                bleKeyActivity.mPresenter?.getOTCCodeFromServer(bleKey, bleLock.lockNo, bleLock.lockRandom)
            }
        } else {
            // For example, retCode 3 with errorMsg "timeout" shows "upload otc random failed
            // timeout".
            bleKeyActivity.showTips("upload otc random failed $errorMsg")
        }

    }

}
