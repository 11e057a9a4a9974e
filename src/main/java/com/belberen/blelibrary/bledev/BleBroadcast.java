/*
 * Parses a Bluetooth LE advertisement into a fixed 30-byte buffer, mAdvdata, and reads device
 * fields out of that buffer at fixed offsets. The constructor runs fetchAdvData, which walks the
 * length-prefixed structures and keeps the payload of a long structure whose first byte is 177, 97
 * or 99. That first byte becomes the device type returned by getDevType, and many getters and
 * setters switch on it. Offsets differ per type: types 97 and 99 keep voltage at byte 11, the
 * close code at 12–15 and the date at 17–22, while type 177 keeps a random value at 12–15 and
 * voltage at 20. setVoltage, setCloseCode, setDate and updateBroadcast write into the same buffer,
 * so later reads see their changes.
 */
package com.belberen.blelibrary.bledev;

import android.text.TextUtils;
import android.util.Log;

import com.belberen.blelibrary.bleb266.BleTypeKeyB266;
import com.belberen.blelibrary.blelock.BleTypeKeyV1;
import com.belberen.blelibrary.blew266.BleTypeKeyW266;
import com.belberen.blelibrary.cryption.SXLTools;
import com.belberen.blelibrary.log.LogEx;

import java.io.UnsupportedEncodingException;
import java.util.Date;

public class BleBroadcast {


                private String LOG_TAG = "BleBroadcast";

                /**
                 * advertisement data
                 */
                private byte[] mAdvdata = new byte[30];

                /**
                 * device mac
                 */

                private byte[] _MacBytes = new byte[6];
                private String mStrMac;
                private String mDeviceName;
                /**
                 * Cache written by getDevAddr each time it runs; it is 0 before the first call.
                 */
                private long mDevAddr = 0;
                private int mRSSI;
                private String mFireVer;
                /**
                 * Holds the last string built by getDate for type 97 or 99.
                 */
                private String mDate;
                private String m_CloseCode;
                private String m_LockState;
                private byte lockType;
                private Date mLastAdvTime;

                /**
                 * Set from the second payload byte only when a type 99 structure is parsed;
                 * otherwise it stays 0.
                 */
                public byte subtype;
                /**
                 * Filled by the constructor through getCloseCode. It stays 0 for types other than
                 * 97 and 99, and changes only when getCloseCode runs again.
                 */
                public long closeCode = 0;

                /**
                 * Captured from payload byte 2 during parsing for types 97 and 99, or set through
                 * setM_CMD.
                 */
                private int m_CMD;
                private int m_LockID;

    /**
     * Order matters: fetchAdvData must fill mAdvdata before getCloseCode reads the type byte and
     * bytes 12–15. devName and macAddr may be null, because the getters substitute placeholders.
     */
    public BleBroadcast(String devName, String macAddr, int rssi, byte[] advdata) {
                        super();
        this.mDeviceName = devName;
        this.mStrMac = macAddr;
        this.mRSSI = rssi;
        fetchAdvData(advdata);

        closeCode = getCloseCode();
                }

