/*
 * Pool command that deletes one file from the server root by the FileInfo's name and reports to an
 * optional DeleteFileListener: 203 when the server confirms the delete, 204 when it refuses or an
 * IOException occurs.
 */
package com.prilelor.ftp;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * 删除文件
 */
public class CmdDeleteFile extends FtpCmd {
    public static final String REMOTE_PATH = "/";

    private FTPClient mFTPClient;
    private FileInfo mFileInfo;
    private FTPClienter.DeleteFileListener mDeleteFileListener;

    public CmdDeleteFile(FTPClient mFTPClient, FileInfo mFileInfo, FTPClienter.DeleteFileListener mDeleteFileListener) {
        this.mFTPClient = mFTPClient;
        this.mDeleteFileListener = mDeleteFileListener;
        this.mFileInfo = mFileInfo;
    }

    @Override
    public void run() {
        try {
            if (!mFTPClient.isConnected() && mDeleteFileListener != null)
                mDeleteFileListener.onError(204, "ftp服务未连接");

            FTPFile[] ftpFiles = mFTPClient.listFiles(REMOTE_PATH);
            // The remote path is the root plus the bare name, e.g. "/a.txt". The name gets the
            // same charset conversion as on upload.
            if (mFTPClient.deleteFile(REMOTE_PATH + new String(mFileInfo.getFileName().getBytes("UTF-8"), "ISO-8859-1"))) {
                // deleteFile is true only on a positive completion reply, so a missing file or a
                // refused delete goes to the else branch.
                if (mDeleteFileListener != null)
                    mDeleteFileListener.onAcceptData(203, "删除数据成功");
            } else {
                if (mDeleteFileListener != null)
                    mDeleteFileListener.onError(204, "删除数据失败");
            }

        } catch (IOException e) {
            // Network failures during the listing or the delete land here and are reported with
            // the exception message under 204.
            e.printStackTrace();
            if (mDeleteFileListener != null)
                mDeleteFileListener.onError(204, e.getMessage());
        }
    }

}
