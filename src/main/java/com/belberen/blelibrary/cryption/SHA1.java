/*
 * Computes SHA-1 digests: Sha1 returns the Base64 text of a string's digest, and Sha1ForDevice
 * returns the raw 20-byte digest of a byte array.
 */
package com.belberen.blelibrary.cryption;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {

    public static String Sha1(String str) throws NoSuchAlgorithmException {
        // Replaces each "\/" with "/" before hashing, so text with JSON-style escaped slashes
        // hashes the same as its unescaped form. getBytes uses the platform default charset, which
        // is UTF-8 on Android.
        str = str.replace("\\/", "/"); //把“\/”换成“/”
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        sha.update(str.getBytes());
        byte[] hash = sha.digest();
        // NO_WRAP keeps the 28-character result on one line with no trailing newline.
        return Base64.encodeToString(hash, Base64.NO_WRAP);
    }

    public static byte[] Sha1ForDevice(byte[] str) throws NoSuchAlgorithmException {
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        sha.update(str);
        byte[] hash = sha.digest();
        return hash;
    }
}
