/*
 * Produces a signature for a package and checks a package's signature; both can throw hashing or
 * JSON errors.
 */
package com.belberen.networklibrary.base;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

public interface ISecSession {
    String Sign(INetCommPackage Pack) throws NoSuchAlgorithmException, JSONException;
    boolean CheckSign(INetCommPackage Pack) throws NoSuchAlgorithmException, JSONException;

}
