/*
 * Uploads one local file into the server root as an AsyncTask. doInBackground runs the transfer
 * off the main thread, and byte counts from the FTPClient copy listener become whole-percent
 * progress through publishProgress. onProgressUpdate and onPostExecute forward progress and the
 * final result to the UploadFileListener on the main thread. The result is true only when the
 * local path names an existing regular file and storeFile succeeds; exceptions during the transfer
 * yield false rather than an error callback.
 */
package com.prilelor.ftp;

import android.os.AsyncTask;

import com.prilelor.terminal.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.io.CopyStreamEvent;
import org.apache.commons.net.io.CopyStreamListener;

/**
 * 文件上传功能
 */
public class CmdUpFileTask extends AsyncTask<String, Integer, Boolean> {
    public static final String REMOTE_PATH = "/";

    private FTPClient mFTPClient;
    private FileInfo mFileInfo;
    private UploadFileListener mUploadFileListener;

    public CmdUpFileTask(FTPClient mFTPClient, FileInfo mFileInfo, UploadFileListener mUploadFileListener) {
        this.mFTPClient = mFTPClient;
        this.mFileInfo = mFileInfo;
        this.mUploadFileListener = mUploadFileListener;
    }

    @Override
    protected Boolean doInBackground(String... localPaths) {
        boolean flag = false;
        try {
            //设置文件传输的参数
            mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
            mFTPClient.enterLocalPassiveMode();
            //设置文件传输的方式，这里采用流式传输
            mFTPClient.setFileTransferMode(FTP.STREAM_TRANSFER_MODE);
            //改变当前工作目录
            mFTPClient.changeWorkingDirectory(REMOTE_PATH);

            //只上传单个文件，其他情况视为失败
            File localFile = new File(mFileInfo.getLocalPath());
            // A directory or a missing path leaves flag false, which onPostExecute reports as a
            // failed upload.
            if (localFile.isFile()) {
                flag = uploadingSingle(localFile);
            }
            return flag;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return flag;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (mUploadFileListener != null)
            mUploadFileListener.onUploadProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Runs on the main thread after doInBackground; the listener's onUploadComplete is where
        // FileInfo clears the busy flag.
        if (mUploadFileListener != null)
            mUploadFileListener.onUploadComplete(aBoolean);
        if (aBoolean)
            LogUtils.e("文件上传成功");
        else
            LogUtils.e("文件上传失败");

    }

    private boolean uploadingSingle(File localFile) {
        boolean flag = false;
        InputStream inputStream = null;
        if (localFile != null && localFile.exists()) {
            //获取本地文件的长度
            final long fileSzie = localFile.length();
            try {
                inputStream = new FileInputStream(localFile);
                LogUtils.e("========开始上传文件=========");
                mFTPClient.setCopyStreamListener(new CopyStreamListener() {
                    @Override
                    public void bytesTransferred(CopyStreamEvent event) {
                    }

                    @Override
                    public void bytesTransferred(long totalBytesTransferred, int bytesTransferred,
                                                 long streamSize) {
                        LogUtils.e("totalBytesTransferred:" + totalBytesTransferred + "||bytesTransferred:" + bytesTransferred
                                + "||streamSize:" + streamSize);
                        // Progress is the byte ratio rounded up to two decimals, then scaled to a
                        // percent: 1500 of 4000 bytes gives 0.375, ceiling 0.38, reported as 38.
                        BigDecimal bigDecimal = new BigDecimal(totalBytesTransferred)
                                .divide(new BigDecimal(fileSzie), 2, BigDecimal.ROUND_CEILING);
                        // 通知
                        publishProgress(bigDecimal.multiply(new BigDecimal(100)).intValue());
                    }
                });

                // UTF-8 bytes are re-read as ISO-8859-1 so each byte becomes one char, which the
                // client's default control encoding sends unchanged; CmdFileList reverses this
                // when listing.
                String fileName = new String(localFile.getName().getBytes("UTF-8"), "ISO-8859-1");
                flag = mFTPClient.storeFile(fileName, inputStream);
                LogUtils.e("========上传文件结束=========");
                // The stream is closed here on success and in the catch block on failure, so the
                // file handle is released either way.
                inputStream.close();
            } catch (Exception e) {
                LogUtils.e("=========================" + e);
                e.printStackTrace();

                if (inputStream != null) {

                    try {
                        inputStream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return flag;
    }

}
