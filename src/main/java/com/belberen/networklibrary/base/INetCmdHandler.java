/*
 * Callback that takes a package together with a client and returns an int code.
 */
package com.belberen.networklibrary.base;

public interface INetCmdHandler {
    int handleNetCommpakage(INetCommPackage cmdpkg,IClient client);
}