    /**
     * fetch data
     */
    public void fetchAdvData(byte[] value){
        String advHex = SXLTools.BytesToHexString(value);

        LogEx.d(LOG_TAG, "fetchAdvData  " + advHex+"      "+getDeviceName());

        // A null or empty buffer leaves mAdvdata all zero, so getDevType reports 0 and the
        // type-dependent getters return their defaults.
        if (value == null || value.length == 0) return;

        // len is a signed byte, so a length byte of 0x80 or more reads as negative and stops the
        // walk at the len < 0 check below.
        byte len = value[0];

        int i = 0;
        while (true) {
            // Moves i past the length byte and the len bytes of this structure, so i lands on the
            // next length byte. Example: for a buffer starting 02 01 06 16 ..., the first pass
            // gives i = 3, and the second, with len 0x16 = 22, gives i = 26.
            i = i + len + 1;

            // A structure that would run past the end of the buffer is not read, and parsing
            // stops.
            if (i > value.length) {
                break;
            }

            // A zero length byte ends the walk.
            if (len == 0) {
                break;
            }

            if (len < 0 || i > value.length) {
                break;
            }

            // The payload length excludes the type byte that follows the length byte. By this
            // point len is at least 1, so the array size is never negative.
            byte[] data = new byte[len - 1];

            // The start index i - len + 1 is two bytes after the length byte, which skips both it
            // and the type byte. In the example above, the 21-byte payload is copied from index 5.
            System.arraycopy(value, i - len + 1, data, 0, data.length);

            // A structure holding only its type byte has no payload, so the next length is read
            // and the loop continues without the checks below.
            if (data.length == 0) {

                Log.e(LOG_TAG, " data.length == 0");
                if(i >= value.length){
                    break;
                }else{
                    len = value[i];
                }

                LogEx.d(LOG_TAG, "pos = " + i + "  len " );
                continue;
            }


            if (data.length > 10) {
                LogEx.e(LOG_TAG, " data.length = " + data.length + "   data[0] = " + (data[0] & 0xff) + "   data[1] = " + (data[1]) + "  177");
            }

            // Only payloads longer than 19 bytes are considered; shorter ones are skipped and the
            // walk continues. The first payload byte selects the type that ends up in mAdvdata[0].
            if (data.length > 19) {
                LogEx.e(LOG_TAG, " data.length = " + data.length + "   data[0] = " + (data[0] & 0xff) + "   data[1] = " + (data[1]) + "  177");
                // 177, 0x61 (97) and 0x63 (99) are the three types the rest of the class switches
                // on. Each match copies at most 30 bytes over the start of the buffer, so a later
                // matching structure replaces an earlier one. Bytes beyond a shorter payload keep
                // their previous contents.
                if ((data[0] & 0xff) == 177) {
                    LogEx.e(LOG_TAG, " data.length = " + data.length + "   data[0] = " + (data[0] & 0xff) + "   data[1] = " + (data[1]) + "  177");
                    System.arraycopy(data, 0, mAdvdata, 0, Math.min(data.length, mAdvdata.length));

                    Log.d(LOG_TAG, "ox51  advdata len = " + data.length);

                    advHex = SXLTools.BytesToHexString(mAdvdata);

                } else if ((data[0] & 0xff) == 0x61) {

                    System.arraycopy(data, 0, mAdvdata, 0, Math.min(data.length, mAdvdata.length));

                    Log.d(LOG_TAG, "0xb0  advdata len = " + data.length);

                    advHex = SXLTools.BytesToHexString(mAdvdata);

                    // For type 97, payload byte 2 is captured as m_CMD; it is the same byte getCmd
                    // reads for this type.
                    m_CMD = mAdvdata[2];

                } else if ((data[0] & 0xff) == 0x63) {

                    // Only type 99 records a subtype. It comes from the second payload byte, which
                    // is also the mAdvdata[1] that getSubDevType returns.
                    setSubtype(data[1]);

                    System.arraycopy(data, 0, mAdvdata, 0, Math.min(data.length, mAdvdata.length));

                    Log.d(LOG_TAG, "0xb0  advdata len = " + data.length);

                    advHex = SXLTools.BytesToHexString(mAdvdata);

                    m_CMD = mAdvdata[2];
                }else{
                    // A long payload with any other first byte ends parsing, so structures after
                    // it are never examined.
                    break;
                }
            }

            // Reaching the exact end of the buffer ends the walk; otherwise the byte at i is the
            // next structure's length.
            if(i >= value.length){
                break;
            }else{
                len = value[i];
            }

            LogEx.d(LOG_TAG, "pos = " + i + "  len " );

        }


    }

    /**
     * 设置品类
     */
    public void setSubtype(byte subtype) {
        this.subtype = subtype;
    }

