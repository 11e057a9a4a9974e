/*
 * Holds the library's shared constants: event and result codes, device-type values, command
 * opcodes, device-role ids, return-code strings and tunable timeouts. Fields without final are
 * plain public statics, so any caller can change them at runtime and every later reader in the
 * process sees the new value. Codes are compared by value, so constants from different groups that
 * share a number cannot be told apart once they meet.
 */
package com.belberen.blelibrary.bledev;

public class BleConstant {
    /**
     * Event codes 1 to 4 and 18 to 25 each have a distinct value, so a handler can switch on them
     * without clashes.
     */
    public static final int UPLOAD_LOG = 4;
    public static final int GET_TMP_COMMKEY = 3;
    public static final int GET_OTC_RANDOM   = 2; //根据序列号获取随机码
    public static final int SCAN_KEY_CALLBACK = 1;//扫描到设备
    public static final int NEW_BLE_SCANED = 18;//扫描到新的蓝牙设备
    public static final int KEY_CONNECTED = 19;
    public static final int KEY_DISCONNECTED = 20;
    public static final int KEY_LOSSCONNECTED = 21;
    public static final int SCAN_BLE_COMPLETE = 22;
    public static final int SCAN_KEY_UPDTATE = 23;
    public static final int UPLOAD_RANDOMCODE_USRCODE = 24;
    public static final int UPLOAD_CLOSED_CODE = 25;
    public static final int SHOW_TIPS = 32;//显示提示消息
    public static final int DEAL_RANDOM_17 = 33;//处理INITKEY返回
    /**
     * KEY_DISABLED reuses 33 from DEAL_RANDOM_17. Below, LOCK_INITED and KEY_RECOVERED share 36,
     * and KEY_INITED and KEY_NOT_INITED share 82, so code matching on the number handles each pair
     * as one case.
     */
    public static final int KEY_DISABLED = 33;
    public static final int KEY_INITED    = 82;
    public static final int LOCK_INITED   = 36;
    public static final int KEY_RECOVERED = 36;
    public static final int KEY_NOT_INITED = 82;// 钥匙未初始化
    public static final int INIT_INFO_NULL = 1002;//初始化信息为空

    /**
     * BLE_DISCONNECT (8) and BLE_LOST_CONNECTION (8196) have different values, so receivers can
     * separate the two cases.
     */
    public static final int BLE_CONNECTED = 9;
    public static final int BLE_DISCONNECT = 8;
    public static final int BLE_LOST_CONNECTION = 8196;
    public static final int BLE_INITEKEY_REPLY = 5;
    /**
     * These names carry their hex form: 177 is 0xB1 and 176 is 0xB0. BLE_DEV_TYPE_V1 is also 177,
     * so comparing against either constant gives the same result.
     */
    public static final int BLE_DEV_TYPE_0XB1 = 177;
    public static final int BLE_DEV_TYPE_0XB0 = 176;
    public static final int BLE_DEV_TYPE_0XB0_SUB = 0;
    public static final int BLE_DEV_TYPE_0X51_SUB = 2;
    public static final int BLE_DEV_TYPE_B166 = 99;
    public static final int BLE_DEV_TYPE_B166_V1 = 1;
    public static final int BLE_DEV_TYPE_W266 = 97;
    public static final int BLE_DEV_TYPE_V1 = 177;
    public static String FixKey_For_Key = "1234567890abcdef";
    public static String FixKey_For_Clock = "9988776655443322";
    public static String FixKey_For_Updatelock = "abcdefghijklmnop";
    /**
     * Base send timeout; the update timeout below is derived from it only once.
     */
    public static int BLE_Send_TimeOut = 15;//15
    public static int BLE_Short_Send_TimeOut = 8;//发送TimeOut
    /**
     * Evaluated once when the class initializes: 15 * 7 + 25 = 130. Changing BLE_Send_TimeOut
     * afterwards leaves this at 130 unless it is reassigned as well.
     */
    public static int BLE_Update_TimeOut = BLE_Send_TimeOut * 7 + 25;//发送TimeOut
    /**
     * Declared short, unlike the other timeouts, so it cannot hold values above 32767.
     */
    public static short BLE_Connect_TimeOut = 10;//连接TimeOut
    public static int BLE_Scan_Time = 40000;//40000为默认值

