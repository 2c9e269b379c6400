/*
 * Callbacks for upload results; progress arrives as whole percent.
 */
package com.prilelor.ftp;

/**
 * 文件上传监听器接口
 */
public interface UploadFileListener {

    void onUploadComplete(boolean result);

    void onError(int resultCode, String msg);

    void onUploadProgress(int uploadProgress);

}
