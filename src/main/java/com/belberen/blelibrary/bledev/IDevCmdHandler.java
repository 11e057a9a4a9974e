/*
 * Handler that runs a command package with an untyped parameter and returns a package, and reports
 * a short through ThreadWay.
 */
package com.belberen.blelibrary.bledev;

public interface IDevCmdHandler {
    short ThreadWay();
    IDevCmdPackage RunCmd(IDevCmdPackage pkg, Object Param);
}
