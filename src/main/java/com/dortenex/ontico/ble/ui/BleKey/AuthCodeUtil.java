package com.dortenex.ontico.ble.ui.BleKey;

import com.belberen.blelibrary.blelock.BleKey;
import com.belberen.networklibrary.util.ICallbackListener;
import com.dortenex.ontico.ble.application.DongwuApplication;
import com.dortenex.ontico.ble.ctrl.ServerCtrl;

import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;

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
        final String[] code = {""};
        final CountDownLatch done = new CountDownLatch(1);
        final BleKey key = KeyOTC.connectedKey();
        DongwuApplication.getExecutorService().execute(new Runnable()
        {
            @Override
            public void run()
            {
                ServerCtrl.getInstance().ApplyAuthCloseCode(key == null ? "" : key.getEkeyID(),
                        key == null ? "" : String.valueOf(key.getLockID()), lockRandom, new ICallbackListener<String>()
                {
                    @Override
                    public void onRespSuccess(String data)
                    {
                        try
                        {
                            code[0] = new JSONObject(data).optString("AuthCloseCode");
                        }
                        catch (Exception e)
                        {
                        }
                        done.countDown();
                    }

                    @Override
                    public void onRespFailed(String error)
                    {
                        done.countDown();
                    }
                });
            }
        });
        try
        {
            done.await();
        }
        catch (InterruptedException e)
        {
        }
        return code[0];
    }
}
