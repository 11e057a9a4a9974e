/*
 * Holds shared static settings: signing and server key strings, return codes, timeouts, a
 * reconnect count, device type codes, field lengths, and the default server host and port.
 */
package com.belberen.networklibrary.util;

public class NetWorkConstant {

  public static String Befor_Reg_SignKey = "YOUR_SIGN_KEY";



    public static String Fix1_For_Server = "YOUR_FIX1_KEY";
    public static String Fix2_For_Server = "YOUR_FIX2_KEY";
    public static int RetCode_ERR=0x01;
    public static int RetCode_Success=0x00;
    public static int RetCode_NULL=9999;
    public static int SOCKET_TIME_OUT = 10*1000;//默认超时时间
    public static int RE_CONNECT_TIMES = 3;//默认重连次数
    public static String StaticPwd="YOUR_STATIC_PASSWORD";
    public static int DEV_Cloud=0x01;
    public static int DEV_App=0x02;
    public static int DEV_Key=0x03;
    public static int DEV_Clock=0x04;
    public static int DEV_Key_TempComm=0x05;
    public static int CallSeq_Length=4;
    public static int Random_Length=8;
    public static int TCP_Send_TimeOut=10; //TCP发送超时时间，10秒
    public static int TCP_Send_TimeOutLong=40;//TCP发送超时时间，40秒
      /**
       * Only HOST and TCP_PORT are final; every other field here is a mutable static that any
       * caller can reassign at runtime.
       */
      public static final String HOST = "192.168.60.189";//服务器地址

         public static final int TCP_PORT = 7005;//服务器端口
}
