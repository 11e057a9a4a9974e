/*
 * Contract for a device command packet: received frames go through WriteBytes, requests are filled
 * by setProtocolHead, signed by genSigen and serialized by ToBytes or subPack, and replies are
 * matched and verified with IsResultPkg and checkGetMesSign.
 */
package com.belberen.blelibrary.bledev;

import java.util.List;

public interface IDevCmdPackage {
    boolean WriteBytes(byte[] Data);

    byte[] getData();

    void setData(byte[] Data);

    int getDataLen();

    void setDataLen(int len);

    //只获取数据包指令数据
    byte[] PkgData();

    byte[] ToBytes();

    byte getCMD();

    int getCMDRetCode();

    long getDDevAddr();

    //设置指令头
    IDevCmdPackage setProtocolHead(int cmdtype, long param, String setParam);

    //判断发送包和返回包
    boolean IsResultPkg(IDevCmdPackage pkg);

    void genSigen();

    boolean checkGetMesSign();

    List<byte[]> subPack();
}