    /**
     * 获取品类
     */
    public byte getSubtype() {
        return subtype;
    }

    public int getCmd(){
                                // Starts from byte 11, which remains the answer for type 177 and
                                // for unknown types; types 99 and 97 read byte 2 instead. The byte
                                // is sign-extended on return, so 0x90 yields -112.
                                byte cmd = mAdvdata[11];

                                int devType = getDevType();
                                switch (devType){
                                        case 177:{
                                                cmd = mAdvdata[11];
                                        }
                                        break;

                                        case 99:{
                                                Log.e(LOG_TAG,"  "+mAdvdata[2]);
                                                cmd = mAdvdata[2];
                                        }
                                        break;

                                        case 97: {
                                                cmd = mAdvdata[2];
                                        }
                                        break;

                                        default:
                                }

                                return cmd;
                }

    /**
     * Reads raw byte 2 regardless of type; for types 97 and 99 this matches getCmd.
     */
    public byte getBrocom(){
        return mAdvdata[2];
    }

                public String getDeviceName(){
                    // A null or empty name is replaced and stored, so later calls, including the
                    // log line in fetchAdvData, see "No Name".
                    if (TextUtils.isEmpty(mDeviceName)) {
                            mDeviceName = "No Name";
                        }

                        return mDeviceName;
                }

                public int getDeviceRssi(){
                        return mRSSI;
                }

                public String getDeviceMac(){
                    // A null or empty address is replaced and stored as "No Mac" in the same way
                    // as the name.
                    if (TextUtils.isEmpty(mStrMac)) {
                            mStrMac = "No Mac";
                        }

                    return mStrMac;
                }

    public String getFireVer(){
                        return mFireVer;
                }

                /**
                 * get macAddr bytes
                 */
                public byte[] getMacAddr(){
                        // Returns the six-byte field itself rather than a copy.
                        return _MacBytes;
                }

    public boolean requireConnect(){

        // True only when byte 3 is 0x03, read the same way for every type. For types 97 and 99
        // this byte is also the first byte of the address read by getDevAddr.
        if( mAdvdata[3]==0x03){

            return true;
        }

                        return false;
                }

                public int getDevType(){
                        // mAdvdata[0] is the first payload byte that fetchAdvData matched, masked
                        // to 0–255 so the comparison with 177 works; it is 0 when no structure
                        // matched.
                        LogEx.d(LOG_TAG, "mDevice Nme = "+mDeviceName+" type  "+(mAdvdata[0]&0xff));

                        return (mAdvdata[0] & 0xff);
                }

                public int getSubDevType(){
                        // Byte 1 read unsigned; for type 99 it equals subtype masked to 0–255.
                        return (mAdvdata[1]&0xff);
                }

                public long getDevAddr(){
                    // Copies bytes 3–6 into a scratch array in reverse order, byte 6 first, before
                    // SXLTools.bytesToLong converts it; the result is also cached in mDevAddr.
                    byte[] mtmp = new byte[4];
                    mtmp[3] = mAdvdata[3];
                    mtmp[2] = mAdvdata[4];
                    mtmp[1] = mAdvdata[5];
                    mtmp[0] = mAdvdata[6];
                        mDevAddr = SXLTools.bytesToLong(mtmp,0);

                        return mDevAddr;
                }

                public String getVersionInfo(){
                        String ver = null;
                        byte VER[] = new byte[4];
                        try{
                                // Decodes bytes 16–19 as four ASCII characters. getLockId reads
                                // the same bytes as a number, and for types 97 and 99 bytes 17–19
                                // also begin the date.
                                System.arraycopy(mAdvdata, 16, VER, 0, VER.length);

                                ver = new String(VER,"ascii");
                                Log.i(LOG_TAG," 钥匙版本号 ： "+ver);

                                Log.i(LOG_TAG," 钥匙版ID ： "+getEkeyId());
                        }catch(UnsupportedEncodingException e){
                                e.printStackTrace();
                        }

                        return ver;
                }

