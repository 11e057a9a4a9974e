// Stand-in for the lock cloud server (the real one, which issues the locks' and keys' keys and
// codes, cannot be had). It speaks the app's cloud link (networklibrary ClientTCP/TMDPackage):
// 10 ASCII decimal digits of UTF-8 byte length, then the JSON package; one reply per request.
package standin.cloud;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers every FuncName that BSClient sends with RetCode 0 and the Data fields its callers read.
 * Keys and codes are derived from the request by the public static helpers below, so the lock
 * and key stand-ins can check what was issued:
 * derive(n, parts...) = n bytes (upper-case hex) of SHA-1("p1|p2|..#0") + SHA-1("..#1") + ...;
 * code8(parts...) = the first 4 bytes of SHA-1("p1|p2|..") as unsigned, mod 10^8, as 8 digits;
 * kcv(keyHex, n) = the first n bytes of AES-ECB(key, 16 zero bytes).
 * Ids are used exactly as sent (B266/W266 send "%08d" device ids).
 */
public class CloudServer {

    static final String FIX_KEY_FOR_KEY = "1234567890abcdef"; // BleConstant.FixKey_For_Key

    /** What the cloud remembers about one lock. */
    static class LockRec {
        String commKey;                  // last ApplyCommKey
        String otcKey;                   // current OTC key (ApplyOTCKey / InitLock)
        int keyVer;                      // version of otcKey, 0 = none issued yet
        String lockMode = "1", otcMode = "0";
        JSONObject config;               // ApplyConfigLock
        int staticGen;                   // SetStaticCode generation
        boolean disabled;
        String state, closeCode;
        int logs;
    }

    /** What the cloud remembers about one BLE key. */
    static class KeyRec {
        boolean disabled;
        String state, keyMode = "0", timeOver = "0";
    }

    private final Map<String, LockRec> locks = new HashMap<>();
    private final Map<String, KeyRec> keys = new HashMap<>();
    private final Map<String, String> preFactors = new HashMap<>(); // EKeyID|LockID -> factor
    private final Map<String, Integer> preCounts = new HashMap<>();  // EKeyID|LockID -> requests
    private final Map<String, ArrayDeque<String>> failures = new HashMap<>();
    private final Map<String, JSONObject> lastData = new HashMap<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final Random random = new Random();
    private String lastFixDeg = "0";
    private int openLogId;
    private ServerSocket server;
    private volatile boolean running;
    private PrintStream log;

    public static CloudServer start(int port) throws IOException {
        CloudServer c = new CloudServer();
        c.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        c.running = true;
        Thread t = new Thread(c::acceptLoop, "cloud-standin-accept");
        t.setDaemon(true);
        t.start();
        return c;
    }

    public int port() {
        return server.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Socket s : clients) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The next request named funcName gets RetCode 1 and this ErrMsg (queued, once each). */
    public synchronized void failNext(String funcName, String errMsg) {
        failures.computeIfAbsent(funcName, k -> new ArrayDeque<>()).add(errMsg);
    }

    /** The Data of the last request named funcName, or null. */
    public synchronized JSONObject lastRequest(String funcName) {
        return lastData.get(funcName);
    }

    /** The OTC key the cloud holds for a lock (issued on first use as version 1). */
    public synchronized String otcKey(String lockId) {
        LockRec l = lock(lockId);
        if (l.otcKey == null) {
            l.keyVer = 1;
            l.otcKey = derive(16, "OTCKey", lockId, 1);
        }
        return l.otcKey;
    }

    public static void main(String[] args) throws Exception {
        CloudServer c = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        c.log = System.out;
        System.out.println("cloud stand-in on 127.0.0.1:" + c.port());
        Thread.currentThread().join();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = server.accept();
                s.setTcpNoDelay(true);
                clients.add(s);
                Thread t = new Thread(() -> serve(s), "cloud-standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket sock = s) {
            DataInputStream in = new DataInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            byte[] head = new byte[10];
            while (running) {
                in.readFully(head);
                byte[] body = new byte[Integer.parseInt(new String(head, StandardCharsets.US_ASCII).trim())];
                in.readFully(body);
                byte[] reply = frame(handle(new String(body, StandardCharsets.UTF_8)));
                out.write(reply);
                out.flush();
                // A short pause between replies, as over a network.
                Thread.sleep(50);
            }
        } catch (Exception ignored) {
        } finally {
            clients.remove(s);
        }
    }

