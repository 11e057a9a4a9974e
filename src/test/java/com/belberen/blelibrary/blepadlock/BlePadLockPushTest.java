/*
 * Drives the padlock manager with pushes from a padlock link and checks what reaches the handler
 * the caller registered. PadLockLink is a client whose broadcast reports the padlock device type.
 * It always reports itself connected, queues each package it is asked to post, and its push method
 * builds a signed frame and feeds it in pieces to the client's own arrival handler. The test first
 * announces the link through BleTestDevices.sight. It then sends three pushes, and after each one
 * reads the next handler call and the acknowledgements the manager posted back.
 */
package com.belberen.blelibrary.blepadlock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.belberen.blelibrary.bledev.BleBroadcast;
import com.belberen.blelibrary.bledev.BleClient;
import com.belberen.blelibrary.bledev.BleDevType;
import com.belberen.blelibrary.bledev.BleTestDevices;
import com.belberen.blelibrary.bledev.IDevCmdPackage;
import com.belberen.blelibrary.cryption.Hash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The padlock's pushes 0x71, 0x72 and 0x51 (protocols.md section 6) reach a caller's BlePadLockEventHandler. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the libraries need no app
public class BlePadLockPushTest {

    private static final String MAC = "AA:BB:CC:DD:EE:51";
    /**
     * Each handler call is stored as lock and event. The test reads it with a five-second timeout
     * rather than assuming the call has already happened.
     */
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    /**
     * Holds the packages the manager asked the link to send, in order; assertAcked reads them.
     */
    private final BlockingQueue<IDevCmdPackage> posted = new LinkedBlockingQueue<>();

    /** The link to a padlock with id 12345678; no advert kind names the padlock, so its broadcast gives the type. */
    private class PadLockLink extends BleClient {
        PadLockLink() {
            super(new BleBroadcast("padlock", MAC, -50, BleTestDevices.record(0x63)) {
                @Override
                public BleDevType getDevBleType() {
                    return BleTypeKeyPadLock.getInstance();
                }
            });
        }

        @Override
        public boolean getIsConnected() {
            return true;
        }

        @Override
        public void PostCmdPackage(IDevCmdPackage pkg) {
            posted.add(pkg);
        }

        /** The padlock's push: header LE, APHash sign, in 20-byte notifications. */
        void push(int cmd, byte[] payload) {
            // Fixed random, call sequence and lock address make the frame and its hash identical
            // on every run.
            int random = 24681357, callSeq = 7, lockAddr = 12345678;
            // These are the bytes that get signed: four zero bytes, the lock address, the payload,
            // then the random and the call sequence, all little-endian. Their APHash goes into the
            // header.
            ByteBuffer signed = ByteBuffer.allocate(16 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
            signed.putInt(0).putInt(lockAddr).put(payload).putInt(random).putInt(callSeq);
            // A 30-byte header precedes the payload. Its leading short is the frame length minus
            // those two bytes, so an 8-byte payload gives 36 in a 38-byte frame.
            ByteBuffer f = ByteBuffer.allocate(30 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
            f.putShort((short) (28 + payload.length)).put((byte) 0xFF).put((byte) cmd).putShort((short) 0)
                    .put((byte) 2).put((byte) 0).putInt(0).put((byte) 3).put((byte) 0).putInt(lockAddr)
                    .putInt(random).putInt(callSeq).putInt((int) Hash.APHash(signed.array())).put(payload);
            byte[] frame = f.array();
            // The frame arrives in pieces of at most 20 bytes, so the receiving side has to
            // reassemble it.
            for (int i = 0; i < frame.length; i += 20) {
                handleArriveData(Arrays.copyOfRange(frame, i, Math.min(i + 20, frame.length)));
            }
        }
    }

    private Object next(int eventCode) throws InterruptedException {
        Object[] got = events.poll(5, TimeUnit.SECONDS);
        assertNotNull("no event " + eventCode, got);
        // got[0] is the lock and got[1] is the event, as the test's handler stored them.
        BlePadLockEvent e = (BlePadLockEvent) got[1];
        assertEquals(eventCode, e.getEventCode());
        assertEquals(0, e.getRetCode());
        assertEquals(MAC, ((BlePadLock) got[0]).getMacAddress());
        return e.getEventPara();
    }

    /** Every push is answered with the same CMD, payload 00 00, to the padlock's id. */
    private void assertAcked(int cmd) {
        // poll does not wait, so the ack must already be posted by the time the matching event has
        // been read.
        IDevCmdPackage ack = posted.poll();
        assertNotNull("no ack for " + cmd, ack);
        assertEquals((byte) cmd, ack.getCMD());
        assertEquals(12345678L, ack.getDDevAddr());
        assertArrayEquals(new byte[2], ack.getData());
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Test
    public void pushesReachTheCallersHandler() throws Exception {
        BlePadLockMgr.getInstance().setEventHandler(RuntimeEnvironment.getApplication(),
                (lock, event) -> events.add(new Object[]{lock, event}));
        PadLockLink link = new PadLockLink();
        BleTestDevices.sight(link);
        // Sighting the link must raise the new-device event and register the key under the link's
        // MAC with the advertised id.
        next(BlePadLockEventHandler.NEW_BLE_SCANED);
        assertEquals("12345678", BlePadLockMgr.getInstance().getKeyByMac(MAC).getEkeyID());

        // 0x71 OTC request: lock no, random
        link.push(0x71, le(8).putInt(87654321).putInt(13572468).array());
        BleLock otc = (BleLock) next(BlePadLockEventHandler.BLE_APPLY_OTC);
        assertEquals("87654321", otc.getLockNo());
        assertEquals("13572468", otc.getLockRandom());
        assertAcked(0x71);

        // 0x72 update the dynamic code: lock no
        link.push(0x72, le(4).putInt(87654321).array());
        assertEquals("87654321", next(BlePadLockEventHandler.BLE_UP_UPDATECODE));
        assertAcked(0x72);

        // 0x51 log: lock id, ekey id, mode bits, log type, year (2), M D h m s, code, pre seq
        link.push(0x51, le(22).putInt(87654321).putInt(11112222).put((byte) 0x02).put((byte) 5)
                .putShort((short) 2024).put(new byte[]{5, 13, 9, 30, 7}).putInt(4321).put((byte) 0x0A).array());
        LockLog log = (LockLog) next(BlePadLockEventHandler.BLE_LOCK_LOG);
        assertEquals("87654321", log.getLockID());
        assertEquals("12345678", log.getEKeyID()); // the link's ekey id replaces the pushed one
        assertEquals("3", log.getLockMode());
        assertEquals("5", log.getLogType());
        assertEquals("20240513093007", log.getLogTime());
        assertEquals("4321", log.getCode());
        assertEquals("0A", log.getPreSeq());
        assertAcked(0x51);
        assertAcked(0x51); // the upload-log response
    }
}
