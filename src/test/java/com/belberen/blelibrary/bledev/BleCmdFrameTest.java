/*
 * Checks the command frames built by three device controllers by echoing each frame back through
 * the receiving package of the same device type. EchoClient joins the 20-byte chunks that the
 * request package splits itself into and cuts the result to the length its first two bytes
 * declare. It can flip one bit of the last byte, then hands the frame to readBack, which parses it
 * chunk by chunk. The tests compare the command code, device address and payload, and check that a
 * corrupted, empty or truncated frame is refused. The last test pins down helper conversions that
 * the frames use.
 */
package com.belberen.blelibrary.bledev;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belberen.blelibrary.bleb266.BleLockB266Ctrl;
import com.belberen.blelibrary.blelock.BleKeyV1Ctrl;
import com.belberen.blelibrary.blew266.BleLockW266Ctrl;
import com.belberen.blelibrary.cryption.SXLTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

/** Command frames (protocols.md section 3) built by the Ctrl classes and read back by the packages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the libraries need no app
public class BleCmdFrameTest {

    private static BleBroadcast advert(int kind) {
        return new BleBroadcast("dev", "AA:BB:CC:DD:EE:01", -50, BleTestDevices.record(kind));
    }

    /** Feeds a frame in 20-byte notifications to a new package of the device's type; null if refused. */
    private static IDevCmdPackage readBack(BleBroadcast adv, byte[] frame) {
        // A fresh package is made for each call, so no state carries over from an earlier frame.
        // Only the return value for the last chunk decides success.
        IDevCmdPackage rx = adv.getDevBleType().NewCmdPackage();
        boolean done = false;
        for (int i = 0; i < frame.length; i += 20) {
            done = rx.WriteBytes(Arrays.copyOfRange(frame, i, Math.min(i + 20, frame.length)));
        }
        return done ? rx : null;
    }

    /** The device end: takes the written 20-byte chunks, strips the padding by DataLen and answers with that frame. */
    private static class EchoClient extends BleClient {
        byte[] frame;
        boolean corrupt;

        EchoClient(int kind) {
            super(advert(kind));
        }

        @Override
        public IDevCmdPackage SendCmdPackage(IDevCmdPackage pkg, int timeout) {
            ByteArrayOutputStream wire = new ByteArrayOutputStream();
            List<byte[]> chunks = pkg.subPack();
            for (byte[] c : chunks) {
                assertEquals(20, c.length);
                wire.write(c, 0, c.length);
            }
            byte[] all = wire.toByteArray();
            // The first two bytes give the length, low byte first, and the two length bytes are
            // added back. For example, a 32 in byte 0 keeps 34 bytes, which is the length the B266
            // test expects.
            frame = Arrays.copyOf(all, (all[0] & 0xff) + (all[1] & 0xff) * 256 + 2);
            // Flipping the low bit of the last byte must make the receiving package refuse the
            // frame; the refusal test relies on this.
            if (corrupt) frame[frame.length - 1] ^= 1;
            return readBack(getBleBrocast(), frame);
        }
    }

    @Test
    public void b266SetLockIdFrame() throws Exception {
        EchoClient client = new EchoClient(0x63);
        IDevCmdPackage rx = BleLockB266Ctrl.getInstance().doSetLockID(87654321L, client);
        assertNotNull(rx);
        assertEquals(34, client.frame.length);
        assertEquals(0x60, rx.getCMD());
        // Expected to be the advertised device's id, not the 87654321 passed to doSetLockID.
        assertEquals(12345678L, rx.getDDevAddr());
        assertArrayEquals(new byte[]{(byte) 0xB1, 0x7F, 0x39, 0x05}, rx.getData());
    }

    @Test
    public void w266SetTimeFrame() throws Exception {
        EchoClient client = new EchoClient(0x61);
        IDevCmdPackage rx = BleLockW266Ctrl.getInstance().setTime(24, 5, 13, 9, 30, 0, client);
        assertNotNull(rx);
        assertEquals(0x67, rx.getCMD());
        assertEquals(12345678L, rx.getDDevAddr());
        assertArrayEquals(new byte[]{24, 5, 13, 9, 30, 0}, rx.getData());
    }

    @Test
    public void v1KeyRandomFrame() throws Exception {
        EchoClient client = new EchoClient(0xB1);
        IDevCmdPackage rx = BleKeyV1Ctrl.getInstance().getKeyRandom(client);
        assertNotNull(rx);
        assertEquals(22, rx.getCMD());
        assertEquals(12345678L, rx.getDDevAddr());
        assertArrayEquals(new byte[]{0, 0}, rx.getData());
    }

    @Test
    public void badSignOrEmptyPayloadRefused() throws Exception {
        EchoClient client = new EchoClient(0x63);
        client.corrupt = true;
        assertNull(BleLockB266Ctrl.getInstance().doSetLockID(87654321L, client));
        for (int kind : new int[]{0x63, 0x61, 0xB1}) {
            BleBroadcast adv = advert(kind);
            byte[] empty = new byte[30];
            // A 30-byte frame whose length field says 28 and whose remaining bytes are all zero
            // must be refused for each of the three device types.
            empty[0] = 28;
            assertNull(readBack(adv, empty));
            // Only the first 20 bytes of the last captured frame are fed in. The package never
            // completes, so readBack must return null.
            assertNull(readBack(adv, Arrays.copyOf(client.frame, 20)));
        }
    }

    @Test
    public void conversionsTheFramesRelyOn() {
        // KeyParam: lockAuth 128 + hummer 2 + 1; BleKeyV1Ctrl reads lockAuth at char 0, hummer at char 6.
        assertEquals("10000011", SXLTools.byteToBit((byte) 131));
        long random = SXLTools.getRandomLong(8);
        // The random value must be eight digits, none of them zero.
        assertTrue(String.valueOf(random).matches("[1-9]{8}"));
        byte[] image = new byte[64 + 4096];
        image[4159] = 7;
        List<byte[]> packs = SXLTools.subPackForUpgrade(image);
        // The 4160 bytes split into eight packs of 512 and a final pack of 64. The 7 at index 4159
        // therefore lands at index 63 of the ninth pack.
        assertEquals(9, packs.size());
        assertEquals(512, packs.get(0).length);
        assertEquals(64, packs.get(8).length);
        assertEquals(7, packs.get(8)[63]);
    }
}
