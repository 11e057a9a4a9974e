/*
 * Carries one JSON message: a session ID, a mobile number, a random value, a call sequence, a
 * signature, a function name, a return code, error text and a nested Data object. getPackageString
 * and toString build the same JSON text and write the three numbers as strings, while the String
 * constructor and parseString read that text back into the fields. In Android's org.json, put
 * drops a key whose value is null and the parsers read a missing text key as null, so null fields
 * survive a round trip. getLong and getInt also accept numeric strings, which lets the quoted
 * numbers parse back.
 */
package com.belberen.networklibrary.util;

import com.belberen.networklibrary.base.INetCommPackage;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TMDPackage implements INetCommPackage {
    public static String TAG="ServerPackage";

    /**
     * Gives exactly the same text as getPackageString, so printing a package shows what it would
     * send.
     */
    @Override
    public String toString() {
        JSONObject objPack=new JSONObject();
        try {
            objPack.put("SessionID", this.getCloudID());
            objPack.put("MobileNo", this.getMobAddr());
            objPack.put("Random",String.valueOf(this.getRandom()));
            objPack.put("CallSEQ",String.valueOf(this.getCallSeq()));
            objPack.put("SignCode", this.getSignCode());
            objPack.put("FuncName", this.getFuncName());
            objPack.put("RetCode", String.valueOf(this.getRetCode()));
            objPack.put("ErrMsg", this.getErrMsg());
            objPack.put("Data", this.getData());
        }catch(JSONException ex){
        }
        String rString=objPack.toString();
        return  rString;
    }

    /**
     * CloudID is written and read under the JSON key SessionID, and MobAddr under MobileNo; the
     * other fields use their own names as keys.
     */
    private String CloudID;
    private String MobAddr;
    private String SignCode;
    private long Random;
    private long CallSEQ;
    private int RetCode;
    private String ErrMsg;
    private String FuncName;
    /**
     * Data is the only nested value; a Data entry that is not a JSON object parses as null.
     */
    private JSONObject Data;

    /**
     * Makes an empty package in which every field is null or 0 until it is set or parsed.
     */
    public TMDPackage(){

    }

    /**
     * Parses the same way as parseString. Text that is not a JSON object throws ClassCastException
     * out of the constructor. A missing string or Data key leaves that field null. The first
     * missing or malformed Random, CallSEQ or RetCode stops parsing, and that field and every
     * later one keep their defaults (null or 0).
     */
    public TMDPackage(String PackString){

        try {
            Object objResponse = new JSONTokener(PackString).nextValue();
            //创建一个包含JSON信息的对象
            JSONObject objProfile = null;
            objProfile = (JSONObject) objResponse;
            //获取JSON信息
            this.CloudID= objProfile.optString("SessionID", null);
            this.MobAddr= objProfile.optString("MobileNo", null);
            this.Random= objProfile.getLong("Random");
            this.CallSEQ= objProfile.getInt("CallSEQ");
            this.SignCode= objProfile.optString("SignCode", null);
            this.FuncName= objProfile.optString("FuncName", null);
            this.RetCode= objProfile.getInt("RetCode");
            this.ErrMsg = objProfile.optString("ErrMsg", null);
            this.Data= objProfile.optJSONObject("Data");



        }catch(JSONException ex){

        }

    }


    public String getCloudID(){
        return  this.CloudID;
    }

    public void setCloudID(String sID){
        this.CloudID=sID;
    }

    public String getMobAddr(){
        return  this.MobAddr;
    }

    public void setMobAddr(String mobAddr){
        this.MobAddr=mobAddr;
    }


    @Override
    public long getCallSeq(){
        return this.CallSEQ;
    }
    @Override
    public void setCallSeq(long iCallSeq) {
        this.CallSEQ = iCallSeq;
    }

    @Override
    public long getRandom(){
        return this.Random;
    }
    @Override
    public void setRandom(long iRandom) {
        this.Random = iRandom;

    }

    @Override
    public String getSignCode(){
        return this.SignCode;
    }
    @Override
    public void setSignCode(String iSignCode) {
        this.SignCode = iSignCode;

    }

    @Override
    public int getRetCode(){
        return this.RetCode;
    }
    @Override
    public void setRetCode(int iRetCode) {
        this.RetCode = iRetCode;

    }

    @Override
    public String getMessage() {
        return null;
    }

    @Override
    public void setMessage(String message) {

    }

    @Override
    public String getFuncName(){
        return this.FuncName;
    }
    @Override
    public void setFuncName(String func) {
        this.FuncName = func;

    }

    public String getErrMsg(){
        return this.ErrMsg;
    }
    public void setErrMsg(String errmsg) {
        this.ErrMsg = errmsg;

    }

    @Override
    public JSONObject getData(){
        return this.Data;
    }
    @Override
    public void setData(JSONObject sData) {
        this.Data = sData;
    }
    /**
     * Overwrites this object's fields in place and returns this same object. If a number is
     * missing or malformed, getLong or getInt throws and the catch skips every later line, so
     * those fields keep this object's earlier values. For example, with no RetCode, the fields
     * before it are updated while RetCode, ErrMsg and Data stay as they were. Text that is not a
     * JSON object throws ClassCastException.
     */
    @Override
    public INetCommPackage parseString(String PackString) {
        try {
            Object objResponse = new JSONTokener(PackString).nextValue();
            //创建一个包含JSON信息的对象
            JSONObject objProfile = null;
            objProfile = (JSONObject) objResponse;
            //获取JSON信息
            this.CloudID= objProfile.optString("SessionID", null);
            this.MobAddr= objProfile.optString("MobileNo", null);
            this.Random= objProfile.getLong("Random");
            this.CallSEQ= objProfile.getInt("CallSEQ");
            this.SignCode= objProfile.optString("SignCode", null);
            this.FuncName= objProfile.optString("FuncName", null);
            this.RetCode= objProfile.getInt("RetCode");
            this.ErrMsg = objProfile.optString("ErrMsg", null);
            this.Data= objProfile.optJSONObject("Data");



        }catch(JSONException ex){

        }
        return this;
    }
    /**
     * Builds a new JSONObject from the current field values on each call; Android's org.json keeps
     * this insertion order and escapes / as \/.
     */
    @Override
    public String getPackageString() {
        JSONObject objPack=new JSONObject();
        try {
            objPack.put("SessionID", this.getCloudID());
            objPack.put("MobileNo", this.getMobAddr());
            // A Random of 42 is written as the string "42", and the same holds for CallSEQ and
            // RetCode.
            objPack.put("Random",String.valueOf(this.getRandom()));
            objPack.put("CallSEQ",String.valueOf(this.getCallSeq()));
            objPack.put("SignCode", this.getSignCode());
            objPack.put("FuncName", this.getFuncName());
            objPack.put("RetCode", String.valueOf(this.getRetCode()));
            objPack.put("ErrMsg", this.getErrMsg());
            objPack.put("Data", this.getData());
        }catch(JSONException ex){
        }
        String rString=objPack.toString();
        return  rString;
    }
}
