// Stand-in for a Bluetooth lock: the B266 (advert 0x63) and W266 (advert 0x61) door locks (protocols.md section 6).
package standin.device;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A door lock that keeps what the app sets (id, time, keys, parameters, firmware) and answers
 * from that: 0x60 id, 0x61-0x63 init, 0x64 parameters, 0x65 start unlock (then pushes 0x70 with its
 * random), 0x66 OTC (opens and shuts at once, pushes 0x71 with its new close code), 0x67 time, 0x68
 * recovery (B266: back to factory state, pushes 0x73), 0x93 status, 0x31/0x24/0x23/0x25 firmware.
 */
public class Lock266 extends BleStandIn {
    private static final byte[] OK = {0};

    public final String kind;
    private final int advType;
    public volatile long id;
    public volatile int init;               // 0 factory, 1 comm key set, 2 initialised
    public volatile int voltage;            // tenths of a volt
    public volatile int lockStatus;         // 0 shut, 1 open
    public volatile String closeCode = "00000000";
    public volatile String firmware;        // model and version, replaced by a firmware transfer
    private LocalDateTime clock = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
    private long clockSetAt = System.currentTimeMillis();
    private byte[] centerKey, publicKey, commKey, kcv, kcvOld, commSign, otcKey, otcKcv, keyVer;
    public final Map<Integer, Integer> params = new TreeMap<>();
    public final List<Integer> commands = new CopyOnWriteArrayList<>();    // the CMDs the app sent, in order
    /**
     * Test-only fault queue, filled in order from the comma-separated faults option. Each reply()
     * takes the head entry: ret forces return code 1, empty sends no payload and sign marks the
     * reply's signature bad. An entry not named here is used up with no effect, and pushes take no
     * entries. A real lock has no such switch.
     */
    private final Deque<String> faults = new ArrayDeque<>();               // of the next replies: sign, ret, empty
    private String tmpUser, random;
    private long appAddr;
    // firmware transfer: 64-byte header (length, type, APHash, version text), then the image
    private final byte[] header = new byte[64];
    private int headerLen, received;
    private byte[] image;
    private boolean upgradeFailed;

    Lock266(String kind, long id, Map<String, String> opts, String mac) {
        super(mac, kind + "-" + String.format("%08d", id));
        this.kind = kind;
        this.advType = kind.equals("B266") ? 0x63 : 0x61;
        this.id = id;
        this.firmware = kind + " V1.0";
        this.init = Integer.parseInt(opts.getOrDefault("init", "0"));
        this.voltage = Integer.parseInt(opts.getOrDefault("voltage", "36"));
        for (String fault : opts.getOrDefault("faults", "").split(",")) if (!fault.isEmpty()) faults.add(fault);
        advertChanged();
    }

    @Override
    protected byte[] advertPayload() {
        byte[] p = new byte[30];
        p[0] = (byte) advType;
        p[1] = 1;
        p[2] = (byte) init;
        Frame.put(p, 3, id, 4);
        p[11] = (byte) voltage;
        long cc = Long.parseLong(closeCode);
        for (int i = 0; i < 4; i++) p[12 + i] = (byte) (cc >> (24 - 8 * i));     // read big-endian
        LocalDateTime t = clock();
        int[] date = {t.getYear() % 100, t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond()};
        for (int i = 0; i < 6; i++) p[17 + i] = (byte) date[i];
        return p;
    }

    public LocalDateTime clock() {
        return clock.plus(System.currentTimeMillis() - clockSetAt, ChronoUnit.MILLIS);
    }

