/*
 * Reacts to any button of its dialog by hiding BleKeyActivity's dialog, then, on the shared
 * executor, reading the lock's random value and asking the presenter for a close code for the
 * current key.
 */
package com.dortenex.ontico.ble.ui.BleKey

import android.content.DialogInterface

import com.belberen.blelibrary.blelock.BleLock
import com.dortenex.ontico.ble.application.DongwuApplication

class AuthChoiceClickListener(private val bleKeyActivity: BleKeyActivity, private val bleLock: BleLock)
    : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        bleKeyActivity.showDialog(false, null)
        DongwuApplication.getExecutorService().execute {
            val lockRandom = bleLock.lockRandom
            // Nothing is requested when mPresenter is null.
            bleKeyActivity.mPresenter?.getAuthCloseCode(bleKeyActivity.mCurrBleKey, bleLock.lockNo, lockRandom)
        }
    }

}
