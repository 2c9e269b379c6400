/*
 * Describes one file for the FTP screens and drives its own upload. startUpload hands it to
 * FTPClienter.exeCmdUpload with a callback that records the outcome in state, clears the busy
 * flag, tells the presenter on success, starts the next waiting file and forwards everything to an
 * optional UploadFtpListener.
 */
package com.prilelor.ftp;

import com.prilelor.terminal.ui.ftpmanage.presenter.FTPManagePresenter;
import com.prilelor.terminal.utils.LogUtils;

/**
 * ftp文件信息
 */
public class FileInfo {
    public static final int STATE_WAIT       = 1;  // 等待上传
    public static final int STATE_UPLOADING  = 2;  // 上传中
    public static final int STATE_COMPLETE   = 3;  // 完成
    public static final int STATE_ERROR      = 4;  // 错误

    private UploadFtpListener uploadFtpListener;

    private String fileName;
    private String localPath;
    /*1-等待上传 2-上传中 3-完成 4-错误*/
    private int state = STATE_COMPLETE;
    private String size;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setUploadFtpListener(UploadFtpListener uploadFtpListener){
        this.uploadFtpListener = uploadFtpListener;
    }

    public void startUpload(FTPManagePresenter ftpManagePresenter){
        LogUtils.e("startUpload===>"+FTPClienter.getInstance().isWorking());
        // Returning quietly when busy leaves the state unchanged, so a later observerUploadFile
        // pass can still start this file.
        if(FTPClienter.getInstance().isWorking()){
            return;
        }
        FTPClienter.getInstance().exeCmdUpload(this, new UploadFileListener() {
            @Override
            public void onUploadComplete(boolean result) {
                // The flag is cleared before observerUploadFile below; otherwise the next waiting
                // file would be turned away by the busy check.
                FTPClienter.getInstance().setWorking(false);
                if(result){
                    LogUtils.e("文件上传完成");
                    state=STATE_COMPLETE;
                    ftpManagePresenter.synchFileInfo(FileInfo.this);
                }else{
                    state=STATE_ERROR;
                }

                FTPClienter.getInstance().observerUploadFile(ftpManagePresenter);

                if(uploadFtpListener!=null){
                    uploadFtpListener.onUploadComplete(result);
                }
            }

            @Override
            public void onError(int resultCode, String msg) {
                // A 206 means another command owns the busy flag, so it must stay set; for 205
                // this upload never set the flag.
                if(206!=resultCode){
                    FTPClienter.getInstance().setWorking(false);
                }
                state=STATE_ERROR;
                if(uploadFtpListener!=null)
                    uploadFtpListener.onError(resultCode,msg);
            }

            @Override
            public void onUploadProgress(int uploadProgress) {
                if(uploadFtpListener!=null)
                    uploadFtpListener.onUploadProgress(uploadProgress);
            }
        });
    }

    public interface UploadFtpListener{

        void onUploadComplete(boolean result);

        void onError(int resultCode, String msg);

        void onUploadProgress(int uploadProgress);

    }

}