                public long getEkeyId(){
                        // Uses the same four bytes and the same conversion as getDevAddr.
                        return getDevAddr();
                }

    public void setVoltage(byte voltage) {
        // Types 97 and 99 store voltage at byte 11, where getVoltage reads it; calls for any other
        // type change nothing.
        if(getDevType()==97) {

            mAdvdata[11] = voltage;

            byte[] voltageByte = new byte[1];

            voltageByte[0] = voltage;
            // This is for logging only; the one-byte copy does not feed back into the buffer.
            LogEx.d(LOG_TAG, SXLTools.byteToInt(voltageByte) + "     ---    ");

        }else if(getDevType()==99){

            mAdvdata[11] = voltage;

            byte[] voltageByte = new byte[1];

            voltageByte[0] = voltage;
            LogEx.d(LOG_TAG, SXLTools.byteToInt(voltageByte) + "     ---    ");

        }
    }

    public void setCloseCode(byte[] cc){
        // cc must have at least four elements. They are stored in order at bytes 12–15, the bytes
        // getCloseCode reads, and calls for other types are ignored. The public closeCode field
        // keeps its old value until getCloseCode runs again.
        if(getDevType()==97) {
            mAdvdata[12] = cc[0];
            mAdvdata[13] = cc[1];
            mAdvdata[14] = cc[2];
            mAdvdata[15] = cc[3];

            byte[] closeCode = new byte[4];

            // The reversed copy is built only for the log line.
            closeCode[3] = mAdvdata[12];
            closeCode[2] = mAdvdata[13];
            closeCode[1] = mAdvdata[14];
            closeCode[0] = mAdvdata[15];

            LogEx.d(LOG_TAG, SXLTools.byteToInt(closeCode) + "     ---    ");

        }else if(getDevType()==99){
            mAdvdata[12] = cc[0];
            mAdvdata[13] = cc[1];
            mAdvdata[14] = cc[2];
            mAdvdata[15] = cc[3];

            byte[] closeCode = new byte[4];

            closeCode[3] = mAdvdata[12];
            closeCode[2] = mAdvdata[13];
            closeCode[1] = mAdvdata[14];
            closeCode[0] = mAdvdata[15];

            LogEx.d(LOG_TAG, SXLTools.byteToInt(closeCode) + "     ---    ");
        }

                }

                public long getCloseCode(){

                    LogEx.d(LOG_TAG, "     --- 1   ");

                    // Type 177 uses bytes 12–15 for a random value instead, so it and unknown
                    // types return 0 without touching the closeCode field.
                    switch (BleBroadcast.this.getDevType()) {

                    case 177:
                    break;
                    case 97:
                        LogEx.d(LOG_TAG, "     --- 1   "+mAdvdata.length);

                        // mAdvdata is always 30 bytes, so bytes 12–15 exist here.
                        if(mAdvdata.length > 15) {

                            byte[] code = new byte[4];

                            // Unlike getDevAddr and getTmpCommKeyRandom, these bytes go to
                            // bytesToLong in buffer order without reversal.
                            code[0] = mAdvdata[12];
                            code[1] = mAdvdata[13];
                            code[2] = mAdvdata[14];
                            code[3] = mAdvdata[15];

                            // Assigning here also refreshes the public closeCode field.
                            closeCode = SXLTools.bytesToLong(code, 0);

                            LogEx.d(LOG_TAG, getMacAddr() + "    closeCode =  " + closeCode);

                            return closeCode;

                        }else{
                            LogEx.d(LOG_TAG, "     --- 1   "+mAdvdata.length);
                            return 0;
                        }


                    // Type 99 repeats the type 97 branch on the same offsets.
                    case 99:
                        LogEx.d(LOG_TAG, "     --- 1   "+mAdvdata.length);

                        if(mAdvdata.length > 15) {

                            byte[] code = new byte[4];

                            code[0] = mAdvdata[12];
                            code[1] = mAdvdata[13];
                            code[2] = mAdvdata[14];
                            code[3] = mAdvdata[15];

                            closeCode = SXLTools.bytesToLong(code, 0);

                            LogEx.d(LOG_TAG, getMacAddr() + "    closeCode =  " + closeCode);

                            return closeCode;
                        }else{
                            LogEx.d(LOG_TAG, "      --- 1   "+mAdvdata.length);
                            return 0;
                        }
                    default:
                    break;
                    }

                        return 0;
                }

