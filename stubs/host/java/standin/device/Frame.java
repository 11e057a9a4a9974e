// Stand-in for a Bluetooth lock or key: the command frame these devices speak (protocols.md section 3).
package standin.device;

import java.util.Arrays;
import java.util.Random;

/**
 * One command frame: DataLen(2) SID CMD RetCode(2) DDevType DDevSubType DDevAddr(4) SDevType
 * SDevSubType SDevAddr(4) Random(4) CallSEQ(4) SignCode(4), then the payload; numbers little-endian,
 * SignCode = APHash(DDevAddr | SDevAddr | payload | Random | CallSEQ).
 */
public class Frame {
    private static final Random RANDOM = new Random();

    public int sid = 0xFF, cmd, ret;
    public int dType, dSub, sType, sSub;
    public long dAddr, sAddr, random, seq, sign;
    public byte[] payload = new byte[0];
    public boolean badSign;             // a faulty device: SignCode off by one

    /** Reads one whole frame (DataLen + 2 bytes, padding already cut off); null when shorter than a header. */
    public static Frame parse(byte[] b) {
        if (b.length < 30) return null;
        Frame f = new Frame();
        f.sid = b[2] & 0xff;
        f.cmd = b[3] & 0xff;
        f.ret = (int) le(b, 4, 2);
        f.dType = b[6] & 0xff;
        f.dSub = b[7] & 0xff;
        f.dAddr = le(b, 8, 4);
        f.sType = b[12] & 0xff;
        f.sSub = b[13] & 0xff;
        f.sAddr = le(b, 14, 4);
        f.random = le(b, 18, 4);
        f.seq = le(b, 22, 4);
        f.sign = le(b, 26, 4);
        f.payload = Arrays.copyOfRange(b, 30, b.length);
        return f;
    }

    /** The answer of a device with address devAddr to request req: same SID, CMD and CallSEQ, addresses swapped. */
    /** A frame the device pushes by itself (RetCode 0) to the app at appAddr. */
    public static Frame push(int cmd, byte[] payload, long devAddr, long appAddr) {
        Frame f = new Frame();
        f.cmd = cmd;
        f.dType = 2;                                // the app
        f.dAddr = appAddr;
        f.sType = 3;
        f.sAddr = devAddr;
        f.payload = payload;
        return f;
    }

    public static Frame reply(Frame req, int ret, byte[] payload, long devAddr) {
        Frame f = new Frame();
        f.sid = req.sid;
        f.cmd = req.cmd;
        f.ret = ret;
        f.dType = req.sType;
        f.dSub = req.sSub;
        f.dAddr = req.sAddr;
        f.sType = req.dType;
        f.sSub = req.dSub;
        f.sAddr = devAddr;
        f.seq = req.seq;
        f.payload = payload;
        return f;
    }

    /** The frame's bytes with a fresh 8-digit Random and its SignCode. */
    public byte[] toBytes() {
        if (random == 0) random = digits(8);
        sign = apHash(signData()) ^ (badSign ? 1 : 0);
        byte[] b = new byte[30 + payload.length];
        put(b, 0, 28 + payload.length, 2);
        b[2] = (byte) sid;
        b[3] = (byte) cmd;
        put(b, 4, ret, 2);
        b[6] = (byte) dType;
        b[7] = (byte) dSub;
        put(b, 8, dAddr, 4);
        b[12] = (byte) sType;
        b[13] = (byte) sSub;
        put(b, 14, sAddr, 4);
        put(b, 18, random, 4);
        put(b, 22, seq, 4);
        put(b, 26, sign, 4);
        System.arraycopy(payload, 0, b, 30, payload.length);
        return b;
    }

    /** Whether SignCode matches the frame's own fields. */
    public boolean signOk() {
        return sign == apHash(signData());
    }

    private byte[] signData() {
        byte[] b = new byte[16 + payload.length];
        put(b, 0, dAddr, 4);
        put(b, 4, sAddr, 4);
        System.arraycopy(payload, 0, b, 8, payload.length);
        put(b, 8 + payload.length, random, 4);
        put(b, 12 + payload.length, seq, 4);
        return b;
    }

    public static long apHash(byte[] b) {
        long h = 0;
        for (int i = 0; i < b.length; i++) {
            int c = b[i] & 0xff;
            if ((i & 1) == 0) h ^= (h << 7) ^ c ^ (h >>> 3);
            else h ^= ~((h << 11) ^ c ^ (h >>> 5));
            h &= 0xffffffffL;
        }
        return h;
    }

    /** n random decimal digits 1-9 as a number, as the devices make their randoms. */
    public static long digits(int n) {
        long v = 0;
        for (int i = 0; i < n; i++) v = v * 10 + 1 + RANDOM.nextInt(9);
        return v;
    }

    public static long le(byte[] b, int off, int n) {
        long v = 0;
        for (int i = n - 1; i >= 0; i--) v = (v << 8) | (b[off + i] & 0xff);
        return v;
    }

    public static void put(byte[] b, int off, long v, int n) {
        for (int i = 0; i < n; i++) b[off + i] = (byte) (v >> (8 * i));
    }
}
