/*
 * Has the same status constants as TcpClientListener, but its listener hears only connection
 * status changes.
 */
package com.belberen.networklibrary.util;

public interface TcpConnectionListener {
    byte STATUS_CONNECT_CLOSED = 0;  //连接关闭
    byte STATUS_CONNECT_SUCCESS = 1;  //连接成功
    byte STATUS_CONNECT_ERROR = 2;   // 连接异常
    byte STATUS_CONNECT_FAILED = 3;   // 连接失败
    void onServiceStatusConnectChanged(int statusCode);
}