    public void setDate(byte[] date){
        // date must have at least six elements. They land in order at bytes 17–22, which getDate
        // reads, and calls for other types are ignored.
        if(getDevType()==97) {
            mAdvdata[17] = date[0];
            mAdvdata[18] = date[1];
            mAdvdata[19] = date[2];
            mAdvdata[20] = date[3];
            mAdvdata[21] = date[4];
            mAdvdata[22] = date[5];


            byte[] dateBytes = new byte[6];

            dateBytes[5] = mAdvdata[17];
            dateBytes[4] = mAdvdata[18];
            dateBytes[3] = mAdvdata[19];
            dateBytes[2] = mAdvdata[20];
            dateBytes[1] = mAdvdata[21];
            dateBytes[0] = mAdvdata[22];
            LogEx.d(LOG_TAG, SXLTools.byteToInt(dateBytes) + "     ---    ");

        }else if(getDevType()==99){

            mAdvdata[17] = date[0];
            mAdvdata[18] = date[1];
            mAdvdata[19] = date[2];
            mAdvdata[20] = date[3];
            mAdvdata[21] = date[4];
            mAdvdata[22] = date[5];

            byte[] dateBytes = new byte[6];

            dateBytes[5] = mAdvdata[17];
            dateBytes[4] = mAdvdata[18];
            dateBytes[3] = mAdvdata[19];
            dateBytes[2] = mAdvdata[20];
            dateBytes[1] = mAdvdata[21];
            dateBytes[0] = mAdvdata[22];
            LogEx.d(LOG_TAG, SXLTools.byteToInt(dateBytes) + "     ---    ");

        }
    }

