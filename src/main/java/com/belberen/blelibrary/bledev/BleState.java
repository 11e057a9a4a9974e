/*
 * Holds the command being answered and its last response time.
 */
package com.belberen.blelibrary.bledev;

import java.util.Date;

public class BleState {
    public IDevCmdPackage DevCmdPackage = null; // 当前正在回应的指令
    public Date LastRespTime; // 上次回应时间
}
