package com.prilelor.ftp;

/**
 * ftp相关请求回调接口
 */
public interface FtpListener {

}