                public String getDate(){

                    LogEx.d(LOG_TAG, "     --- 1   ");

                                    switch (BleBroadcast.this.getDevType()) {

                                            // Type 177 has no date in its buffer and returns an
                                            // empty string, as unknown types do.
                                            case 177:
                                                    return "";

                case 97:
                    LogEx.d(LOG_TAG, "     --- 1   "+mAdvdata.length);


                    // For this type, mDate is rebuilt from scratch on each call, so it reflects
                    // the current buffer.
                    mDate = "";

                    if(mAdvdata.length > 21) {


                        // Each of bytes 17–22 is converted separately through a one-byte array and
                        // appended as at least two decimal digits.
                        byte[] date = new byte[1];

                        int d = 0;

                        date[0] = mAdvdata[17];
                        d = SXLTools.byteToInt(date);

                        // Pads single digits so each field is two characters wide; for example,
                        // values 5 and 14 append "05" and "14". A value above 99 appends three
                        // digits and shifts every later field.
                        if (d < 10) {
                            mDate =mDate+ "0";
                        }

                        mDate = mDate + d;


                        date[0] = mAdvdata[18];
                        d = SXLTools.byteToInt(date);
                        if (d < 10) {

                            mDate = mDate + "0";
                        }
                        mDate = mDate + d;


                        date[0] = mAdvdata[19];
                        d = SXLTools.byteToInt(date);
                        if (d < 10) {
                            mDate =mDate+ "0";
                        }

                        mDate = mDate + d;


                        date[0] = mAdvdata[20];
                        d = SXLTools.byteToInt(date);

                        if (d < 10) {
                            mDate =mDate+ "0";
                        }

                        mDate = mDate + d;


                        date[0] = mAdvdata[21];
                        d = SXLTools.byteToInt(date);
                        if (d < 10) {
                            mDate =mDate+ "0";
                        }

                        mDate = mDate + d;


                        date[0] = mAdvdata[22];
                        d = SXLTools.byteToInt(date);
                        if (d < 10) {
                            mDate =mDate+ "0";
                        }

                        mDate = mDate + d;

                        return mDate;
                    }else{
                        LogEx.d(LOG_TAG, "     --- 1   "+mAdvdata.length);
                        return "";
                    }

                // Type 99 builds the string exactly as type 97 does.
                case 99:
                    LogEx.d(LOG_TAG, "      --- 1   "+mAdvdata.length);


                    mDate = "";

                    if(mAdvdata.length > 21) {


                        byte[] date = new byte[1];

                        int d = 0;

                        date[0] = mAdvdata[17];
                        d = SXLTools.byteToInt(date);

                        if (d < 10) {
                            mDate =mDate+ "0";
                        }

                        mDate = mDate + d;


                        date[0] = mAdvdata[18];
                        d = SXLTools.byteToInt(date);
                        if (d < 10) {

                            mDate = mDate + "0";
                        }
                        mDate = mDate + d;


                        date[0] = mAdvdata[19];
                        d = SXLTools.byteToInt(date);
                        if (d < 10) {
                            mDate =mDate+ "0";
                        }

                        mDate = mDate + d;


                        date[0] = mAdvdata[20];
                        d = SXLTools.byteToInt(date);

                        if (d < 10) {
                            mDate =mDate+ "0";
                        }

                        mDate = mDate + d;


                        date[0] = mAdvdata[21];
                        d = SXLTools.byteToInt(date);
                        if (d < 10) {
                            mDate =mDate+ "0";
                        }

                        mDate = mDate + d;


                        date[0] = mAdvdata[22];
                        d = SXLTools.byteToInt(date);
                        if (d < 10) {
                            mDate =mDate+ "0";
                        }

                        mDate = mDate + d;

                        return mDate;
                    }else{
                        LogEx.d(LOG_TAG, "     --- 1   "+mAdvdata.length);
                        return "";
                    }

                default:
                    break;
        }


        return "";
    }

    public byte getLockType(){
        // Only type 177 carries a lock type; every other type gets 0.
        if(getDevType()!=177)
        {
            return 0;
        }

        LogEx.d(LOG_TAG, "     --- 1   ");

        if(mAdvdata.length > 21) {


            byte[] lockTypeByte = new byte[1];

            // Byte 21 is returned raw, so values of 0x80 and up are negative as a byte, while the
            // log shows SXLTools.byteToInt of the same byte.
            lockTypeByte[0] = mAdvdata[21];
            LogEx.d(LOG_TAG, "     v1 -- "+ SXLTools.byteToInt(lockTypeByte) );

            return lockTypeByte[0];
        }else{
            return 0;
        }
    }

