/*
 * Holds the four FTP login values given to the constructor and hands them out through getters;
 * nothing in the class changes them after construction.
 */
package com.prilelor.ftp;

/**
 * FTP登录参数
 */
public class FTPBuild {
    private String ipAddress;
    /**
     * Kept exactly as given, with no range check.
     */
    private int port;
    private String userName;
    private String password;

    public FTPBuild(String ipAddress, int port, String userName, String password) {
        this.ipAddress = ipAddress;
        this.port = port;
        this.userName = userName;
        this.password = password;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getPort() {
        return port;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
