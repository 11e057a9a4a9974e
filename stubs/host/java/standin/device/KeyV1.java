// Stand-in for a Bluetooth key: the V1 BLE key (advert 0xB1) with the padlock it is linked to (protocols.md sections 1, 3, 6).
package standin.device;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import standin.cloud.CloudServer;

/**
 * A V1 key and its lock. The key's session key is the one the cloud issues for its advertised
 * random (CloudServer.derive(16, "TmpCommKey", id, random)); with it the key checks the SHA-1 tails
 * and decrypts what the app sends. The lock takes its OTC key from 0x12 (init / recovery) and opens
 * for the OTC the cloud computes from that key and the random the key pushed (0x52), or for the
 * pre-issued OTC of the factor set by 0x13. What the app sets is kept: init state, comm key, time,
 * key mode and timeout, offline mode and passwords, factor; the lock's events become logs (0x3A / 0x51).
 */
public class KeyV1 extends BleStandIn {
    private static final byte[] OK = {0};
    private static final HexFormat HEX = HexFormat.of().withUpperCase();

    /** The lock the key is linked to. */
    public static class Lock {
        public final long id;
        public volatile int init, mode = 1, type = 1, status = 2, fixDeg, sensor;
        public volatile long random, closeCode;
        public volatile String otcKey, preFactor;
        Lock(long id) {
            this.id = id;
        }
    }

    public final long id;
    public final Lock lock;                     // null: no lock linked
    public volatile int init;                   // 2 = initialised
    public volatile int voltage;                // twentieths of a volt
    public volatile long random;                // advertised; the session key follows from it
    public volatile String commKey, clock;
    public volatile int keyMode = 1, timeOver = 10, offline;
    public final long[] offlinePwds = new long[8];
    public final List<byte[]> logs = new ArrayList<>();
    private byte[] session;
    private long authRandom;
    public volatile byte[] padlockImage;        // the pages of a padlock upgrade (0x1D, then 0x1E)
    private long appAddr;

    KeyV1(long id, Map<String, String> opts, String mac) {
        super(mac, "KEY-" + String.format("%08d", id));
        this.id = id;
        init = Integer.parseInt(opts.getOrDefault("init", "0"));
        voltage = Integer.parseInt(opts.getOrDefault("voltage", "74"));
        if (init == 2) commKey = CloudServer.derive(16, "CommKey_EKey", id);
        random = Frame.digits(8);
        lock = opts.containsKey("lock") ? new Lock(Long.parseLong(opts.get("lock"))) : null;
        if (lock != null && opts.containsKey("lockinit")) {      // a lock set up before: the key the cloud issues first
            lock.init = Integer.parseInt(opts.get("lockinit"));
            lock.otcKey = CloudServer.derive(16, "OTCKey", lock.id, 1);
        }
        advertChanged();
    }

    @Override
    protected byte[] advertPayload() {
        byte[] p = new byte[30];
        p[0] = (byte) 0xB1;
        p[1] = 1;
        Frame.put(p, 3, id, 4);
        p[11] = (byte) init;
        Frame.put(p, 12, random, 4);
        long l = lock == null ? 0 : lock.id;
        for (int i = 0; i < 4; i++) p[16 + i] = (byte) (l >> (24 - 8 * i));    // read big-endian
        p[20] = (byte) voltage;
        p[21] = (byte) (lock == null ? 0 : lock.type);
        return p;
    }