    public int getVoltage() {
        int devType = getDevType();
        // Voltage sits at byte 20 for type 177 and at byte 11 for types 97 and 99; unknown types
        // give 0.
        switch (devType){
            case 177:
            {
                LogEx.d(LOG_TAG, "     --- 1   ");

                if(mAdvdata.length > 20) {


                    byte[] voltageByte = new byte[1];

                    voltageByte[0] = mAdvdata[20];
                    LogEx.d(LOG_TAG, "     v1 -- "+ SXLTools.byteToInt(voltageByte) );

                    return SXLTools.byteToInt(voltageByte);
                }else{
                    return 0;
                }
            }

            case 99:
            {
                LogEx.d(LOG_TAG, "      --- 1   "+mAdvdata.length);

                if(mAdvdata.length > 15) {


                    byte[] voltageByte = new byte[1];

                    voltageByte[0] = mAdvdata[11];
                    LogEx.d(LOG_TAG, SXLTools.byteToInt(voltageByte) + "     --- 1   ");
                    return SXLTools.byteToInt(voltageByte);
                }else{
                    LogEx.d(LOG_TAG, "     --- 1   "+mAdvdata.length);
                    return 0;
                }
            }

            case 97: {

                LogEx.d(LOG_TAG, "     --- 1   "+mAdvdata.length);

                if(mAdvdata.length > 15) {


                    byte[] voltageByte = new byte[1];

                    voltageByte[0] = mAdvdata[11];
                    LogEx.d(LOG_TAG, SXLTools.byteToInt(voltageByte) + "     --- 1   ");
                    return SXLTools.byteToInt(voltageByte);
                }else{
                    LogEx.d(LOG_TAG, "     --- 1   "+mAdvdata.length);
                    return 0;
                }
            }

            default:
                break;
        }

        return 0;
    }

    /**
     * 锁编号
     */
                public long getLockId(){

                        // Reads bytes 16–19 for every type, the same bytes getVersionInfo shows as
                        // text, with no reversal before SXLTools.byteToInt.
                        if(mAdvdata.length>=20){
                                byte[] data = new byte[4];
                                data[0] = mAdvdata[16];
                                data[1] = mAdvdata[17];
                                data[2] = mAdvdata[18];
                                data[3] = mAdvdata[19];
                                return SXLTools.byteToInt(data);
                        }

                        return 0;
                }

                /**
                 * 广告包数据
                 */
                public byte[] getAdvdata(){
                        // Returns the live buffer, not a copy. updateBroadcast reads another
                        // instance's buffer through it, and a caller that writes to it changes
                        // every getter's result.
                        return mAdvdata;
                }

    public BleDevType getDevBleType(){
        LogEx.d(LOG_TAG, " type = "+getDevType()+"  name = "+getDeviceName());
                        // Maps the type byte to the instance returned by one of three getInstance
                        // calls. Any other type, including 0 from an unmatched advertisement,
                        // yields null.
                        switch(getDevType()){
                                case 99:
                                        return BleTypeKeyB266.getInstance();

                                case 97:
                                        return BleTypeKeyW266.getInstance();

                                case 177:
                                        return BleTypeKeyV1.getInstance();

                                default:
                                        break;
                        }

                        return null;
                }

                public byte[] getBindBytes(){

                return null;
                }

                public byte[] getCommBytes(){

                return null;
                }

                public void setM_CMD(int m_CMD) {
                                // fetchAdvData also writes this field for types 97 and 99, so a
                                // later call to fetchAdvData can replace a value set here.
                                this.m_CMD = m_CMD;
                        }

                public int getM_CMD() {
                // Unlike getCmd, which rereads the buffer, this returns the stored value; for type
                // 177 it stays 0 unless it was set.
                return m_CMD;
                }



                public void setM_LockID(int m_LockID) {
                                // The value is held only here; nothing in this class reads it or
                                // derives it from the advertisement.
                                this.m_LockID = m_LockID;
                        }

                public int getM_LockID() {
                return m_LockID;
                }



                public void setM_LockState(String m_LockState) {
                                this.m_LockState = m_LockState;
                        }

                public String getM_LockState() {
                return m_LockState;
                }



                public void setM_CloseCode(String m_CloseCode) {
                                // This string is kept apart from the numeric closeCode field, and
                                // setting one does not change the other.
                                this.m_CloseCode = m_CloseCode;
                        }

                public String getM_CloseCode() {
                return m_CloseCode;
                }




