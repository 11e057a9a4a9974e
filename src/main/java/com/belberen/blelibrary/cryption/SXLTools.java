/*
 * Static helpers that turn bytes into upper-case hex text and back, pack numbers into fixed-width
 * byte arrays and read them out, build random digit numbers, read a whole file and cut data into
 * 512-byte chunks. Most hex and number helpers only forward to BytesToHexString(byte[], int, int)
 * or LongToHex, so those two decide the output format.
 */
package com.belberen.blelibrary.cryption;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Byte, hex and number conversions used by the BLE packages. Multi-byte results are big-endian
 * (callers reverse them for the little-endian wire), except IntToByteArray, whose element 0 is the
 * low byte.
 */
public class SXLTools {

    /**
     * One shared generator for the class, used only by getRandomLong.
     */
    private static final Random mRandom = new Random();

    // 大写十六进制，null 返回 null
    public static String BytesToHexString(byte[] b) {
        if (b == null) return null;
        return BytesToHexString(b, 0, b.length);
    }

    public static String BytesToHexString(byte[] b, int offset, int len) {
        StringBuilder sb = new StringBuilder();
        // The range offset to offset+len must lie inside b, or an ArrayIndexOutOfBoundsException
        // is thrown; len 0 gives "".
        for (int i = offset; i < offset + len; i++) {
            // Masking with 0xff keeps negative bytes to two digits, so (byte)0xA5 prints "A5" and
            // not a sign-extended value.
            sb.append(String.format("%02X", b[i] & 0xff));
        }
        return sb.toString();
    }

    public static String parseByte2HexStr(byte[] b) {
        // Unlike BytesToHexString(byte[]), a null array throws NullPointerException here, because
        // b.length is read first.
        return BytesToHexString(b, 0, b.length);
    }

    public static String byte2HexStr(byte[] b) {
        return BytesToHexString(b, 0, b.length);
    }

    public static String byteToHexString(byte b) {
        return String.format("%02X", b & 0xff);
    }

    public static byte[] hexStringToBytes(String hex) {
        // Odd lengths drop the last character, so "ABC" gives the single byte 0xAB; a non-hex pair
        // throws NumberFormatException.
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    public static byte[] parseHexStr2Byte(String hex) {
        return hexStringToBytes(hex);
    }

    // len 字节，高位在前
    public static byte[] LongToHex(long value, int len) {
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            // The byte for shift i goes to the end of the array, and bytes above len are dropped:
            // 0x1234 with len 3 gives {00,12,34}, with len 1 gives {34}.
            b[len - 1 - i] = (byte) (value >> (8 * i));
        }
        return b;
    }

    public static byte[] IntToHex(int value, int len) {
        // The int widens to long with its sign, so -1 with len 6 gives six 0xFF bytes.
        return LongToHex(value, len);
    }

    // 4 字节，高位在前
    public static byte[] IntToByte(int value) {
        return LongToHex(value, 4);
    }

    public static byte[] intToBytes2(int value) {
        return LongToHex(value, 4);
    }

    // 4 字节，低位在前
    public static byte[] IntToByteArray(int value) {
        byte[] b = LongToHex(value, 4);
        // Reverses the big-endian result: 0x01020304 becomes {04,03,02,01}.
        return new byte[]{b[3], b[2], b[1], b[0]};
    }

    public static int byteToInt(byte b) {
        return b & 0xff;
    }

    // 高位在前
    public static int byteToInt(byte[] b) {
        int v = 0;
        for (byte x : b) {
            // Each byte shifts the earlier ones up, so an array longer than 4 loses its leading
            // bytes ({01,02,03,04,05} gives 0x02030405) and an empty array gives 0.
            v = (v << 8) | (x & 0xff);
        }
        return v;
    }

    // 从 offset 起 4 字节，高位在前
    public static long bytesToLong(byte[] b, int offset) {
        long v = 0;
        for (int i = offset; i < offset + 4; i++) {
            // Reads b[offset] to b[offset+3] into a long, so the value stays unsigned:
            // {FF,FF,FF,FF} gives 4294967295.
            v = (v << 8) | (b[i] & 0xff);
        }
        return v;
    }

    // 8 位二进制字符串，最高位在前
    public static String byteToBit(byte b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 7; i >= 0; i--) {
            // The shift sign-extends, but & 1 keeps only bit i, so (byte)0x81 gives "10000001".
            sb.append((b >> i) & 1);
        }
        return sb.toString();
    }

    // len 位十进制随机数，每位 1-9
    public static long getRandomLong(int len) {
        long v = 0;
        for (int i = 0; i < len; i++) {
            // Each digit is 1 to 9, so no digit is zero; len 0 returns 0, and past 18 digits the
            // value wraps beyond Long.MAX_VALUE.
            v = v * 10 + 1 + mRandom.nextInt(9);
        }
        return v;
    }

    // 读取失败返回 null
    public static byte[] getBytesFromFile(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized once from file.length(); if the stream ends sooner, the loop
            // stops and the remaining bytes stay zero.
            byte[] b = new byte[(int) file.length()];
            int n = 0;
            while (n < b.length) {
                int r = in.read(b, n, b.length - n);
                // read returns -1 at end of stream.
                if (r < 0) break;
                n += r;
            }
            return b;
        } catch (IOException e) {
            return null;
        }
    }

    // 升级数据按 512 字节分包，最后一包为剩余字节
    public static List<byte[]> subPackForUpgrade(byte[] data) {
        List<byte[]> list = new ArrayList<byte[]>();
        for (int i = 0; i < data.length; i += 512) {
            // 1100 bytes give chunks of 512, 512 and 76; an empty array gives an empty list.
            list.add(Arrays.copyOfRange(data, i, Math.min(i + 512, data.length)));
        }
        return list;
    }
}
