/*
 * Application-wide values: device types, key strings, return and initialisation codes, lengths,
 * timeouts, event and status codes, activity request codes and command codes, plus two
 * upgrade-progress fields. Fields not declared final are plain mutable statics that any code may
 * reassign. The final int fields are compile-time constants that can be used as switch case
 * labels.
 */
package com.dortenex.ontico.ble.util;

public class  Constant {
    /**设备类型*/
    public static int DEV_Cloud = 1;
    public static int DEV_App = 2;
    public static int DEV_Key = 3;
    public static int DEV_Clock = 4;
    public static int DEV_Key_TempComm = 5;

    /**
     * Reassignable string fields, so any code that reads them gets whatever value was last
     * assigned.
     */
    public static String FixKey_For_Key = "YOUR_FIXKEY_FOR_KEY";
    public static String Fix1_For_Server = "YOUR_FIX1_FOR_SERVER";
    public static String Fix2_For_Server = "YOUR_FIX2_FOR_SERVER";

    public static String Befor_Reg_SignKey = "YOUR_SIGN_KEY";
    public static String StaticPwd = "YOUR_STATIC_PWD";
    public static String FixKey_For_Clock = "YOUR_FIXKEY_FOR_CLOCK";
    public static String FixKey_For_Updatelock = "YOUR_FIXKEY_FOR_UPDATELOCK";
    /**
     * Return codes are ints, unlike the initialisation results below, which are the strings "1"
     * and "0" and must be compared as strings.
     */
    public static int RetCode_ERR = 1;
    public static int RetCode_Success = 0;
    public static int RetCode_NULL = 9999;

    public static String Init_Succ = "1";
    public static String Init_Err = "0";

    /**
     * Lengths and timeout counts are plain ints with no units stated here, so callers decide how
     * to interpret them.
     */
    public static int Random_Length = 8;
    public static int CallSeq_Length = 2;
    public static int BLE_Scan_Time = 9000;
    public static int BLE_Send_TimeOut = 10;
    public static int BLE_Short_Send_TimeOut = 8;
    public static int TCP_Send_TimeOut = 10;
    public static int BLE_Update_TimeOut = 130;
    public static int BLE_Connect_TimeOut = 10;

    /**
     * Message codes from here on are final, unlike the CMD_ values further down, which are mutable
     * ints and cannot appear as case labels.
     */
    public static final int NEW_BLE_SCANED = 1;//发现新蓝牙
    public static final int SCAN_BLE_COMPLETE = 2;//刷新蓝牙完成
    public static final int SINGN_CHECK_ERROR = 4;//签名校验失败
    public static final int SET_PARAM_REPLY = 4;//初始化参数应答
    public static final int GET_PARAM_REPLY = 5;//恢复参数应答

    public static final int INIT_EKEY_REPLY = 6;//初始化eKey应答
    public static final int RECOVERY_EKEY_REPLY = 7;//恢复eKey应答

    public static final int INIT_LOCK_REPLY = 8;//初始化密码锁应答
    public static final int RECOVERY_LOCK_REPLY = 9;//恢复密码锁应答

    public static final int REQUESTCODE_FROM_ACTIVITY = 0x100;
    public static final int REQUESTCODEPADLOCK_FROM_ACTIVITY = 0x101;

    public static final int KEY_DISABLED = 33;
    public static final int KEY_ALREADY_ADDED = 80;
    public static final int KEY_NO_EXIST = 81;
    public static final int KEY_INITED = 82;

    public static final int LOCK_ALREADY_ADDED = 84;
    public static final int LOCK_NO_EXIST = 85;
    public static final int LOCK_INITED = 36;
    public static final int COMMON_KEY_NULL = 2;


    /**
     * Exception and timeout codes occupy the consecutive range 8193 to 8199, above every other
     * final code in this class.
     */
    public static final int INITINFO_EXCEPTION = 8193;
    public static final int RETURN_SUCCESS = 0;//成功的返回信息
    public static final int RETURN_FAILED = 5;//失败的返回信息
    public static final int ENCOUNTER_EXCEPTION = 8195;//遇到异常
    public static final int NET_WORTK_TIMEOUT = 8194;//网络异常或超时
    public static final int INIT_KEY_ERROR = 8196;//初始化钥匙发生异常
    public static final int INIT_LOCK_ERROR = 8197;//初始化密码锁发生异常
    public static final int RECOVERY_KEY_ERROR = 8198;//恢复钥匙信息异常
    public static final int RECOVERY_LOCK_ERROR = 8199;//恢复密码锁信息异常

    /**
     * BLE event codes lie in the range 16 to 36 but are not in ascending order; for example, the
     * OTC key reply is 32 while the close-code reply is 33.
     */
    public static final int BLE_LINKED_LOCK = 16;//连接密码锁
    public static final int BLE_LOCK_STATUS = 17;//密码锁状态
    public static final int BLE_LOCK_LOG = 18;//密码锁日志
    public static final int BLE_APPLY_OTC = 19;//密码锁OTC
    public static final int BLE_LOCK_EVENT = 20;//密码锁事件
    public static final int BLE_CONNECT = 21;//连接密码锁
    public static final int BLE_DISCONNECT = 22;//断开密码锁
    public static final int BLE_SETLOCKID_REPLY = 23;//设置密码锁ID应答
    public static final int BLE_APPLYPUBLICKEY_REPLY = 24;//申请公钥应答
    public static final int BLE_SETCOMMKEY_REPLY = 25;//设置通讯密钥应答
    public static final int BLE_REPLY_CLOSECODE = 33;//关闭OTC应答
    public static final int BLE_SENDOTC_REPLY = 34;//发送OTC应答
    public static final int BLE_SENDUSERID_REPLY = 35;//发送用户ID应答
    public static final int BLE_SETOTCKEY_REPLY = 32;//设置OTC密钥应答
    public static final int BLE_AUTH_UNLOCK = 36;//授权开锁

    /**
     * Upgrade progress is shared through these mutable static fields, and this class gives its
     * writers and readers no synchronisation.
     */
    public static double Current_Upgrade_LeftTime = 0;
    public static int Current_Upgrade_Percent = 0;

    /**
     * Command codes written in hexadecimal. As non-final ints they can be reassigned at runtime,
     * so code that reads them gets the current value.
     */
    public static int CMD_GetLockInfo = 0x31;//门锁信息
    public static int CMD_GetOTCRandom = 0x32;//OTC随机数
    public static int CMD_SendStaticCode = 0x14;//设置静态码
    public static int CMD_StaticCode_Num = 10;//设置静态码头数量
    public static int CMD_SendPreCode = 0x16;
    public static int CMD_PreFactor_Num = 5;//预校验因子
    public static int CMD_ModifyLockMode = 0x15;
    public static int CMD_SetupTime = 0x17;
    public static int CMD_SendLockUpdate = 0x1e;//锁体升级
    public static int CMD_UpdateOpen = 0x1d;//升级开启
    public static int CMD_InitLock = 0x12;//初始化锁
    public static int CMD_InitKey = 0x11;//初始化钥匙
    public static int CMD_UploadLog = 0x51;//上传锁日志

    //钥匙指令编码
    public static int CMD_GetTmpCommKey = 0x70;//获取临时通讯秘钥公钥
    public static int CMD_GetUnLockCode = 0x71;//获取临时开锁码
    public static int CMD_GetStaticCode = 0x72;//获取静态码+预校验码

    /**
     * Listed apart from the key commands above, although its value 0x13 falls between the lock
     * commands 0x12 and 0x14.
     */
    public static int CMD_VerifyUnlockCode = 0x13;//验证开锁码返回


}
