/*
 * Implements the command handler by returning 0 for every package, without reading the package or
 * the client.
 */
package com.belberen.networklibrary.handler;

import com.belberen.networklibrary.base.IClient;
import com.belberen.networklibrary.base.INetCmdHandler;
import com.belberen.networklibrary.base.INetCommPackage;

public class B266CmdHandler implements INetCmdHandler {

    private String LOG_TAG="B266CmdHandler";

    @Override
    public int handleNetCommpakage(INetCommPackage cmdpkg, IClient client) {


        return 0;
    }
}