    @Override
    protected void onFrame(Frame f) {
        byte[] p = f.payload;
        appAddr = f.sAddr;
        switch (f.cmd) {
            case 0x17:                              // set time: y(2) M D h m s | SHA1(7 + session)
                session = unhex(CloudServer.derive(16, "TmpCommKey", id, random));
                if (!signed(p, 7)) {
                    reply(f, 4, OK);                // sign check failed
                    break;
                }
                clock = String.format("%04d%02d%02d%02d%02d%02d", be(p, 0, 2), p[2], p[3], p[4], p[5], p[6]);
                reply(f, 0, info());
                break;
            case 0x39:
                reply(f, 0, info());
                break;
            case 0x11: {                            // init / recovery: CommKey_EKey(16) | KCV(16)
                String ck = HEX.formatHex(part(p, 0, 16));
                boolean ok = p.length >= 32 && CloudServer.kcv(ck, 16).equals(HEX.formatHex(part(p, 16, 32)));
                if (ok) {
                    commKey = ck;
                    init = 2;
                    advertChanged();
                }
                reply(f, ok ? 0 : 1, OK);
                break;
            }
            case 0x31: {                            // linked lock: id, init, mode, version, status, CLT
                if (lock == null) {
                    reply(f, 1, OK);
                    break;
                }
                byte[] b = new byte[12];
                Frame.put(b, 0, lock.id, 4);
                b[4] = (byte) lock.init;
                b[5] = (byte) modeByte();
                b[6] = 0;
                b[7] = 1;
                b[8] = 2;
                b[9] = 1;
                b[10] = (byte) lock.status;
                reply(f, 0, b);
                break;
            }
            case 0x12: {                            // init / recovery of the lock: id(4, BE) OTCKey OTCKCV mode code | SHA1(101 + session)
                boolean ok = lock != null && signed(p, 101) && be(p, 0, 4) == lock.id
                        && CloudServer.kcv(HEX.formatHex(part(p, 4, 20)), 16).equals(HEX.formatHex(part(p, 20, 36)));
                if (ok) {
                    lock.otcKey = HEX.formatHex(part(p, 4, 20));
                    lock.mode = p[36] & 0xff;
                    lock.init = 1;
                }
                reply(f, ok ? 0 : 1, OK);
                break;
            }
            case 0x32: {                            // start unlock: the lock then asks for an OTC (0x52)
                byte[] b = new byte[5];
                if (lock != null) {
                    Frame.put(b, 0, lock.id, 4);
                    b[4] = 1;
                }
                reply(f, 0, b);
                if (lock != null) askOtc(800);
                break;
            }
            case 0x33:                              // OTC: lock id, OTC (LE)
                opened(f, lock != null && lock.otcKey != null && Frame.le(p, 0, 4) == lock.id
                        && CloudServer.code8(lock.otcKey, lock.random).equals(String.format("%08d", Frame.le(p, 4, 4))), 5);
                break;
            case 0x34:                              // pre-issued OTC (LE)
                opened(f, lock != null && lock.otcKey != null && lock.preFactor != null
                        && CloudServer.code8(lock.otcKey, lock.preFactor).equals(String.format("%08d", Frame.le(p, 0, 4))), 7);
                break;
            case 0x13:                              // pre-issue factor
                if (lock != null) lock.preFactor = HEX.formatHex(p);
                reply(f, lock == null ? 1 : 0, OK);
                break;
            case 0x15: {                            // offline mode: F | O(16) | SHA1(17 + session)
                boolean ok = signed(p, 17);
                if (ok) offline = p[0];
                reply(f, ok ? 0 : 1, OK);
                break;
            }
            case 0x36: {                            // offline password, AES with the session key; lock id LE first
                byte[] d = session == null || p.length % 16 != 0 ? null : aes(p, session, Cipher.DECRYPT_MODE);
                long l = d == null ? 0 : Frame.le(d, 0, 4);
                int free = slot(0);
                boolean ok = l != 0 && (slot(l) >= 0 || free >= 0);
                if (ok && slot(l) < 0) offlinePwds[free] = l;
                reply(f, ok ? 0 : 1, OK);
                break;
            }
            case 0x37: {                            // delete offline password: lock id LE, YR, AES(YR padded 1,2,3..)
                byte[] yr = Arrays.copyOf(part(p, 4, 8), 16);
                for (int i = 4; i < 16; i++) yr[i] = (byte) (i - 3);
                int s = slot(Frame.le(p, 0, 4));
                boolean ok = session != null && p.length >= 24 && s >= 0 && Arrays.equals(aes(yr, session, Cipher.ENCRYPT_MODE), part(p, 8, 24));
                if (ok) offlinePwds[s] = 0;
                reply(f, ok ? 0 : 1, OK);
                break;
            }
            case 0x38: {                            // all offline passwords: 8 lock ids LE
                byte[] b = new byte[32];
                for (int i = 0; i < 8; i++) Frame.put(b, 4 * i, offlinePwds[i], 4);
                reply(f, 0, b);
                break;
            }
            case 0x16: {                            // a new random; the next session's key follows from it
                random = Frame.digits(8);
                byte[] b = new byte[4];
                Frame.put(b, 0, random, 4);
                reply(f, 0, b);
                advertChanged();
                break;
            }
            case 0x3C:                              // version: firmware 1.2 0.1, boot 1.0 0.0
                reply(f, 0, new byte[] {2, 1, 1, 0, 0, 1, 0, 0});
                break;
            case 0x35: {                            // key mode, BLE timeout | SHA1(2 + session)
                boolean ok = signed(p, 2);
                if (ok) {
                    keyMode = p[0] & 0xff;
                    timeOver = p[1] & 0xff;
                }
                reply(f, ok ? 0 : 1, OK);
                break;
            }
            case 0x3A: {                            // the logs it holds: their count, then each as 0x51
                List<byte[]> held;
                synchronized (logs) {
                    held = new ArrayList<>(logs);
                    logs.clear();
                }
                reply(f, 0, new byte[] {(byte) held.size()});
                for (int i = 0; i < held.size(); i++) push(0x51, held.get(i), 800 + 400 * i);
                break;
            }
            case 0x18: {                            // auth lock: 16 zero bytes; or the approval "AUTH:&random&code"
                String[] a = new String(p, StandardCharsets.US_ASCII).split("&");
                boolean zero = Arrays.equals(p, new byte[p.length]);
                boolean ok = lock != null && (zero || a.length == 3 && a[0].equals("AUTH:") && lock.otcKey != null
                        && a[1].equals(String.valueOf(authRandom)) && a[2].equals(CloudServer.derive(16, "AuthCloseCode", lock.otcKey, a[1])));
                reply(f, ok ? 0 : 1, OK);
                if (ok && !zero) later(500, () -> event(9));           // closed on approval
                break;
            }
            case 0x1D:                              // padlock upgrade start: key parts, pages, file checksum
                padlockImage = new byte[256 * (int) Frame.le(p, 32, 2)];
                reply(f, 0, OK);
                break;
            case 0x1E: {                            // a padlock upgrade page: page(2) data(256) checksum(4)
                int page = (int) Frame.le(p, 0, 2);
                boolean ok = padlockImage != null && p.length >= 258 && 256 * page < padlockImage.length;
                if (ok) System.arraycopy(p, 2, padlockImage, 256 * page, 256);
                reply(f, ok ? 0 : 1, OK);
                break;
            }
            case 0x51:
            case 0x52:
            case 0x53:
                break;                              // the app's empty reply to a push
            default:
                reply(f, 1, OK);
        }
    }

