package com.dortenex.ontico.ble.ui.BleKey;

import com.belberen.blelibrary.blelock.BleKey;
import com.dortenex.ontico.ble.ctrl.ServerCtrl;

import org.json.JSONObject;

/**
 * Auth close code from the cloud (ApplyAuthCloseCode) for the random a lock sent, asked for the
 * key that is connected now and the lock it reports. The calling thread waits for the answer,
 * while the request itself runs on the application executor.
 */
public class AuthCodeUtil
{
    /**
     * Returns the reply's "AuthCloseCode", or "" when the cloud refuses or does not answer.
     */
    public static String getAuthCodefromServer(final String lockRandom)
    {
        final BleKey key = KeyOTC.connectedKey();
        String data = KeyOTC.ask(listener -> ServerCtrl.getInstance().ApplyAuthCloseCode(key == null ? "" : key.getEkeyID(),
                key == null ? "" : String.valueOf(key.getLockID()), lockRandom, listener));
        try
        {
            return new JSONObject(data).optString("AuthCloseCode");
        }
        catch (Exception e)
        {
            return "";
        }
    }
}
