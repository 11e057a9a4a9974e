/*
 * Hashes with SHA-1 in two forms: Base64 text for strings, and raw digest bytes for byte arrays.
 */
package com.belberen.networklibrary.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA1 {

    public static String Sha1(String s) throws NoSuchAlgorithmException {
    	// Turns each \/ pair back into /, which is how Android's org.json escapes slashes in its
    	// output, so JSON text hashes with plain slashes.
    	String msgdigest= s.replace("\\/", "/");
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(msgdigest.getBytes());
        // The 20-byte digest becomes 28 Base64 characters, and NO_WRAP keeps them on one line.
        return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
    }

    public static byte[] Sha1ForDevice(byte[] input) throws NoSuchAlgorithmException {

        MessageDigest sha = MessageDigest.getInstance("SHA-1");

        sha.update(input);

        return sha.digest();
    }

}