    /**
     * Upgrade progress is shared through statics; the percent starts at 0, Java's default for an
     * int field.
     */
    public static int Current_Upgrade_Percent;
    public static double Current_Upgrade_LeftTime = 0.0;


    /**
     * Command opcodes. Several share a value (0x13, 0x15, 0x16, 0x31, 0x32, 0x37, 0x70, 0x71,
     * 0x72), so an opcode alone does not tell which of these commands it names.
     */
    public static final int CMD_ApplyOTC = 0x70;
    public static int CMD_SelectAllOFFlinePwd = 0x38;
    public static int CMD_SendPreCode = 0x16;
    public static int CMD_SendOTCCode = 0x33;
    public static final int CMD_SendCloseCode = 0x71;
    public static final int CMD_SendSetTime = 0x72;
    public static int CMD_UpdatePara = 0x23;
    public static int CMD_UpdateAddrSECTOR = 0x24;
    public static int CMD_UpdatePara_GO = 0x25;
    public static int CMD_UpdateOpen = 0x1D;
    public static int CMD_UploadLog = 0x51;
    public static int CMD_ModifyLockMode = 0x15;
    public static int CMD_DELETEOFFLINE_PWD = 0x37;
    /**
     * This is a count, not an opcode, despite the prefix; the same holds for CMD_PreFactor_Num.
     */
    public static int CMD_StaticCode_Num = 10;//密码个数
    public static int CMD_GetStaticCode = 0x72;//获取静态码
    public static int CMD_GetOTCRandom = 0x32;//获取OTC随机码
    public static int CMD_GetUnLockCode = 0x71;//获取开锁code
    public static int CMD_VerifyUnlockCode = 0x13;//校验密码
    public static int CMD_SendPreOtcFactor = 0x13;//Pre码
    public static int CMD_SendPreOTCCode = 0x34;//Pre码使用编码发密码
    public static int CMD_OPENCLOSEOFFLINE = 0x15;//开关离线密码功能
    public static int CMD_SendStaticCode = 0x3B;//静态码
    public static int CMD_SENDOFFLINE_PWD = 0x36;//发送离线密码
    public static int CMD_SendLockUpdate = 0x1E;//升级
    public static int CMD_RECORD_FIXDEG = 0x19;
    public static int CMD_SetupTime = 0x17;
    public static int CMD_SETOFFLINE_VAILDTime = 0x1A;
    /**
     * Written in decimal; 24 is 0x18, which no other opcode here uses.
     */
    public static int CMD_SendAuthCloseCode = 24;
    public static int CMD_PreFactor_Num = 5;
    public static int CMD_KEY_SETPARAMS = 0x35;//设置钥匙参数
    public static int CMD_GETDeviceVersion = 0x3C;//获取锁版本信息
    public static final int CMD_GETKEYRANDOM = 0x16;//获取钥匙Random
    public static int CMD_GETTMPRANDOM = 0x16;//获取这时Random
    /**
     * Device-role ids 1 to 5, each distinct.
     */
    public static int DEV_Cloud = 1;
    public static int DEV_App = 2;
    public static int DEV_Key = 3;
    public static int DEV_Clock = 4;
    public static int DEV_Key_TempComm = 5;


