/*
 * Links the FTP management screen to the FTP client and to the device's TCP link. Each FTP
 * operation obtains a client from FTPClienter.createFTPClient(), starts one asynchronous command
 * and forwards the listener's result to the FTPManageView. The callbacks clear the client's
 * working flag; the connect and error callbacks do so only when the code is not 206. The device
 * address for connecting comes from MyApplication. synchFileInfo sends a request over TCPClient
 * instead and publishes the parsed reply on EventBus.
 */
package com.prilelor.terminal.ui.ftpmanage.presenter;

import com.prilelor.ftp.FTPBuild;
import com.prilelor.ftp.FTPClienter;
import com.prilelor.ftp.FileInfo;
import com.prilelor.tcp.InstructionCode;
import com.prilelor.tcp.MessageEvent;
import com.prilelor.tcp.NetWorkCode;
import com.prilelor.tcp.PacketData;
import com.prilelor.tcp.TCPClient;
import com.prilelor.tcp.broadcast.SearcherHost;
import com.prilelor.terminal.base.MyApplication;
import com.prilelor.terminal.bean.MediaInfoBean;
import com.prilelor.terminal.ui.ftpmanage.view.FTPManageView;
import com.prilelor.terminal.utils.GsonUtil;
import com.prilelor.terminal.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FTPManagePresenter {

    private FTPManageView ftpManageView;
    private TCPClient client;

    public FTPManagePresenter(FTPManageView ftpManageView) {
        this.ftpManageView = ftpManageView;
    }

    /**
     * Leaves ftpManageView null, so only synchFileInfo and isFtpConnect, which never call the
     * view, can be used on an instance built this way.
     */
    public FTPManagePresenter() {
    }

    public void connectFtpServer() {
        final FTPClienter mFTPClienter = FTPClienter.createFTPClient();

        SearcherHost.DeviceBean bean = MyApplication.getInstance().getDeviceBean();
        // Without a device record there is no IP address to connect to, so the view gets the
        // client-disconnect error code and message and no connection is attempted.
        if (bean == null) {
            ftpManageView.onServerFailure(NetWorkCode.RESULT_CLIENT_DISCONNECT_ERROR.getResult_Msg(), NetWorkCode.RESULT_CLIENT_DISCONNECT_ERROR.getResult_Code());
            return;
        }
        FTPBuild mFTPBuild = new FTPBuild(
                bean.getIp(),
                2222,
                "FTP_USER",
                "FTP_PASSWORD"
        );
        // If the client already reports a connection, the connect step is skipped and the view
        // gets code 205 directly; FTPManageActivity loads the file list on that code.
        if (!mFTPClienter.isFTPConnect()) {
            mFTPClienter.exeConnect(mFTPBuild, new FTPClienter.ConnectListener() {
                @Override
                public void onConnect(int code, String message) {
                    // For code 206 the working flag is left as it is; for any other code it is
                    // cleared before the view is told.
                    if (206 != code) {
                        mFTPClienter.setWorking(false);
                    }
                    ftpManageView.onConnectFtpServer(code, message);
                }

                @Override
                public void onError(int code, String message) {
                    if (206 != code) {
                        mFTPClienter.setWorking(false);
                    }
                    ftpManageView.onServerFailure(message, code);
                }
            });
        } else {
            ftpManageView.onConnectFtpServer(205, "ftp已连接");
        }
    }


    /**
     * Asks the client for the remote file list. On success the working flag is cleared whatever
     * the code is and the list goes to onLoadFtpFileData; errors go to onServerFailure.
     */
    public void loadFtpFileData() {
        final FTPClienter mFTPClienter = FTPClienter.createFTPClient();
        mFTPClienter.exeCmdFileList(new FTPClienter.ListFileListener() {
            @Override
            public void onAcceptData(int code, List<FileInfo> data) {
                mFTPClienter.setWorking(false);
                ftpManageView.onLoadFtpFileData(code, data);
            }

            @Override
            public void onError(int code, String message) {
                if (206 != code) {
                    mFTPClienter.setWorking(false);
                }
                ftpManageView.onServerFailure(message, code);
            }
        });
    }

    /**
     * Sends a delete for the given entry. Success goes to onDeleteFileResult, which removes the
     * row the screen recorded; errors go to onServerFailure and leave the list unchanged.
     */
    public void deleteFile(FileInfo fileInfo) {
        final FTPClienter mFTPClienter = FTPClienter.createFTPClient();
        mFTPClienter.exeCmdDeleteFile(fileInfo, new FTPClienter.DeleteFileListener() {
            @Override
            public void onAcceptData(int code, String message) {
                mFTPClienter.setWorking(false);
                ftpManageView.onDeleteFileResult(code, message);
            }

            @Override
            public void onError(int code, String message) {
                if (206 != code) {
                    mFTPClienter.setWorking(false);
                }

                ftpManageView.onServerFailure(message, code);
            }
        });
    }

    /**
     * Ends the FTP session and reports the result through onDisConnect, or through onServerFailure
     * on error.
     */
    public void disConnect() {
        final FTPClienter mFTPClienter = FTPClienter.createFTPClient();
        mFTPClienter.exeDisConnect(new FTPClienter.DisConnectListener() {
            @Override
            public void onDisConnect(int code, String message) {
                mFTPClienter.setWorking(false);
                ftpManageView.onDisConnect(code, message);
            }

            @Override
            public void onError(int code, String message) {
                if (206 != code) {
                    mFTPClienter.setWorking(false);
                }
                ftpManageView.onServerFailure(message, code);
            }
        });
    }

    /**
     * Does nothing unless the app reports a device connection and a TCP client instance exists.
     * The request is JSON holding the upload instruction code and the file name under data.
     */
    public void synchFileInfo(FileInfo info) {
        if (MyApplication.getInstance().isConnect()) {
            TCPClient client = TCPClient.getInstance();
            if (client != null) {
                Map<String, Object> parames = new HashMap<>();
                parames.put("InstructionCode", InstructionCode.UPLOAD_FILE_CODE);
                String fileName = null;
                try {
                    fileName = new String(info.getFileName().getBytes("GBK"), "ISO-8859-1");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (fileName == null) {
                    fileName = System.currentTimeMillis() + ".mp4";
                }
                parames.put("data", info.getFileName());
                client.postMessage(GsonUtil.GsonString(parames), new TCPClient.ResponseListerner() {
                    @Override
                    public void onAccept(NetWorkCode resultCode, PacketData mPacketData) {
                        // Only a reply with RESULT_CONNECT_OK is read; its body is logged and used
                        // only if it parses as JSON.
                        if (resultCode == NetWorkCode.RESULT_CONNECT_OK) {
                            String json = mPacketData.getBody();
                            LogUtils.e("json==>" + json);
                            if (GsonUtil.isJson(json)) {
                                MediaInfoBean mediaInfoBean = GsonUtil.GsonToBean(json, MediaInfoBean.class);
                                // The parsed media info is posted as a MessageEvent tagged with
                                // the upload instruction code, so EventBus subscribers receive it
                                // rather than the view.
                                MessageEvent event = new MessageEvent();
                                event.setCode(InstructionCode.UPLOAD_FILE_CODE);
                                event.setObject(mediaInfoBean);
                                EventBus.getDefault().post(event);
                            }
                        }
                    }

                    @Override
                    public void noError(NetWorkCode errorCode, String msg) {
                        LogUtils.e("文件同步异常");
                    }
                });
            }
        }
    }

    /**
     * ftp是否连接
     */
    public boolean isFtpConnect() {
        // A missing client instance counts as not connected instead of failing.
        FTPClienter ftpClienter = FTPClienter.getInstance();
        if (ftpClienter == null) {
            return false;
        } else {
            return ftpClienter.isFTPConnect();
        }
    }


}
