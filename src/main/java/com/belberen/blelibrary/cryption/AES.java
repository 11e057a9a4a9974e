/*
 * Wraps javax.crypto AES in ECB mode with no padding, in byte-array and hex-string forms, plus two
 * helpers that pad input to a multiple of 16 bytes. The methods that take a key reject a null key,
 * or one that is not exactly 16 bytes, by printing a message and returning null. The string
 * Encrypt zero-pads the UTF-8 bytes and hex-encodes the result through SXLTools; the string
 * Decrypt reverses this and trims, which strips the zero padding. The server-data pair does the
 * same with a fixed key built into the code.
 */
package com.belberen.blelibrary.cryption;

import com.belberen.blelibrary.log.LogEx;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES {
    /**
     * 加密
     *
     * @param bt  需要加密的内容
     * @param key 加密密码
     * @return
     */
    public static byte[] Encrypt(byte[] bt, byte[] key) throws Exception {
        // With NoPadding, bt must already be a multiple of 16 bytes (see AesBuWei and AesBuWei0);
        // otherwise doFinal throws to the caller.
        if (key == null) {
            System.out.print("Key为空null");
            return null;
        }
        if (key.length != 16) {
            System.out.print("Key长度不是16位");
            return null;
        }
        SecretKeySpec k = new SecretKeySpec(key, "AES");

        // ECB encrypts each 16-byte block on its own, so identical plaintext blocks give identical
        // ciphertext blocks.
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");

        cipher.init(Cipher.ENCRYPT_MODE, k);// 初始化

        byte[] result = cipher.doFinal(bt);

        return result; // 加密

    }

    /**
     * 解密
     *
     * @param bt  待解密内容
     * @param key 解密密钥
     * @return
     */
    public static byte[] Decrypt(byte[] bt, byte[] key) throws Exception {
        // Every failure, including a ciphertext whose length is not a multiple of 16, is printed
        // and turned into null, so callers cannot tell a bad key from bad input.
        try {
            if (key == null) {
                System.out.print("Key为空null");
                return null;
            }
            if (key.length != 16) {
                System.out.print("Key长度不是16位");
                return null;
            }
            SecretKeySpec k = new SecretKeySpec(key, "AES");


            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");

            cipher.init(Cipher.DECRYPT_MODE, k);// 初始化
            try {
                byte[] result = cipher.doFinal(bt);
                return result; // 解密
            } catch (Exception e) {
                System.out.println(e.toString());

                return null;
            }

        } catch (Exception e) {
            System.out.println(e.toString());

            return null;
        }
    }

    /**
     * @param data
     * @return
     */
    public static byte[] AesBuWei(byte[] data) {

        // Pads up to the next multiple of 16 with bytes counting 1, 2, 3 and so on; e.g. a 13-byte
        // input gains bytes 1, 2, 3 to make 16. Input that is already a multiple of 16, including
        // an empty one, is copied unchanged.
        int mod = data.length % 16;
        int len = 0;
        if (mod == 0) {
            len = 0;
        } else {
            len = 16 - mod;
        }
        byte[] dataNew = new byte[data.length + len];
        System.arraycopy(data, 0, dataNew, 0, data.length);
        // 填充数据
        for (int i = data.length; i < data.length + len; i++) {
            dataNew[i] = (byte) (i - data.length + 1);
        }

        return dataNew;
    }

    //不足用0补
    public static byte[] AesBuWei0(byte[] data) {

        // Same length rule as AesBuWei, but the added bytes stay zero from array creation; e.g. 20
        // bytes become 32, with bytes 20 to 31 set to 0.
        int mod = data.length % 16;
        int len = 0;
        if (mod == 0) {
            len = 0;
        } else {
            len = 16 - mod;
        }
        byte[] dataNew = new byte[data.length + len];
        System.arraycopy(data, 0, dataNew, 0, data.length);

        return dataNew;
    }

    /**
     * 加密
     *
     * @param Data 要加密的数据
     * @param key  加密key
     * @return
     */
    public static String Encrypt(String Data, byte[] key) throws Exception {
        // Zero padding happens before the key checks. The hex output is twice the padded length,
        // e.g. "hello" (5 bytes) becomes one 16-byte block and so 32 hex characters.
        byte[] bt = Data.getBytes(Charset.forName("UTF-8"));
        byte[] byterData = AesBuWei0(bt);
        if (key == null) {
            System.out.print("Key为空null");
            return null;
        }
        if (key.length != 16) {
            System.out.print("Key长度不是16位");
            return null;
        }
        SecretKeySpec k = new SecretKeySpec(key, "AES");

        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");

        cipher.init(Cipher.ENCRYPT_MODE, k);// 初始化

        byte[] result = cipher.doFinal(byterData);

        return SXLTools.BytesToHexString(result, 0, result.length);  //s转化成16进制字串
    }

    /**
     * 解密
     *
     * @param Data 将要解密的数据
     * @param key  解密key
     * @return
     */
    public static String Decrypt(String Data, byte[] key) throws Exception {
        try {
            // Hex that does not decode to a multiple of 16 bytes makes doFinal fail and gives
            // null. trim removes the trailing zero bytes added by AesBuWei0, but it also removes
            // any leading or trailing whitespace in the original text.
            byte[] content = SXLTools.hexStringToBytes(Data);

            if (key == null) {
                System.out.print("Key为空null");
                return null;
            }
            if (key.length != 16) {
                System.out.print("Key长度不是16位");
                return null;
            }
            SecretKeySpec k = new SecretKeySpec(key, "AES");


            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");

            cipher.init(Cipher.DECRYPT_MODE, k);// 初始化
            try {
                byte[] result = cipher.doFinal(content);
                return new String(result, Charset.forName("UTF-8")).trim(); // 解密
            } catch (Exception e) {

                System.out.println(e.toString());
                return null;
            }

        } catch (Exception e) {
            System.out.println(e.toString());

            return null;
        }
    }

    /**
     * 解密 服务器数据
     *
     * @param Data
     * @return
     * @throws Exception
     */
    public static String DecryptServerData(String Data) throws Exception {
        try {
            byte[] content = SXLTools.hexStringToBytes(Data);
            // Uses a fixed key written into the code instead of one from the caller, so this
            // method only decodes data produced with that same key, as EncryptServerData does.
            byte[] bt = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
                    , 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
            SecretKeySpec k = new SecretKeySpec(bt, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, k);// 初始化
            try {
                byte[] result = cipher.doFinal(content);
                return new String(result, Charset.forName("UTF-8")).trim(); // 解密
            } catch (Exception e) {

                System.out.println(e.toString());
                return null;
            }
        } catch (Exception e) {
            System.out.println(e.toString());
            return null;
        }
    }

    /**
     * 加密 服务器数据
     *
     * @param Data
     * @return
     */
    public static String EncryptServerData(String Data) {
        // Unlike the other encrypt methods, this one catches failures, logs them through LogEx and
        // returns null.
        try {
            byte[] bt = Data.getBytes(Charset.forName("UTF-8"));
            byte[] byterData = AesBuWei0(bt);
            byte[] bt1 = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
                    , 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
            SecretKeySpec k = new SecretKeySpec(bt1, "AES");

            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, k);// 初始化
            byte[] result = cipher.doFinal(byterData);

            return SXLTools.BytesToHexString(result, 0, result.length);  //s转化成16进制字串
        } catch (Exception ex) {
            ex.printStackTrace();
            LogEx.e("AES", ex.toString());
            return null;
        }
    }

}
