/*
 * Pool command that reads the server root listing into FileInfo entries holding a decoded name and
 * a size string, and passes the whole list to the ListFileListener with 203; an empty root gives
 * an empty list. Entries keep FileInfo's default complete state, so observerUploadFile never
 * starts them.
 */
package com.prilelor.ftp;

import com.prilelor.terminal.utils.FileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * 获取文件列表
 */
public class CmdFileList extends FtpCmd {

    public static final String REMOTE_PATH = "/";

    private FTPClient mFTPClient;
    private FTPClienter.ListFileListener mListFileListener;

    public CmdFileList(FTPClient mFTPClient, FTPClienter.ListFileListener mListFileListener) {
        this.mFTPClient = mFTPClient;
        this.mListFileListener = mListFileListener;
    }

    /**
     * Lists only the server root. An IOException is reported to the listener as 204.
     */
    @Override
    public void run() {
        try {
            if (!mFTPClient.isConnected() && mListFileListener != null)
                mListFileListener.onError(204, "ftp服务未连接");

            List<FileInfo> fileInfos = new ArrayList<>();
            FTPFile[] ftpFiles = mFTPClient.listFiles(REMOTE_PATH);
            for (FTPFile ftpFile : ftpFiles){
                FileInfo fileInfo = new FileInfo();

                // Undoes the upload name conversion: the listing gives one char per raw byte, so
                // the ISO-8859-1 bytes are the original UTF-8 bytes, e.g. a two-byte UTF-8
                // character arrives as two chars and leaves as one.
                fileInfo.setFileName(new String(ftpFile.getName().getBytes("ISO-8859-1"),"UTF-8"));
                fileInfo.setSize(FileUtil.GetFileSize(ftpFile.getSize()));
                fileInfos.add(fileInfo);
            }
            if (mListFileListener != null)
                mListFileListener.onAcceptData(203, fileInfos);

        } catch (IOException e) {
            e.printStackTrace();
            if (mListFileListener != null)
                mListFileListener.onError(204, e.getMessage());
        }
    }

}