    static byte[] frame(String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        byte[] head = String.format("%010d", body.length).getBytes(StandardCharsets.US_ASCII);
        byte[] all = new byte[head.length + body.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(body, 0, all, head.length, body.length);
        return all;
    }

    /** One request package (JSON text) in, the reply package (JSON text) out. */
    synchronized String handle(String request) throws JSONException {
        JSONObject req = new JSONObject(request);
        String func = req.optString("FuncName");
        JSONObject d = req.optJSONObject("Data");
        if (d == null) d = new JSONObject();
        lastData.put(func, d);
        JSONObject data = new JSONObject();
        int ret = 0;
        String err = "";
        ArrayDeque<String> fail = failures.get(func);
        if (fail != null && !fail.isEmpty()) {
            ret = 1;
            err = fail.poll();
        } else {
            try {
                err = answer(func, d, data);
                if (err != null) ret = 1; else err = "";
            } catch (Exception e) {
                ret = 1;
                err = "cloud error: " + e;
            }
        }
        if (ret != 0) data = new JSONObject();
        String rnd = String.valueOf(10000000 + random.nextInt(90000000));
        String seq = req.optString("CallSEQ", "0");
        JSONObject r = new JSONObject();
        r.put("SessionID", req.optString("SessionID", "1"));
        r.put("MobileNo", req.optString("MobileNo", ""));
        r.put("Random", rnd);
        r.put("CallSEQ", seq);
        r.put("SignCode", base64Sha1((func + seq + rnd + data).replace("\\/", "/")));
        r.put("FuncName", func);
        r.put("RetCode", String.valueOf(ret));
        r.put("ErrMsg", err);
        r.put("Data", data);
        if (log != null) log.println(func + " " + ret);
        return r.toString();
    }

    /** Fills out with the reply Data; returns an ErrMsg to fail, null on success. */
    private String answer(String func, JSONObject d, JSONObject out) throws Exception {
        String lockId = d.optString("LockID");
        String keyId = d.optString("EKeyID");
        switch (func) {
            // ---- B266 / W266 locks ----
            case "ApplyCenterPUBKey": { // LockID, LockType, PublicKeyC = derive(64, "PublicKeyC", LockType)
                out.put("LockID", lockId);
                out.put("LockType", d.optString("LockType"));
                out.put("PublicKeyC", derive(64, "PublicKeyC", d.optString("LockType")));
                return null;
            }
            case "ApplyCommKey": { // CommKey = derive(16, "CommKey", LockID, PublicKey), KCV = kcv(CommKey, 4),
                // KCVOld = kcv of the lock's previous comm key or 00000000, PriSigniture = derive(64, "PriSigniture", LockID, CommKey)
                LockRec l = lock(lockId);
                String key = derive(16, "CommKey", lockId, d.optString("PublicKey"));
                out.put("LockID", lockId);
                out.put("CommKey", key);
                out.put("KCV", kcv(key, 4));
                out.put("KCVOld", l.commKey == null ? "00000000" : kcv(l.commKey, 4));
                out.put("PriSigniture", derive(64, "PriSigniture", lockId, key));
                l.commKey = key;
                return null;
            }
            case "ApplyOTCKey": { // new version v per call: OTCKey = derive(16, "OTCKey", LockID, v), KCV = kcv(OTCKey, 4), KeyVer = v as 4-byte hex
                LockRec l = lock(lockId);
                l.keyVer++;
                l.otcKey = derive(16, "OTCKey", lockId, l.keyVer);
                out.put("LockID", lockId);
                out.put("OTCKey", l.otcKey);
                out.put("KCV", kcv(l.otcKey, 4));
                out.put("KeyVer", String.format("%08X", l.keyVer));
                return null;
            }
            case "ApplyTmpUserID": { // LockID, TmpUserID = code8("TmpUserID", LockID, LockSeq), OpenLogID = running number
                out.put("LockID", lockId);
                out.put("TmpUserID", code8("TmpUserID", lockId, d.optString("LockSeq")));
                out.put("OpenLogID", String.valueOf(++openLogId));
                return null;
            }
            case "ApplyBleLockOTC": { // LockID, OTCCode = code8(otcKey(LockID), LockRD); fails for a disabled lock
                if (lock(lockId).disabled) return "lock " + lockId + " is disabled";
                out.put("LockID", lockId);
                out.put("OTCCode", code8(otcKey(lockId), d.optString("LockRD")));
                return null;
            }
            case "ApplyBleLockPrevIssueOTC": { // LockID, IssueDate, PreIssueCode = code8(otcKey(LockID), IssueDate), TmpUserID as ApplyTmpUserID
                out.put("LockID", lockId);
                out.put("IssueDate", d.optString("IssueDate"));
                out.put("PreIssueCode", code8(otcKey(lockId), d.optString("IssueDate")));
                out.put("TmpUserID", code8("TmpUserID", lockId, d.optString("LockSeq")));
                return null;
            }
            case "CheckCloseCode": { // close code (or recovery code) stored and echoed: LockID, CloseCode, Vamt
                LockRec l = lock(lockId);
                l.closeCode = d.optString("CloseCode");
                out.put("LockID", lockId);
                out.put("CloseCode", l.closeCode);
                out.put("Vamt", d.optString("Vamt"));
                return null;
            }
            case "ApplyConfigLock": { // stores and echoes DoorsNum, BLEBROMODE, MultLOCKMODE, MultLOCKGAP
                JSONObject c = new JSONObject();
                for (String k : new String[]{"DoorsNum", "BLEBROMODE", "MultLOCKMODE", "MultLOCKGAP"}) c.put(k, d.optString(k));
                lock(lockId).config = c;
                copyConfig(lockId, c, out);
                return null;
            }
            case "GetConfigLock": { // what ApplyConfigLock stored, else DoorsNum 1, BLEBROMODE 55, MultLOCKMODE 0, MultLOCKGAP 0
                JSONObject c = lock(lockId).config;
                if (c == null) {
                    c = new JSONObject();
                    c.put("DoorsNum", "1");
                    c.put("BLEBROMODE", "55");
                    c.put("MultLOCKMODE", "0");
                    c.put("MultLOCKGAP", "0");
                }
                copyConfig(lockId, c, out);
                return null;
            }
            // ---- locks handled through the BLE key ----
            case "AddLock": { // stores LockMode and OTCMode (used by InitLock); echoes LockID
                LockRec l = lock(lockId);
                l.lockMode = d.optString("LockMode", l.lockMode);
                l.otcMode = d.optString("OTCMode", l.otcMode);
                out.put("LockID", lockId);
                return null;
            }
            case "InitLock": { // InitInfo = JSON text {LockID, OTCKey = otcKey(LockID), OTCKCV = kcv(OTCKey, 16),
                // LockMode, OTCMode (from AddLock, default 1 / 0), CodeList = derive(8, "CodeList", LockID)}
                LockRec l = lock(lockId);
                String otc = otcKey(lockId);
                JSONObject info = new JSONObject();
                info.put("LockID", lockId);
                info.put("OTCKey", otc);
                info.put("OTCKCV", kcv(otc, 16));
                info.put("LockMode", l.lockMode);
                info.put("OTCMode", l.otcMode);
                info.put("CodeList", derive(8, "CodeList", lockId));
                out.put("InitInfo", info.toString());
                return null;
            }
            case "RecoveryLock": { // RecoveryInfo = JSON text {LockID, OTCKey = otcKey(LockID), OTCKCV = kcv(OTCKey, 16)}
                String otc = otcKey(lockId);
                JSONObject info = new JSONObject();
                info.put("LockID", lockId);
                info.put("OTCKey", otc);
                info.put("OTCKCV", kcv(otc, 16));
                out.put("RecoveryInfo", info.toString());
                return null;
            }
            case "InitLockReply":
            case "RecoveryLockReply": { // stores and echoes LockID, State
                lock(lockId).state = d.optString("State");
                out.put("LockID", lockId);
                out.put("State", d.optString("State"));
                return null;
            }
            case "DisableLock":
            case "ReEnableLock": { // LockID, Disabled "1"/"0" (a disabled lock gets no OTC)
                lock(lockId).disabled = func.equals("DisableLock");
                out.put("LockID", lockId);
                out.put("Disabled", lock(lockId).disabled ? "1" : "0");
                return null;
            }
            case "PostBackLockLog": { // counts the lock's logs: LockID, EKeyID, LogCount
                LockRec l = lock(lockId);
                l.logs++;
                out.put("LockID", lockId);
                out.put("EKeyID", keyId);
                out.put("LogCount", String.valueOf(l.logs));
                return null;
            }
            // ---- BLE keys ----
            case "ApplyTmpCommKey": { // TmpKeyInfo = hex of AES-ECB(derive(16, "TmpCommKey", EKeyID, TmpKeyRandom), "1234567890abcdef"); EKeyID, EffTime
                String tmp = derive(16, "TmpCommKey", keyId, d.optString("TmpKeyRandom"));
                out.put("EKeyID", keyId);
                out.put("TmpKeyInfo", hex(aes(unhex(tmp), FIX_KEY_FOR_KEY.getBytes(StandardCharsets.US_ASCII))));
                out.put("EffTime", d.optString("EffTime"));
                return null;
            }
            case "AddEKey": { // registers the key; echoes EKeyID
                key(keyId);
                out.put("EKeyID", keyId);
                return null;
            }
            case "InitEKey":
            case "RecoveryEkey": { // InitInfo / RecoveryInfo = JSON text {EKeyID, CommKey_EKey = derive(16, "CommKey_EKey", EKeyID),
                // KCV = kcv(CommKey_EKey, 16)}
                String ck = derive(16, "CommKey_EKey", keyId);
                JSONObject info = new JSONObject();
                info.put("EKeyID", keyId);
                info.put("CommKey_EKey", ck);
                info.put("KCV", kcv(ck, 16));
                out.put(func.equals("InitEKey") ? "InitInfo" : "RecoveryInfo", info.toString());
                return null;
            }
            case "InitEKeyReply":
            case "RecoveryEKeyReply": { // stores and echoes EKeyID, State
                key(keyId).state = d.optString("State");
                out.put("EKeyID", keyId);
                out.put("State", d.optString("State"));
                return null;
            }
            case "DisableEKey":
            case "ReEnableEKey": { // EKeyID, Disabled "1"/"0" (a disabled key gets no OTC)
                key(keyId).disabled = func.equals("DisableEKey");
                out.put("EKeyID", keyId);
                out.put("Disabled", key(keyId).disabled ? "1" : "0");
                return null;
            }
            case "ApplyOTC": { // EKeyID, LockID, OTCCode = code8(otcKey(LockID), Random); fails for a disabled key or lock
                if (key(keyId).disabled) return "ekey " + keyId + " is disabled";
                if (lock(lockId).disabled) return "lock " + lockId + " is disabled";
                out.put("EKeyID", keyId);
                out.put("LockID", lockId);
                out.put("OTCCode", code8(otcKey(lockId), d.optString("Random")));
                return null;
            }
            case "ApplyPreisueOTCFactor": { // PreFactorData = derive(16, "PreFactor", EKeyID, LockID, n), n = per key/lock request count; stored
                String pk = keyId + "|" + lockId;
                int n = preCounts.merge(pk, 1, Integer::sum);
                preFactors.put(pk, derive(16, "PreFactor", keyId, lockId, n));
                out.put("PreFactorData", preFactors.get(pk));
                return null;
            }
            case "ApplyPreisueOTC": { // EKeyID, LockID, PreisueOTC = code8(otcKey(LockID), the stored factor of EKeyID/LockID, or "" if none)
                if (key(keyId).disabled) return "ekey " + keyId + " is disabled";
                String f = preFactors.get(keyId + "|" + lockId);
                out.put("EKeyID", keyId);
                out.put("LockID", lockId);
                out.put("PreisueOTC", code8(otcKey(lockId), f == null ? "" : f));
                return null;
            }
            case "ApplyAuthCloseCode": { // AuthCloseCode = derive(16, "AuthCloseCode", otcKey(LockID), Random)
                out.put("EKeyID", keyId);
                out.put("LockID", lockId);
                out.put("AuthCloseCode", derive(16, "AuthCloseCode", otcKey(lockId), d.optString("Random")));
                return null;
            }
            case "SetStaticCode":
            case "ApplyStaticCode": { // SetStaticCode starts a new generation g; both give StaticCode = derive(8, "StaticCode", LockID, g),
                // CompleteCode = derive(8, "CompleteCode", LockID, g)
                LockRec l = lock(lockId);
                if (func.equals("SetStaticCode") || l.staticGen == 0) l.staticGen++;
                out.put("EKeyID", keyId);
                out.put("LockID", lockId);
                out.put("StaticCode", derive(8, "StaticCode", lockId, l.staticGen));
                out.put("CompleteCode", derive(8, "CompleteCode", lockId, l.staticGen));
                return null;
            }
            case "ApplyOffLineToDevice": { // LockOffModeKCV = derive(16, "LockOffMode", LockID, offMode), OffModeLockKCV = derive(16, "OffModeLock", LockID, offMode),
                // KeyOffModeKCV = LockID as 4 bytes little-endian + derive(12, "KeyOffMode", EKeyID, LockID, offMode)
                String m = d.optString("offMode");
                out.put("EKeyID", keyId);
                out.put("LockID", lockId);
                out.put("LockOffModeKCV", derive(16, "LockOffMode", lockId, m));
                out.put("OffModeLockKCV", derive(16, "OffModeLock", lockId, m));
                out.put("KeyOffModeKCV", le4(lockId) + derive(12, "KeyOffMode", keyId, lockId, m));
                return null;
            }
            case "SaveLockFixDeg": { // stores FixDeg; echoes EKeyID, FixDeg
                lastFixDeg = d.optString("FixDeg");
                out.put("EKeyID", keyId);
                out.put("FixDeg", lastFixDeg);
                return null;
            }
            case "ApplyLockFixDeg": { // LockID, FixDeg last saved ("0" if none)
                out.put("LockID", lockId);
                out.put("FixDeg", lastFixDeg);
                return null;
            }
            case "ApplyConfigEKey": // stores KeyMode, TimeOver; both give EKeyID, KeyMode, TimeOver
            case "GetConfigEKey": {
                KeyRec k = key(keyId);
                if (func.equals("ApplyConfigEKey")) {
                    k.keyMode = d.optString("KeyMode");
                    k.timeOver = d.optString("TimeOver");
                }
                out.put("EKeyID", keyId);
                out.put("KeyMode", k.keyMode);
                out.put("TimeOver", k.timeOver);
                return null;
            }
            case "StartUpgrade": { // LockID, UpgradeKey = derive(16, "UpgradeKey", LockID, UpgradeRadom), KCV = kcv(UpgradeKey, 16)
                String uk = derive(16, "UpgradeKey", lockId, d.optString("UpgradeRadom"));
                out.put("LockID", lockId);
                out.put("UpgradeKey", uk);
                out.put("KCV", kcv(uk, 16));
                return null;
            }
            default:
                return "unknown FuncName " + func;
        }
    }

    private void copyConfig(String lockId, JSONObject c, JSONObject out) throws JSONException {
        out.put("LockID", lockId);
        for (String k : new String[]{"DoorsNum", "BLEBROMODE", "MultLOCKMODE", "MultLOCKGAP"}) out.put(k, c.optString(k));
    }

    private LockRec lock(String id) {
        return locks.computeIfAbsent(id, k -> new LockRec());
    }

    private KeyRec key(String id) {
        return keys.computeIfAbsent(id, k -> new KeyRec());
    }

    // ---- derivations (public so the lock and key stand-ins can check what was issued) ----

    public static String derive(int n, Object... parts) {
        String seed = join(parts);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; sb.length() < 2 * n; i++) sb.append(hex(sha1(seed + "#" + i)));
        return sb.substring(0, 2 * n);
    }

    public static String code8(Object... parts) {
        byte[] h = sha1(join(parts));
        long v = ((h[0] & 0xffL) << 24) | ((h[1] & 0xff) << 16) | ((h[2] & 0xff) << 8) | (h[3] & 0xff);
        return String.format("%08d", v % 100000000L);
    }

    public static String kcv(String keyHex, int n) {
        return hex(aes(new byte[16], unhex(keyHex))).substring(0, 2 * n);
    }

    static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) sb.append(i == 0 ? "" : "|").append(parts[i]);
        return sb.toString();
    }

    static String le4(String decimal) {
        long v = Long.parseLong(decimal);
        return String.format("%02X%02X%02X%02X", v & 0xff, (v >> 8) & 0xff, (v >> 16) & 0xff, (v >> 24) & 0xff);
    }

    static byte[] aes(byte[] data, byte[] key) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return c.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] sha1(String s) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String base64Sha1(String s) {
        return Base64.getEncoder().encodeToString(sha1(s));
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x & 0xff));
        return sb.toString();
    }

    static byte[] unhex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
