/*
 * Describes a message with a call sequence, a random value, a signature, a return code, message
 * text, a function name and JSON data, and converts it to and from a string.
 */
package com.belberen.networklibrary.base;

import org.json.JSONObject;

public interface INetCommPackage {

    long getCallSeq();
    void setCallSeq(long callSeq);

    long getRandom();
    void setRandom(long random);
    String getSignCode();
    void setSignCode(String sign);

    int getRetCode();
    void setRetCode(int retcode);

    String getMessage();
    void setMessage(String msg);

    String getFuncName();
    void setFuncName(String funcname);

    JSONObject getData();
    void setData(JSONObject data);

    INetCommPackage parseString(String Packstring);
    String getPackageString();


}