    /**
     * The meaning of 1 depends on the group: it means success for KeyInitRetCode_Success but error
     * for RetCode_ERR, whose success value is 0.
     */
    public static int KeyInitRetCode_Success = 1;//初始化成功
    public static int Key_Need_Init = 1;//钥匙需要初始化
    public static int Key_Have_Used = 2;//钥匙已使用
    public static int RetCode_ERR = 1;//设备返回错误
    public static int RetCode_Success = 0;//设备返回成功
    public static int RetCode_NULL = 9999; //返回空
    public static String SerRetCode_0 = "0"; //返回成功
    public static String SerRetCode_9998 = "9998"; //服务端出错
    public static String AppRetCode_0 = "0";//返回成功
    public static int RepeatNum = 1;//重复执行次数
    public static String AppRetCode_Error = "10000"; //返回错误
    public static String CommKCV_Error = "commkcv_err"; //返回错误
    public static String ReturnSign_Error = "returnsign_err"; //返回错误
    public static String AppRetErrMsg = "00000"; //返回错误
    public static int Random_Length = 8;//随机数长度
    public static int CallSeq_Length = 2;//序列号长度
    public static int Upgrade_512 = 120;//512
    public static int Upgrade_4k = 500;//4k
    public static int CMD_InitKey = 0x11;//初始化
    public static int CMD_InitLock = 0x12;//初始化(锁端)
    public static String Init_Succ = "1";//初始化成功
    public static String Init_Err = "0";//初始化失败
    public static int CMD_KEY_LOCK_DEVICEINFO = 0x39;//锁端设备信息
    public static int CMD_REQ_UP_LOCKLOG = 0x3A;//请求上传锁日志
    public static int CMD_SendOTCCode1 = 0x13;
    public static int CMD_GetStatus = 0x93;//返回多种信息
    public static int CMD_GETKeyInfo = 0x37; // 获取钥匙信息
    public static int CMD_GetLockInfo = 0x31; // 获取锁信息
    public static int CMD_GetTmpCommKey = 0x70; // 获取临时通讯秘钥
    public static int CMD_GetVersionFree = 0x31;
    /**
     * Final int fields are compile-time constants and can be switch case labels; the non-final
     * CMD_ fields above cannot.
     */
    public static final int CMD_DoStartUnLock =0x32;
    public static final int CMD_DoSetLockID =0x60;
    public static final int CMD_DoSetPublicKey =0x61;
    public static final int CMD_DoSetCommKey =0x62;
    public static final int CMD_DoSetOTCKey =0x63;
    public static final int CMD_DoW266SendOTC =0x66;
    public static final int CMD_DoSearchTimeLocker =0x90;
    public static final int CMD_DoSetTimeLocker =0x91;
    public static final int CMD_DoW266StartUnLock =0x65;
    public static final int CMD_DoSetParam =0x64;
    public static final int CMD_W266SendSetTime =0x67;
    public static final int CMD_DoW266StartRecovery =0x68;
   public static final int CMD_DoW266SendOTCSec =0x69;

    public static final String EXTRA_LockID = "extra_LockID";


    /**
     * Two different values are named as success, 1011 and 8198, so a comparison against one of
     * them does not match the other.
     */
    public static final int NO_ERROR = 1011;//成功
    public static final int RETURN_SUCCESS  = 8198;//成功
    public static final int RETURN_FAILED   = 17;//失败

    /**
     * KEY_NO_EXIST has the same value, 81, as BLE_DEV_PAD_LOCK below.
     */
    public static final int KEY_NO_EXIST = 81;
    public static final int LOCK_NO_INSERVER = 85;
    public static final int LOCK_DISABLED = 1010;
    public static final int INIT_LOCK_REPLY = 6;
    public static final int RECOVERY_EKEY_REPLY = 1012;
    public static final int LOCK_RECOVERY_REPLY = 1013;
    public static final int EXCEPTION_ERROR =1007;
    public static final int CALL_BACK_NULL = 1001;
    public static final int ENCOUNTER_EXCEPTION = 9998;
    public static final int ABNORMAL_INFO = 1003;

    public static final int BLE_DEV_PAD_LOCK = 81;

    public static final int UNKOWN_ERROR = 8197 ;

}
