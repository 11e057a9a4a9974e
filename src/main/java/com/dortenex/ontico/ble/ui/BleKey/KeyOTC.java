package com.dortenex.ontico.ble.ui.BleKey;

import com.belberen.blelibrary.blelock.BleKey;
import com.belberen.blelibrary.blelock.BleKeyMgr;
import com.belberen.networklibrary.util.ICallbackListener;
import com.dortenex.ontico.ble.application.DongwuApplication;
import com.dortenex.ontico.ble.ctrl.ServerCtrl;

import java.util.concurrent.CountDownLatch;

/**
 * One time code of a lock from the cloud (ApplyOTC), asked for the key that is connected now, with
 * the factor the lock gave as the random. The calling thread waits for the answer, while the
 * request itself runs on the application executor.
 */
public class KeyOTC
{
    /**
     * Returns the reply data as JSON text (BleKey.sendOTC reads its "OTCCode"), or "" when the
     * cloud refuses or does not answer.
     */
    public static String getOTC(final String lockNo, final String factor)
    {
        final BleKey key = connectedKey();
        return ask(listener -> ServerCtrl.getInstance().ApplyOTC(key == null ? "" : key.getEkeyID(), lockNo, factor, listener));
    }

    /**
     * A request to the cloud, handed the listener that takes its answer.
     */
    interface CloudRequest
    {
        void send(ICallbackListener<String> listener);
    }

    /**
     * Sends the request on the application executor and waits for the answer: the reply data, or
     * "" when the cloud refuses or does not answer.
     */
    static String ask(final CloudRequest request)
    {
        final String[] reply = {""};
        final CountDownLatch done = new CountDownLatch(1);
        DongwuApplication.getExecutorService().execute(() -> request.send(new ICallbackListener<String>()
        {
            @Override
            public void onRespSuccess(String data)
            {
                reply[0] = data;
                done.countDown();
            }

            @Override
            public void onRespFailed(String error)
            {
                done.countDown();
            }
        }));
        try
        {
            done.await();
        }
        catch (InterruptedException e)
        {
        }
        return reply[0];
    }

    /**
     * The first key of the scan list that is connected, or null.
     */
    static BleKey connectedKey()
    {
        for (BleKey key : BleKeyMgr.getInstance().EKeyList())
        {
            if (key.getConnected())
                return key;
        }
        return null;
    }
}
