/*
 * Wraps one shared SQLite connection and maps rows of the CloudInfo and PreUnLockInfo tables to
 * and from objects of those names. getInstance(Context) must run first: it builds the helper and
 * opens the writable database that every later call uses, while the no-argument getInstance only
 * returns that object and gives null before then. Reads fetch whole tables through rawQuery and
 * the cursor converters, and the PreUnLockInfo lookup and delete by id scan that full list in Java
 * before acting.
 */
package com.dortenex.ontico.ble.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DBManager {
    private static String TAG="DBManager";
    private static DBManager dbManager = null;

    public static DBManager getInstance(Context context) {
        if (dbManager == null) {
            dbManager = new DBManager(context);
        }

        return dbManager;
    }
    public static DBManager getInstance() {
        return dbManager;
    }
    private DBHelper helper = null;
    private SQLiteDatabase db = null;

    private DBManager(Context context) {
        helper = new DBHelper(context);
        db = helper.getWritableDatabase();
    }

    /**
     * CloudID is left out so SQLite assigns it; the passed object's CloudID is not updated, so
     * read the row back to learn the new id.
     */
    public void addCloudInfo(CloudInfo cloudInfo) {
        db.execSQL("INSERT INTO CloudInfo(ServerIP,Port,CommKey)VALUES(?,?,?)",
                new Object[]{cloudInfo.getServerIP(), cloudInfo.getPort(), cloudInfo.getCommKey()});
    }
    public void addPreUnLockInfo(PreUnLockInfo preUnLockInfo) {
        // LockID is written explicitly as the primary key, so inserting an id that already exists
        // makes execSQL throw SQLException rather than replace the row; existing ids go through
        // updatePreUnLockInfo.
        db.execSQL("INSERT INTO PreUnLockInfo(LockID,data,validDate)VALUES(?,?,?)",
                new Object[]{preUnLockInfo.getLockID(), preUnLockInfo.getData(),preUnLockInfo.getValidDate()});
    }
    public void updateCloudInfo(CloudInfo cloudInfo) {
        ContentValues cv = new ContentValues();
        cv.put("ServerIP", cloudInfo.getServerIP());
        cv.put("Port", cloudInfo.getPort());
        cv.put("CommKey", cloudInfo.getCommKey());

        String[] args = {String.valueOf(cloudInfo.getCloudID())};
        // Matches on the object's CloudID; when no row has that id nothing changes, and the
        // returned count of zero is ignored.
        db.update("CloudInfo", cv, "CloudID=?", args);
    }
    public void updatePreUnLockInfo(PreUnLockInfo preUnLockInfo) {
        ContentValues cv = new ContentValues();
        cv.put("LockID", preUnLockInfo.getLockID());
        cv.put("data", preUnLockInfo.getData());
        cv.put("validDate", preUnLockInfo.getValidDate());

        String[] args = {String.valueOf(preUnLockInfo.getLockID())};
        // LockID is both written and used as the filter, so this never changes a row's key.
        db.update("PreUnLockInfo", cv, "LockID=?", args);
    }


    public List<CloudInfo> queryCloudInfo() {
        Cursor c = db.rawQuery("select * from CloudInfo", null);
        return convertCursorToCloudInfoList(c);
    }
    public List<PreUnLockInfo> queryPreUnLockInfo() {
        Cursor c = db.rawQuery("select * from PreUnLockInfo", null);
        return convertCursorToPreUnLockInfoList(c);
    }
    /**
     * Reads each column by name and closes the cursor at the end, so a cursor handed in cannot be
     * read again afterwards; no rows gives an empty list.
     */
    public List<CloudInfo> convertCursorToCloudInfoList(Cursor cursor) {
        List<CloudInfo> list = new ArrayList<CloudInfo>();

        while (cursor.moveToNext()) {
            CloudInfo cloudInfo = new CloudInfo();
            cloudInfo.setCloudID(cursor.getInt(cursor.getColumnIndex("CloudID")));
            cloudInfo.setServerIP(cursor.getString(cursor.getColumnIndex("ServerIP")));
            cloudInfo.setPort(cursor.getString(cursor.getColumnIndex("Port")));
            cloudInfo.setCommKey(cursor.getString(cursor.getColumnIndex("CommKey")));

            list.add(cloudInfo);
        }
        cursor.close();

        return list;
    }
    public List<PreUnLockInfo> convertCursorToPreUnLockInfoList(Cursor cursor) {
        List<PreUnLockInfo> list = new ArrayList<PreUnLockInfo>();

        while (cursor.moveToNext()) {
            PreUnLockInfo preUnLockInfo = new PreUnLockInfo();
            preUnLockInfo.setLockID(cursor.getInt(cursor.getColumnIndex("LockID")));
            preUnLockInfo.setData(cursor.getString(cursor.getColumnIndex("data")));
            preUnLockInfo.setValidDate(cursor.getString(cursor.getColumnIndex("validDate")));
            list.add(preUnLockInfo);
        }
        cursor.close();

        return list;
    }

    public void deleteCloudInfo(String id) {
        db.delete("CloudInfo", "CloudID=?", new String[] { id });
    }
    public void deletePreUnLockInfo(String id) {
        // The row is deleted only when id equals the decimal text of a stored LockID exactly: "7"
        // deletes lock 7, but "07" deletes nothing, because id is not parsed as in the lookup
        // below.
        List<PreUnLockInfo> list = convertCursorToPreUnLockInfoList(db.rawQuery("select * from PreUnLockInfo", null));
        for (PreUnLockInfo item : list) {
            if (String.valueOf(item.getLockID()).equalsIgnoreCase(id)) {
                db.delete("PreUnLockInfo", "LockID=?", new String[] {id});
                break;
            }
        }
    }
    public PreUnLockInfo queryPreUnLockInfo(String query){
        // Parsing and reprinting normalizes the id, so "007" becomes "7" and finds lock 7; a
        // non-numeric query throws NumberFormatException. Returns null when no row matches.
        query=String.valueOf(Integer.parseInt(query));
        List<PreUnLockInfo> list = convertCursorToPreUnLockInfoList(db.rawQuery("select * from PreUnLockInfo", null));
        for (PreUnLockInfo item : list) {
            if (String.valueOf(item.getLockID()).equalsIgnoreCase(query)) {
                return item;
            }
        }
        return null;
    }

    public void closeDB() {
        db.close();
    }
}
