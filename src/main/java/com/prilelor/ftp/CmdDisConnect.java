/*
 * Pool command that closes the shared FTPClient's connection and reports 202 to the
 * DisConnectListener, on success or with the exception message on failure; when the client is
 * already disconnected it does nothing and calls neither method.
 */
package com.prilelor.ftp;

import org.apache.commons.net.ftp.FTPClient;

/**
 * 断开FTP
 */
public class CmdDisConnect extends FtpCmd {

    private FTPClient mFTPClient;
    private  FTPClienter.DisConnectListener mDisConnectListener;

    public CmdDisConnect(FTPClient mFTPClient, FTPClienter.DisConnectListener mDisConnectListener) {
        this.mFTPClient = mFTPClient;
        this.mDisConnectListener = mDisConnectListener;
    }

    @Override
    public void run() {
        if (mFTPClient.isConnected()) {
            try {
                mFTPClient.disconnect();
                mDisConnectListener.onDisConnect(202, "连接断开成功");
            } catch (Exception e) {
                e.printStackTrace();
                mDisConnectListener.onError(202, e.getMessage());
            }
        }
    }
}
