/*
 * Base of the commands FTPClienter runs on its thread pool.
 */
package com.prilelor.ftp;

/**
 * ftp客户端命令
 */
public abstract class FtpCmd implements Runnable {

    public abstract void run();

}
