/*
 * Opens the app's SQLite file through SQLiteOpenHelper and creates the CloudInfo and PreUnLockInfo
 * tables when the file is first created. DBManager builds one helper and keeps its writable
 * database.
 */
package com.dortenex.ontico.ble.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "eh.columnar.db3";
    private static final int DATABASE_VERSION = 1;
    /**
     * SQLite does not enforce VARCHAR lengths, so these sizes do not cap the stored strings.
     */
    final String CloudInfo_CREATE_TABLE_SQL =
            "create table if not exists CloudInfo(CloudID integer primary key autoincrement," +
                    "ServerIP VARCHAR(20),Port VARCHAR(5),CommKey VARCHAR(16))";
    /**
     * Every DBManager query on pre-unlock info uses this PreUnLockInfo table.
     */
    final String PreUnLockInfo_CREATE_TABLE_SQL =
            "create table if not exists PreUnLockInfo(LockID integer primary key autoincrement," +
                    "data VARCHAR(50),validDate VARCHAR(20))";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        sqLiteDatabase.execSQL(CloudInfo_CREATE_TABLE_SQL);
        sqLiteDatabase.execSQL(PreUnLockInfo_CREATE_TABLE_SQL);

    }

    /**
     * Left empty, so raising DATABASE_VERSION changes no table in an existing database; onCreate
     * runs only for a new file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
