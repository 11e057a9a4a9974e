/*
 * Stateless static helpers for MAC-based list lookups, local date and time strings, building XML
 * request bodies and reading single elements from XML replies. They also check Bluetooth state,
 * load bitmaps, copy files, parse file names and look up package versions. The XML builders call
 * getDate and getTime to stamp each request. Most helpers catch failures and return a fallback
 * value such as an empty string, null, 0 or -1 instead of throwing.
 */
package com.dortenex.ontico.ble.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Xml;

import com.belberen.blelibrary.bleb266.BleB266;
import com.belberen.blelibrary.blelock.BleKey;
import com.belberen.blelibrary.blew266.BleW266;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class Utils {
    private static final String LOG_TAG = "Utils";

    /**
     * Linear scan that matches on MAC address ignoring case, so "AA:BB" matches "aa:bb". The key,
     * the list and the key's MAC must be non-null, or a NullPointerException escapes.
     */
    public static boolean isContain(BleKey key, List<BleKey> list) {
        for (BleKey item : list)
            if (key.getMacAddress().equalsIgnoreCase(item.getMacAddress()))
                return true;

        return false;
    }

    /**
     * Same MAC comparison as isContain, for BleW266 entries.
     */
    public static boolean isContainW266(BleW266 key, List<BleW266> list) {
        for (BleW266 item : list)
            if (key.getMacAddress().equalsIgnoreCase(item.getMacAddress()))
                return true;

        return false;
    }

    /**
     * Same comparison again, for BleB266 entries.
     */
    public static boolean isContainB266(BleB266 key, List<BleB266> list) {
        for (BleB266 item : list)
            if (key.getMacAddress().equalsIgnoreCase(item.getMacAddress()))
                return true;

        return false;
    }

    /**
     * 返回YYYYMMDD日期格式的字符串
     *
     * @return
     */
    public static String getDate() {
        // Calendar.MONTH counts from 0, hence the +1. Month and day get a leading zero below 10,
        // so month index 2 and day 7 give "0307" after the year.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        StringBuilder sb = new StringBuilder();
        sb.append(year);

        if (month < 10) {
            sb.append(0);
        }
        sb.append(month);

        if (day < 10) {
            sb.append(0);
        }
        sb.append(day);

        return sb.toString();
    }

    /**
     * 返回HHMMSS时间格式的字符串
     *
     * @return
     */
    public static String getTime() {
        // HOUR_OF_DAY gives the 24-hour clock, and each part is zero-padded to two digits, so
        // 9:05:03 becomes "090503".
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        StringBuilder sb = new StringBuilder();
        if (hour < 10) {
            sb.append(0);
        }
        sb.append(hour);

        if (minute < 10) {
            sb.append(0);
        }
        sb.append(minute);

        if (second < 10) {
            sb.append(0);
        }
        sb.append(second);

        return sb.toString();
    }



    /**
     * Writes an XML document with root data. In order, it holds the ApplyForOTC function name,
     * code 0000, the current date and time, and the caller's lock ID, random value and user ID.
     */
    public static String getApplyOtcInfo(String lockId, String userId, String random) {
        StringWriter writer = new StringWriter();
        XmlSerializer serializer = android.util.Xml.newSerializer();

        try {
            serializer.setOutput(writer);
            // Declares UTF-8 encoding and standalone. Any serializer exception is swallowed, and
            // whatever was written before it is returned, possibly an empty string.
            serializer.startDocument("utf-8", true);
            serializer.startTag(null, "data");
            serializer.startTag(null, "FuncName");
            serializer.text("ApplyForOTC");
            serializer.endTag(null, "FuncName");
            serializer.startTag(null, "FuncCode");
            serializer.text("0000");
            serializer.endTag(null, "FuncCode");
            serializer.startTag(null, "FuncDate");
            serializer.text(getDate());
            serializer.endTag(null, "FuncDate");
            serializer.startTag(null, "FuncTime");
            serializer.text(getTime());
            serializer.endTag(null, "FuncTime");
            serializer.startTag(null, "LockID");
            serializer.text(lockId);
            serializer.endTag(null, "LockID");
            serializer.startTag(null, "Random");
            serializer.text(random);
            serializer.endTag(null, "Random");
            serializer.startTag(null, "UserID");
            serializer.text(userId);
            serializer.endTag(null, "UserID");
            serializer.endTag(null, "data");
            serializer.endDocument();
        } catch (Exception e) {

        }
        return writer.toString();
    }

    /**
     * Same envelope as getApplyOtcInfo, but with function ReportForClosed, code 0002, and the
     * close code in place of the random value and user ID.
     */
    public static String getApplyCloseCodeInfo(String lockId, String closeCode) {
        StringWriter writer = new StringWriter();
        XmlSerializer serializer = android.util.Xml.newSerializer();

        try {
            serializer.setOutput(writer);
            serializer.startDocument("utf-8", true);
            serializer.startTag(null, "data");
            serializer.startTag(null, "FuncName");
            serializer.text("ReportForClosed");
            serializer.endTag(null, "FuncName");
            serializer.startTag(null, "FuncCode");
            serializer.text("0002");
            serializer.endTag(null, "FuncCode");
            serializer.startTag(null, "FuncDate");
            serializer.text(getDate());
            serializer.endTag(null, "FuncDate");
            serializer.startTag(null, "FuncTime");
            serializer.text(getTime());
            serializer.endTag(null, "FuncTime");
            serializer.startTag(null, "LockID");
            serializer.text(lockId);
            serializer.endTag(null, "LockID");
            serializer.startTag(null, "CloseCode");
            serializer.text(closeCode);
            serializer.endTag(null, "CloseCode");
            serializer.endTag(null, "data");
            serializer.endDocument();
        } catch (Exception e) {

        }
        return writer.toString();
    }

    /**
     * 从XML中取出Result节点的文本，失败时返回空串
     *
     * @param res XML字符串
     * @return Result节点文本
     */
    public static String getResult(String res) {
        XmlPullParser parser = Xml.newPullParser();
        String Result = "";
        try {
            // Null or blank input is handed to the parser as a null stream. If that or malformed
            // XML throws, the catch returns the empty default.
            parser.setInput(res == null || res.trim().equals("") ? null
                    : new ByteArrayInputStream(res.getBytes()), "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Tag names match ignoring case. nextText reads the element's text and
                        // leaves the parser on its end tag, and a later Result element overwrites
                        // an earlier one.
                        if (parser.getName().equalsIgnoreCase("Result")) {
                            Result = parser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();// 获取下一条
            }
        } catch (Exception e) {

        }
        return Result;
    }

    /**
     * 从XML中取出OTCCode节点的文本，失败时返回空串
     *
     * @param res XML字符串
     * @return OTCCode节点文本
     */
    public static String getOTCCode(String res) {
        XmlPullParser parser = Xml.newPullParser();
        String Result = "";
        try {
            parser.setInput(res == null || res.trim().equals("") ? null
                    : new ByteArrayInputStream(res.getBytes()), "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // Same scan as getResult, keyed on the OTCCode element; the last match
                        // wins.
                        if (parser.getName().equalsIgnoreCase("OTCCode")) {
                            Result = parser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();// 获取下一条
            }
        } catch (Exception e) {

        }
        return Result;
    }

    public  static  boolean checkBleOpened(Context context)
    {
        // Assumes the device provides a Bluetooth service and adapter; only the adapter's enabled
        // flag decides the result.
        BluetoothManager bleManager =
                (BluetoothManager)(context.getSystemService(Context.BLUETOOTH_SERVICE));
        BluetoothAdapter bleAdp = bleManager.getAdapter();
        if(!bleAdp.isEnabled())
        {
            return  false;
        }

        return  true;
    }
    public static BitmapDrawable getBitmapResource(Context context,int res_Id)
    {
        Resources r = context.getResources();
        BitmapFactory.Options opt =new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and drops alpha, halving memory compared with
        // ARGB_8888.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        Bitmap bitmap;
        InputStream is = r.openRawResource(res_Id);
        try {
            // decodeStream returns null when it cannot decode, and that null bitmap is wrapped as
            // is. The finally block closes the stream whether or not decoding throws.
            bitmap = BitmapFactory.decodeStream(is,
                    null, opt);
        } finally {
            closeQuietly(is);
        }
        return  new BitmapDrawable(r,bitmap);
    }

    /**
     * 用流复制sd卡中文件
     *
     * @param oldPath
     * @param newPath
     * @return 成功返回0，失败返回-1
     */
    public static int copySdcardFile(String oldPath, String newPath) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            // FileOutputStream truncates an existing target. Any exception, such as a missing
            // source, returns -1 and may leave a partially written target.
            inputStream = new FileInputStream(oldPath);
            outputStream = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            // read returns -1 at end of file, which ends the loop; each pass copies a chunk of up
            // to 1024 bytes.
            while ((byteCount = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, byteCount);
            }
            inputStream.close();
            outputStream.close();
        } catch (Exception e) {
            return -1;
        } finally {
            // Runs after the explicit closes too, where closing an already closed file stream has
            // no effect. On failure, this is what releases the streams.
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
        return 0;
    }

    /**
     * Ignores null and swallows IOException, so cleanup never masks the caller's result.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 取路径中最后一个"/"与最后一个"."之间的文件名，找不到时返回null
     *
     * @param path
     * @return
     */
    public static String getFileName(String path) {
        // For "/data/update/firmware.bin", start is 12 and end is 21, giving "firmware". A path
        // with no slash or no dot returns null. A dot before the last slash makes end smaller than
        // start + 1, and substring throws.
        int start = path.lastIndexOf("/");
        int end = path.lastIndexOf(".");
        if (start != -1 && end != -1) {
            return path.substring(start + 1, end);
        }
        return null;
    }

    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName = null;
        try {
            // Returns null when the package lookup fails.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return versionName;
    }

    /**
     * 获取当前应用程序的版本号。
     */
    public static int getVersionCode(Context context) {
        // Falls back to 0 when the package lookup fails; otherwise returns the package's integer
        // versionCode.
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        int versionCode = 0;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return versionCode;
    }

}
