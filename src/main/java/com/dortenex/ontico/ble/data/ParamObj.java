/*
 * Holds five lock-setup settings, all as strings, through paired setters and getters. No setter
 * checks, trims or converts its value, so each field stays null until set and the getter returns
 * exactly what was stored. The fields are package-private, so classes in this package can also
 * read or write them directly, bypassing the accessors.
 */
package com.dortenex.ontico.ble.data;

public class ParamObj {
    String lockid;
    String blebromode;
    String doorsNum;
    String multilockgap;
    String multilockmode;

    public void setLockid(String lockid){
        this.lockid=lockid;
    }
    public void setBlebromode(String blebromode){
        this.blebromode=blebromode;
    }public void setDoorsNum(String doorsNum){
        this.doorsNum=doorsNum;
    }
    public void setMultilockgap(String multilockgap){
        this.multilockgap=multilockgap;
    }
    public void setMultilockmode(String multilockmode){
        this.multilockmode=multilockmode;
    }


    public String getLockid(){
        return lockid;
    }
    public String getBlebromode(){
        return blebromode;
    }
    public String getDoorsNum(){
        return doorsNum;
    }
    public String getMultilockgap(){
        return multilockgap;
    }
    public String getMultilockmode(){
        return multilockmode;
    }

}