    /** The key in range with that id, or null. */
    public static KeyV1 find(String id) {
        for (BleStandIn d : Devices.all()) {
            if (d instanceof KeyV1 && String.valueOf(((KeyV1) d).id).equals(id.replaceFirst("^0+(?=.)", ""))) return (KeyV1) d;
        }
        return null;
    }

    /** Host command "push ID 52|53 [status=N]|51 [status=N]": the key, used on its lock, pushes that. */
    public static String command(String args) {
        String[] w = args.trim().split("\\s+");
        KeyV1 k = find(w[0]);
        int status = w.length > 2 && w[2].startsWith("status=") ? Integer.parseInt(w[2].substring(7)) : 9;
        if (k == null || k.lock == null || w.length < 2) return k == null ? "no key " + w[0] : "key " + w[0] + " has no lock";
        if (w[1].equals("52")) k.later(0, () -> k.askOtc(0));
        else if (w[1].equals("53")) k.later(0, () -> k.event(status));
        else if (w[1].equals("51")) k.later(0, () -> k.push(0x51, k.log(status), 0));
        else return "usage: push ID 52|53 [status=N]|51 [status=N]";
        return "key " + k.name + " pushes 0x" + w[1];
    }

    /** 0x33 / 0x34: the lock opens (status and log), and shuts again a little later. */
    private void opened(Frame f, boolean ok, int status) {
        reply(f, ok ? 0 : 1, OK);
        if (!ok) return;
        later(500, () -> event(status));
        later(1500, () -> event(9));
    }

