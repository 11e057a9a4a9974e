/*
 * Mutable static fields holding schedule and storage-box initialisation strings, plus a BleB266
 * object with a position, shared across the app. Any code can overwrite them, and nothing
 * synchronises access.
 */
package com.dortenex.ontico.ble.util;

import com.belberen.blelibrary.bleb266.BleB266;

public class OnticoConstant {
    public static String startTime = "";//存储开始时间
    public static String endTime = "";//存储结束时间
    public static String fromDate = "";//存储开始日期
    public static String toDate = "";//存储结束日期
    public static String scheduleID = "";
    public static String scheduledLockId = "";

    public static String securamAtmId = "";//存储存储箱初始化时ID
    public static String securamLockInit = "";//存储存储箱Lock初始化时
    public static String securamLockStep = "";//存储存储箱Lock初始化时步骤
    public static String securamUserid = "";//存储存储箱Lock初始化时用户ID

    public static BleB266 bleB266Data=null;
    /**
     * Starts at -1, which lies outside any valid list index.
     */
    public static int bleB266Position=-1;

}
