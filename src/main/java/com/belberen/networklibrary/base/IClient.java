/*
 * Declares a client that is pointed at a server, opened and closed, sends or posts packages,
 * builds new packages, and holds a command handler and a signing session.
 */
package com.belberen.networklibrary.base;

public interface IClient {

    void setServer(String ip, int port);
    boolean Open();
    void Close();
    int sendCmdPackage(INetCommPackage cmdpkg);
    int PostCmdPackage(INetCommPackage cmdpkg);
    void SetCmdHandler(INetCmdHandler cmdhandler);
    ISecSession getSession();
    void SetSession(ISecSession comsession);
    INetCommPackage CreatePackage(String FuncName,int RecordCount,String Message);

}