    /** The lock reports status s (0x53) and, for an open or a shut, keeps a log of it. */
    private void event(int s) {
        lock.status = s;
        if (s == 9) lock.closeCode = Frame.digits(6);
        if (s == 13) authRandom = lock.random = Frame.digits(8);
        if (s == 5 || s == 7 || s == 9) {
            synchronized (logs) {
                logs.add(log(s));
            }
        }
        byte[] b = new byte[19];
        Frame.put(b, 0, lock.id, 4);
        b[4] = 1;
        b[5] = (byte) s;
        Frame.put(b, 6, lock.closeCode, 4);
        Frame.put(b, 10, lock.random, 4);
        b[14] = (byte) lock.type;
        b[15] = (byte) modeByte();
        b[16] = (byte) lock.fixDeg;
        b[17] = (byte) lock.sensor;
        b[18] = (byte) logs.size();
        push(0x53, b, 0);
    }

    /** A log of type t now: lock id, key id, lock type, mode, t, year(2) M D h m s, close code. */
    private byte[] log(int t) {
        java.time.LocalDateTime now = java.time.LocalDateTime.now();
        byte[] b = new byte[22];
        Frame.put(b, 0, lock.id, 4);
        Frame.put(b, 4, id, 4);
        b[8] = (byte) lock.type;
        b[9] = (byte) modeByte();
        b[10] = (byte) t;
        b[11] = (byte) (now.getYear() >> 8);
        b[12] = (byte) now.getYear();
        int[] d = {now.getMonthValue(), now.getDayOfMonth(), now.getHour(), now.getMinute(), now.getSecond()};
        for (int i = 0; i < 5; i++) b[13 + i] = (byte) d[i];
        Frame.put(b, 18, lock.closeCode, 4);
        return b;
    }

    /** 0x52: the lock's new random, for which the app fetches an OTC. */
    private void askOtc(long ms) {
        lock.random = Frame.digits(8);
        byte[] b = new byte[8];
        Frame.put(b, 0, lock.id, 4);
        Frame.put(b, 4, lock.random, 4);
        push(0x52, b, ms);
    }

    /** 0x17 / 0x39: voltage, key mode, timeout, offline, logs, random, lock id, type, mode, lock random, close code, fixDeg, sensor. */
    private byte[] info() {
        byte[] b = new byte[25];
        b[0] = (byte) voltage;
        b[1] = (byte) keyMode;
        b[2] = (byte) timeOver;
        b[3] = (byte) offline;
        b[4] = (byte) logs.size();
        Frame.put(b, 5, random, 4);
        if (lock != null) {
            Frame.put(b, 9, lock.id, 4);
            b[13] = (byte) lock.type;
            b[14] = (byte) modeByte();
            Frame.put(b, 15, lock.random, 4);
            Frame.put(b, 19, lock.closeCode, 4);
            b[23] = (byte) lock.fixDeg;
            b[24] = (byte) lock.sensor;
        }
        return b;
    }

    /** The lock's mode as it reports it (type 1): the mode set by 0x12, bit 4 initialised, 5 offline, 6 pre-issue. */
    private int modeByte() {
        return (lock.mode & 0x0f) | (lock.init > 0 ? 0x10 : 0) | (offline != 0 ? 0x20 : 0) | (lock.preFactor != null ? 0x40 : 0);
    }

    /** Whether p holds n bytes followed by SHA1(those n bytes + the session key). */
    private boolean signed(byte[] p, int n) {
        if (session == null || p.length < n + 20) return false;
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            sha.update(p, 0, n);
            sha.update(session);
            return Arrays.equals(sha.digest(), part(p, n, n + 20));
        } catch (Exception e) {
            return false;
        }
    }

    private int slot(long lockId) {
        for (int i = 0; i < 8; i++) if (offlinePwds[i] == lockId) return i;
        return -1;
    }

    private void reply(Frame req, int ret, byte[] payload) {
        send(Frame.reply(req, ret, payload, id), 200);
    }

    private void push(int cmd, byte[] payload, long ms) {
        send(Frame.push(cmd, payload, id, appAddr), ms);
    }

    private static byte[] aes(byte[] data, byte[] key, int mode) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(mode, new SecretKeySpec(key, "AES"));
            return c.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    private static long be(byte[] b, int off, int n) {
        long v = 0;
        for (int i = 0; i < n && off + i < b.length; i++) v = (v << 8) | (b[off + i] & 0xff);
        return v;
    }

    private static byte[] unhex(String s) {
        return HEX.parseHex(s);
    }

    private static byte[] part(byte[] b, int from, int to) {
        return Arrays.copyOfRange(b, Math.min(from, b.length), Math.min(to, b.length));
    }
}
