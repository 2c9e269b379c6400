/*
 * Runs on the FTPClienter pool to open the shared FTPClient connection and log in with the host,
 * port and credentials from an FTPBuild. Each step's reply code is checked; a negative one closes
 * the socket and throws an IOException, which, like socket and state errors, reaches the listener
 * as onError 201. After login the client is configured for listing parsing, passive data
 * connections and binary transfers, which the list, delete and upload commands then rely on.
 * Success is reported as onConnect 205.
 */
package com.prilelor.ftp;

import java.io.IOException;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPReply;

/**
 * 登录
 */
public class CmdConnect extends FtpCmd {

    public static final String REMOTE_PATH = "/";

    private FTPClient mFTPClient;
    private FTPBuild mFTPBuild;
    private FTPClienter.ConnectListener mConnectListener;

    public CmdConnect(FTPBuild mFTPBuild, FTPClient mFTPClient,
                      FTPClienter.ConnectListener mConnectListener) {
        this.mFTPClient = mFTPClient;
        this.mConnectListener = mConnectListener;
        this.mFTPBuild = mFTPBuild;
    }

    @Override
    public void run() {
        try {
            // 连接
            /**
             *  1. 设置要连接的FTP服务器的URl和端口
             *  2. 登录FTP服务器
             *  3. 需要判断当前FTP服务是否连接成功
             */
            mFTPClient.connect(mFTPBuild.getIpAddress(), mFTPBuild.getPort());
            // connect() already throws on socket errors; the reply code catches a server that
            // accepts the socket but refuses service, e.g. 421.
            int reply = mFTPClient.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                mFTPClient.disconnect();
                throw new IOException("connect fail: " + reply);
            }
            // 登录到FTP服务器
            mFTPClient.login(mFTPBuild.getUserName(), mFTPBuild.getPassword());
            // 是否成功登录服务器
            reply = mFTPClient.getReplyCode();
            // The boolean from login() is ignored and the reply code decides, so a rejected login
            // such as 530 becomes "connect fail: 530" after the disconnect.
            if (!FTPReply.isPositiveCompletion(reply)) {
                mFTPClient.disconnect();
                throw new IOException("connect fail: " + reply);
            }

            // The system type's first word picks the listing parser, e.g. "UNIX Type: L8" gives
            // "UNIX"; the zh language code sets how month names in listings are read.
            FTPClientConfig conf = new FTPClientConfig(
                    mFTPClient.getSystemType().split(" ")[0]);
            conf.setServerLanguageCode("zh");
            mFTPClient.configure(conf);
            mFTPClient.enterLocalPassiveMode();
            mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
            // 已经连接
            if (mConnectListener != null)
                mConnectListener.onConnect(205, "ftp服务登录成功");

        } catch (IllegalStateException e) {
            e.printStackTrace();
            if (mConnectListener != null)
                mConnectListener.onError(201, e.getMessage());
        } catch (SocketException e) {
            e.printStackTrace();
            if (mConnectListener != null)
                mConnectListener.onError(201, e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            if (mConnectListener != null)
                mConnectListener.onError(201, e.getMessage());
        }
    }


}
