/*
 * Callback contract for a view: results of connecting, disconnecting, loading a FileInfo list and
 * deleting a file, each tagged with an int code.
 */
package com.prilelor.terminal.ui.ftpmanage.view;

import com.prilelor.ftp.FileInfo;
import com.prilelor.terminal.base.BaseView;

import java.util.List;

public interface FTPManageView extends BaseView {

    void onConnectFtpServer(int code, String msg);

    void onDisConnect(int code, String msg);

    void onLoadFtpFileData(int code, List<FileInfo> list);

    void onDeleteFileResult(int code, String msg);
}