    @Override
    protected void onFrame(Frame f) {
        byte[] p = f.payload;
        appAddr = f.sAddr;
        commands.add(f.cmd);
        switch (f.cmd) {
            case 0x60:
                id = Frame.le(p, 0, 4);
                reply(f, 0, OK);
                advertChanged();
                break;
            case 0x61:
                centerKey = p;
                publicKey = newPublicKey();
                reply(f, 0, publicKey);
                break;
            case 0x62:
                if (init == 2) {
                    reply(f, 4, OK);                // device already initialised
                    break;
                }
                commKey = part(p, 0, 16);
                kcv = part(p, 16, 20);
                kcvOld = part(p, 20, 24);
                commSign = part(p, 24, p.length);
                init = 1;
                reply(f, 0, OK);
                advertChanged();
                break;
            case 0x63:
                otcKey = Arrays.copyOfRange(p, 0, p.length - 8);
                otcKcv = Arrays.copyOfRange(p, p.length - 8, p.length - 4);
                keyVer = Arrays.copyOfRange(p, p.length - 4, p.length);
                init = 2;
                reply(f, 0, OK);
                advertChanged();
                break;
            case 0x64:
                for (int i = 0; i < (p[0] & 0xff) && 2 + 2 * i < p.length; i++) {
                    params.put(p[1 + 2 * i] & 0xff, p[2 + 2 * i] & 0xff);
                }
                reply(f, 0, OK);
                break;
            case 0x65:
                tmpUser = text(p, 0, 8);
                random = String.valueOf(Frame.digits(8));
                reply(f, 0, OK);
                push(0x70, (random + fixed(firmware.substring(firmware.lastIndexOf(' ') + 1), 4)).getBytes(StandardCharsets.US_ASCII), 500);
                break;
            case 0x66:
                if (random == null) {               // no unlock started
                    reply(f, 1, OK);
                    break;
                }
                String otc = text(p, 0, 8);
                String seed = otc + random + id + tmpUser;
                random = null;
                reply(f, 0, OK);
                // opens and shuts again at once: the new close code goes right behind the reply,
                // while the app still holds the link (it disconnects on the reply)
                closeCode = code(seed);
                advertChanged();
                push(0x71, withVoltage(closeCode), 200);
                break;
            case 0x67:
                try {
                    clock = LocalDateTime.of(2000 + p[0], p[1], p[2], p[3], p[4], p[5]);
                    clockSetAt = System.currentTimeMillis();
                } catch (RuntimeException e) {
                    reply(f, 1, OK);
                    break;
                }
                reply(f, 0, OK);
                advertChanged();
                break;
            case 0x68:
                if (advType != 0x63) {
                    reply(f, 1, OK);
                    break;
                }
                String who = text(p, 0, 8);
                reply(f, 0, OK);
                later(1000, () -> {                 // back to factory state
                    init = 0;
                    centerKey = publicKey = commKey = kcv = kcvOld = commSign = otcKey = otcKcv = keyVer = null;
                    params.clear();
                    closeCode = code("recovery" + who + id + clock());
                    advertChanged();
                    push(0x73, withVoltage(closeCode), 0);
                });
                break;
            case 0x93: {
                byte[] s = new byte[15];
                s[0] = (byte) voltage;
                s[1] = (byte) init;
                s[2] = (byte) lockStatus;
                System.arraycopy(closeCode.getBytes(StandardCharsets.US_ASCII), 0, s, 3, 8);
                for (int i = 0; i < 4; i++) s[11 + i] = (byte) (id >> (24 - 8 * i));  // read big-endian
                reply(f, 0, s);
                break;
            }
            case 0x31:
                reply(f, 0, versionInfo(0));
                break;
            case 0x24: {
                int block = image != null && !upgradeFailed && received < image.length ? received / 4096 : 0;
                upgradeFailed = false;
                if (block == 0 || block == 30 || block > 127) {      // the app starts over for these
                    block = 0;
                    headerLen = 0;
                    image = null;
                }
                received = block * 4096;
                reply(f, 0, versionInfo(block));
                break;
            }
            case 0x23:
                if (image != null && received == image.length) headerLen = 0;     // a new transfer
                firmware(f, true);
                break;
            case 0x25:
                firmware(f, false);
                break;
            case 0x1D:
            case 0x1E:
                reply(f, 0, OK);
                break;
            case 0x70:
            case 0x71:
            case 0x73:
                break;                              // the app's acknowledgement of a push
            default:
                reply(f, 1, OK);
        }
    }