                public String getTmpCommKeyRandom(){
                                // For type 177, bytes 12–15 are reversed, byte 15 first, converted
                                // with bytesToLong and returned as decimal text. For types 97 and
                                // 99 the same bytes are the close code, and every type other than
                                // 177 gets null.
                                if(getDevType()==177){

                                        byte[] mtmp = new byte[4];
                                        mtmp[3] = mAdvdata[12];
                                        mtmp[2] = mAdvdata[13];
                                        mtmp[1] = mAdvdata[14];
                                        mtmp[0] = mAdvdata[15];
                                        long random = SXLTools.bytesToLong(mtmp,0);
                                        Log.i(LOG_TAG," 钥匙随机数 ： "+random+"  "+getDeviceMac());

                                        return String.valueOf(random);
                                }

                                return null;
                }

                public void updateBroadcast(BleBroadcast broadcast){

                                        // Merges only when both broadcasts have the same type, 97
                                        // or 99; mismatched or other types leave this buffer
                                        // untouched.
                                        if(getDevType()==97 &&  broadcast.getDevType()==97) {

                                                // Copies close code bytes 12–15 from the other
                                                // broadcast; the closeCode field is not recomputed
                                                // here.
                                                if(mAdvdata.length > 15 && broadcast.getAdvdata().length > 15) {

                                                mAdvdata[12] = broadcast.getAdvdata()[12];
                                                mAdvdata[13] = broadcast.getAdvdata()[13];
                                                mAdvdata[14] = broadcast.getAdvdata()[14];
                                                mAdvdata[15] = broadcast.getAdvdata()[15];

                                                byte[] closeCode = new byte[4];

                                                closeCode[3] = mAdvdata[12];
                                                closeCode[2] = mAdvdata[13];
                                                closeCode[1] = mAdvdata[14];
                                                closeCode[0] = mAdvdata[15];
                                                LogEx.d(LOG_TAG, SXLTools.byteToInt(closeCode) + "     ---    ");
                                            }

                                                // Copies date bytes 17–22. Voltage at byte 11, the
                                                // address bytes, subtype and RSSI stay as they were.
                                                if(mAdvdata.length > 21 && broadcast.getAdvdata().length > 21)

                                            {
                                                mAdvdata[17] = broadcast.getAdvdata()[17];
                                                mAdvdata[18] = broadcast.getAdvdata()[18];
                                                mAdvdata[19] = broadcast.getAdvdata()[19];
                                                mAdvdata[20] = broadcast.getAdvdata()[20];
                                                mAdvdata[21] = broadcast.getAdvdata()[21];
                                                mAdvdata[22] = broadcast.getAdvdata()[22];

                                            }

                                        }else if(getDevType()==99 &&  broadcast.getDevType()==99){

                        // Type 99 merges the same byte ranges as type 97.
                        if(mAdvdata.length > 15 && broadcast.getAdvdata().length > 15) {

                            mAdvdata[12] = broadcast.getAdvdata()[12];
                            mAdvdata[13] = broadcast.getAdvdata()[13];
                            mAdvdata[14] = broadcast.getAdvdata()[14];
                            mAdvdata[15] = broadcast.getAdvdata()[15];

                            byte[] closeCode = new byte[4];

                            closeCode[3] = mAdvdata[12];
                            closeCode[2] = mAdvdata[13];
                            closeCode[1] = mAdvdata[14];
                            closeCode[0] = mAdvdata[15];
                            LogEx.d(LOG_TAG, SXLTools.byteToInt(closeCode) + "     ---    ");
                        }

                        if(mAdvdata.length > 21 && broadcast.getAdvdata().length > 21)

                        {
                            mAdvdata[17] = broadcast.getAdvdata()[17];
                            mAdvdata[18] = broadcast.getAdvdata()[18];
                            mAdvdata[19] = broadcast.getAdvdata()[19];
                            mAdvdata[20] = broadcast.getAdvdata()[20];
                            mAdvdata[21] = broadcast.getAdvdata()[21];
                            mAdvdata[22] = broadcast.getAdvdata()[22];

                        }
                                        }
                }


}