    /** 0x23 (header, then image) and 0x25 (image from the resume point) packets. */
    private void firmware(Frame f, boolean withHeader) {
        byte[] p = f.payload;
        int i = 0;
        if (withHeader) {
            if (headerLen == 0) {
                image = null;
                received = 0;
                upgradeFailed = false;
            }
            while (headerLen < 64 && i < p.length) header[headerLen++] = p[i++];
            if (headerLen == 64 && image == null) image = new byte[(int) Frame.le(header, 0, 4)];
        }
        if (upgradeFailed || image == null || received + p.length - i > image.length) {
            upgradeFailed = true;
            reply(f, 1, OK);
            return;
        }
        System.arraycopy(p, i, image, received, p.length - i);
        received += p.length - i;
        if (received == image.length) {
            if (Frame.apHash(image) != Frame.le(header, 8, 4)) {
                received -= p.length - i;
                upgradeFailed = true;
                reply(f, 1, OK);
                return;
            }
            String v = text(header, 12, 52).trim();
            if (!v.isEmpty()) firmware = v;
        }
        reply(f, 0, OK);
    }

    /** 13 ASCII bytes of model and firmware, 3 zero bytes, then the 4 KB block a transfer resumes at. */
    private byte[] versionInfo(int resumeBlock) {
        byte[] b = new byte[17];
        System.arraycopy(fixed(firmware, 13).getBytes(StandardCharsets.US_ASCII), 0, b, 0, 13);
        b[16] = (byte) resumeBlock;
        return b;
    }

    private void reply(Frame req, int ret, byte[] payload) {
        String fault = faults.poll();
        Frame r = Frame.reply(req, "ret".equals(fault) ? 1 : ret, "empty".equals(fault) ? new byte[0] : payload, id);
        r.badSign = "sign".equals(fault);
        send(r, 200);
    }

    private void push(int cmd, byte[] payload, long ms) {
        send(Frame.push(cmd, payload, id, appAddr), ms);
    }

    private byte[] withVoltage(String code) {
        byte[] b = new byte[9];
        b[0] = (byte) voltage;
        System.arraycopy(code.getBytes(StandardCharsets.US_ASCII), 0, b, 1, 8);
        return b;
    }

    /** 8 digits 1-9 drawn from the APHash of seed. */
    private static String code(String seed) {
        long h = Frame.apHash(seed.getBytes(StandardCharsets.UTF_8));
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 8; i++, h /= 9) s.append((char) ('1' + h % 9));
        return s.toString();
    }

    /** A fresh P-256 key pair; the public point X|Y (64 bytes) is what the lock hands out. */
    private static byte[] newPublicKey() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
            g.initialize(new ECGenParameterSpec("secp256r1"));
            ECPublicKey k = (ECPublicKey) g.generateKeyPair().getPublic();
            byte[] b = new byte[64];
            unsigned(k.getW().getAffineX(), b, 0);
            unsigned(k.getW().getAffineY(), b, 32);
            return b;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void unsigned(BigInteger v, byte[] b, int off) {
        byte[] m = v.toByteArray();
        int n = Math.min(m.length, 32);
        System.arraycopy(m, m.length - n, b, off + 32 - n, n);
    }

    private static byte[] part(byte[] b, int from, int to) {
        return Arrays.copyOfRange(b, Math.min(from, b.length), Math.min(to, b.length));
    }

    private static String text(byte[] b, int off, int len) {
        int end = Math.min(b.length, off + len);
        int n = off;
        while (n < end && b[n] != 0) n++;
        return new String(b, off, Math.max(0, n - off), StandardCharsets.US_ASCII);
    }

    private static String fixed(String s, int n) {
        return String.format("%-" + n + "." + n + "s", s);
    }
}
