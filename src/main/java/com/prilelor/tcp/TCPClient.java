/*
 * Keeps one TCP connection to a server and exchanges text frames of the form
 * Content-Type:json,Request-Timestamp:N,Body:<Base64>,End-Symbol:end. connect starts a reader
 * thread that opens the socket, sends a login frame with timestamp 100, then cuts the incoming
 * stream into frames and hands each to onReviceData. The timestamp routes a frame: 100 confirms
 * login and sets isConnect, 101 rejects it, 200 goes to the OnTCPtListener, and any other value is
 * matched to the ResponseListerner that postMessage stored under that timestamp. Every write runs
 * on its own short thread through sendData.
 */
package com.prilelor.tcp;

import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.prilelor.terminal.utils.LogUtils;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TCPClient {
    /**
     * Field keys that checkRequestData compares with the text before the first colon of each
     * comma-separated field.
     */
    public static final String HEAD_INFO = "Content-Type";
    public static final String REQUEST_TIMESTAMP = "Request-Timestamp";
    public static final String BODY = "Body";
    public static final String END_SYMBOL = "End-Symbol";
    private String IPAdr;
    public static final int SERVER_PORT = 2000;
    private static final int TIMEOUT = 5 * 1000;
    /**
     * Number of comma-separated fields in a frame; checkRequestData requires exactly this many.
     */
    private static final int PROTOCOL_FORMAT_LENGTH = 4;
    /**
     * Shared instance created lazily by createTCPClient; getInstance returns null until that has
     * run.
     */
    private static TCPClient tcpClient;
    private Socket clientSocket;
    private int port;
    /**
     * Listener of the latest postMessage call; sendData reports its write failures here, whichever
     * request the failed write belonged to.
     */
    private ResponseListerner mResponseListerne;
    // Listeners of requests still waiting for their reply, by request timestamp.
    private Map<Long, ResponseListerner> mResponseListerners = new ConcurrentHashMap<>();
    /**
     * Last timestamp handed out by postMessage; starting at -1 makes the first call yield the
     * current time.
     */
    private long requestTimestamp = -1;
    private OnTCPtListener mOnTCPtListener;
    /**
     * True only between the login reply with timestamp 100 and the end of the reader thread;
     * postMessage and the disconnect callbacks depend on it.
     */
    private boolean isConnect = false;
    private String mConnectInfo;//连接信息
    private long OUT_TIME = TIMEOUT;

    private TCPClient() {
    }

    public static TCPClient createTCPClient() {
        if (tcpClient == null) {
            tcpClient = new TCPClient();
        }
        return tcpClient;
    }

    public static TCPClient getInstance() {
        return tcpClient;
    }

    /**
     * Created during construction, so it binds to the Looper of the thread that first calls
     * createTCPClient; that thread needs a Looper, and request callbacks are posted back to it.
     */
    private Handler handler = new Handler();

    /**
     * Reader thread body: owns the socket for one connection attempt and runs until the stream
     * ends or an I/O or parse error is thrown.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                DataInputStream clientData;
                StringBuilder rec_str = new StringBuilder();

                clientSocket = new Socket(IPAdr, port);

                // The login frame is written on a separate thread by sendData, so reading may
                // start before it has gone out.
                requestConnectData();

                clientData = new DataInputStream(clientSocket.getInputStream());

                byte[] bytes = new byte[1024 * 2];
                int tmp = -1;

                Log.e("server", "开启读数据");

                // A read may hold part of a frame or several frames; each ends with End-Symbol:end.
                String frameEnd = END_SYMBOL + ":end";
                // read returns -1 only when the server closes its side; closeSocket from another
                // thread instead makes read throw, which leads to the catch block.
                while ((tmp = clientData.read(bytes)) != -1) {
                    rec_str.append(new String(bytes, 0, tmp));
                    int end;
                    // Example: if the buffer holds 'A...End-Symbol:end' followed by 'B', the text
                    // up to and including 'end' is dispatched and 'B' stays buffered; anything
                    // after a marker, such as a newline, becomes the start of the next frame.
                    while ((end = rec_str.indexOf(frameEnd)) != -1) {
                        end += frameEnd.length();
                        onReviceData(rec_str.substring(0, end));
                        rec_str.delete(0, end);
                        LogUtils.e("rec_str =====>" + rec_str.length());
                    }
                }
                // isConnect is cleared here before finally runs, so disConnect fires at most once
                // on this path.
                clientSocket.close();
                clientSocket = null;
                if (null != mOnTCPtListener && isConnect) {
                    mOnTCPtListener.disConnect(NetWorkCode.RESULT_CONNECT_ERROR);
                }
                isConnect = false;

            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // clientSocket is still null if the Socket constructor itself failed; the
                    // resulting exception is absorbed by the inner catch.
                    clientSocket.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } finally {
                clientSocket = null;
                // A connection that ends before the login reply set isConnect gives no disConnect
                // callback at all.
                if (null != mOnTCPtListener && isConnect) {
                    mOnTCPtListener.disConnect(NetWorkCode.RESULT_CONNECT_ERROR);
                }
                isConnect = false;
            }
        }
    };

    /**
     * Stores the address, login info and listener, then starts a reader thread unless a login is
     * already confirmed; isConnect turns true only on the login reply, so a call made while a
     * connection is still opening starts another reader thread.
     */
    public void connect(String IPAdr, int port, String info, OnTCPtListener l) {
        mOnTCPtListener = l;
        this.IPAdr = IPAdr;
        this.port = port;
        mConnectInfo = info;
        if (isConnect) {
            LogUtils.e("客户端连接");
            return;
        }
        new Thread(runnable).start();
    }


    /**
     * Sends a frame with the fixed timestamp 200 and registers no listener; it checks only that a
     * socket exists, not isConnect, and incoming frames with 200 go to OnTCPtListener.onAccept.
     */
    public void sendHeard(String data) {
        data = "Content-Type:json,Request-Timestamp:" + 200 + ",Body:"
                + Base64.encodeToString(data.getBytes(), Base64.DEFAULT)
                + ",End-Symbol:end\n";
        if (clientSocket != null) {
            sendData(data);
        } else {
            LogUtils.e("设备未连接,心跳失败");
        }
    }

    /**
     * 发送数据给服务器端
     */
    public void postMessage(String data, ResponseListerner l) {
        data = Base64.encodeToString(data.getBytes(), Base64.DEFAULT);
        // Keeps keys strictly increasing so two requests in the same millisecond differ: previous
        // 1000 and current time 1000 give 1001. Current-time values are far above 100, 101 and
        // 200, so request keys never equal those reserved timestamps.
        requestTimestamp = Math.max(System.currentTimeMillis(), requestTimestamp + 1);
        String requestData = "Content-Type:json,Request-Timestamp:" + requestTimestamp
                + ",Body:" + data + ",End-Symbol:end\n";
        mResponseListerne = l;
        // Without a socket the branch below reports the error; with one, the login must have passed.
        if (!isConnect && null != clientSocket) {
            l.noError(NetWorkCode.RESULT_CONNECT_ERROR, "tcp连接已断开");
            return;
        }
        if (null != clientSocket) {
            // Registered before the write so a fast reply can find it; if the write fails, the
            // entry stays in the map.
            mResponseListerners.put(requestTimestamp, l);
            sendData(requestData);
        } else {
            LogUtils.e("设备未连接");
            if (null != mResponseListerne) {
                mResponseListerne.noError(NetWorkCode.RESULT_UNCONNECT_ERROR, "设备未连接");
            }
        }
    }

    /**
     * Handles one complete frame. Frames with more than four fields fail the exact-length check
     * and are only logged. A non-numeric timestamp or invalid Base64 body throws out to the reader
     * thread's catch block and ends the connection.
     */
    private boolean onReviceData(String data) {
        LogUtils.e("onReviceData===>" + data);
        String[] arr_str = data.split(",");
        if (null != arr_str && arr_str.length >= PROTOCOL_FORMAT_LENGTH) {
            NetWorkCode request_Check_Code = checkRequestData(arr_str);
            if (request_Check_Code == NetWorkCode.RESULT_REQUESTCHECK_OK) {
                PacketData packetData = PacketData.buildPacket(arr_str);
                long key_timestamp = Long.parseLong(packetData.getRequestTimestamp());
                if (key_timestamp == -1) {
                    return false;
                } else if (key_timestamp == 100) {
                    isConnect = true;
                    if (mOnTCPtListener != null) {
                        mOnTCPtListener.onConnect(NetWorkCode.RESULT_CONNECT_OK, packetData);
                    }
                } else if (key_timestamp == 101) {
                    // closeSocket makes the blocked read throw, so the reader thread ends soon
                    // after this callback; unless an earlier login was confirmed, isConnect is
                    // false and no disConnect follows.
                    closeSocket();
                    if (mOnTCPtListener != null) {
                        mOnTCPtListener.onConnectfail(NetWorkCode.RESULT_CONNECT_ERROR);
                    }
                } else if (key_timestamp == 200) {
                    if (mOnTCPtListener != null) {
                        mOnTCPtListener.onAccept(NetWorkCode.RESULT_CONNECT_OK, packetData);
                    }
                } else if (mResponseListerners.containsKey(key_timestamp)) {
                    final ResponseListerner listener = mResponseListerners.remove(key_timestamp);
                    // Posted to the Handler's thread, while the OnTCPtListener callbacks above run
                    // on the reader thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onAccept(NetWorkCode.RESULT_CONNECT_OK, packetData);
                            }
                        }
                    });

                }
                return true;
            } else {
                LogUtils.e("数据格式异常,数据格式已经混乱，丢包处理！后续完善");
                return true;
            }
        } else {
            return false;
        }
    }


    /**
     * Validates only the four keys and the head and end values; the timestamp and body values are
     * checked later by parsing. A field without a colon makes index 1 throw, which is reported as
     * a format error, and 'Content-Type:xml' as the first field also returns
     * RESULT_DATAFORMAT_ERROR.
     */
    private NetWorkCode checkRequestData(String[] arr_str) {
        try {
            if (arr_str.length == PROTOCOL_FORMAT_LENGTH) {
                String head_info_split = arr_str[0];
                String requestTimestamp_split = arr_str[1];
                String body_split = arr_str[2];
                String endSymbol_split = arr_str[3];

                String[] head_split_arr = head_info_split.split(":");
                String[] requestTimestamp_split_arr = requestTimestamp_split.split(":");
                String[] body_split_arr = body_split.split(":");
                String[] endSymbol_split_arr = endSymbol_split.split(":");


                if (!HEAD_INFO.equals(head_split_arr[0])) {
                    return NetWorkCode.RESULT_DATAFORMAT_ERROR;
                }

                if (!REQUEST_TIMESTAMP.equals(requestTimestamp_split_arr[0])) {
                    return NetWorkCode.RESULT_DATAFORMAT_ERROR;
                }

                if (!BODY.equals(body_split_arr[0])) {
                    return NetWorkCode.RESULT_DATAFORMAT_ERROR;
                }

                if (!END_SYMBOL.equals(endSymbol_split_arr[0])) {
                    return NetWorkCode.RESULT_DATAFORMAT_ERROR;
                }

                if (!head_split_arr[1].equals("json")) {
                    return NetWorkCode.RESULT_DATAFORMAT_ERROR;
                }

                if (!endSymbol_split_arr[1].equals("end")) {
                    return NetWorkCode.RESULT_DATAFORMAT_ERROR;
                }
            } else {
                return NetWorkCode.RESULT_DATAFRAME_LENGTH_ERROR;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return NetWorkCode.RESULT_DATAFORMAT_ERROR;
        }
        return NetWorkCode.RESULT_REQUESTCHECK_OK;
    }

    /**
     * Writes one frame on a new thread and returns at once; the socket state is checked when that
     * thread runs, not at the call.
     */
    private void sendData(final String requestData) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (clientSocket != null && clientSocket.isConnected()) {
                    LogUtils.e("client request send=======:" + requestData);
                    try {
                        OutputStream out = clientSocket.getOutputStream();
                        out.write(requestData.getBytes());
                        out.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mResponseListerne != null) {
                            mResponseListerne.noError(NetWorkCode.RESULT_REQUESTOUTTIMT_ERROR, "请求超时");
                        }
                    }
                } else {
                    if (mResponseListerne != null) {
                        mResponseListerne.noError(NetWorkCode.RESULT_CONNECT_ERROR, "连接已断开");
                    }
                }
            }
        }.start();
    }


    /**
     * Closing from another thread makes the reader thread's blocked read throw, which runs its
     * cleanup and clears clientSocket.
     */
    public void closeSocket() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    if (clientSocket != null && clientSocket.isConnected()) {
                        clientSocket.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Login frame with the reserved timestamp 100; the reply with the same timestamp sets
     * isConnect. mConnectInfo must have been set by connect, or getBytes throws on null.
     */
    private void requestConnectData() {
        String requestData = "Content-Type:json,Request-Timestamp:" + 100
                + ",Body:" + Base64.encodeToString(mConnectInfo.getBytes(), Base64.DEFAULT)
                + ",End-Symbol:end\n";
        sendData(requestData);
    }

    /**
     * Per-request callbacks: onAccept runs on the Handler's thread with the decoded reply, while
     * noError runs on the caller's thread or on a sendData thread.
     */
    public interface ResponseListerner {
        void onAccept(NetWorkCode result_code, PacketData data);

        void noError(NetWorkCode result_code, String content);
    }

    //连接tcp回调监听
    public interface OnTCPtListener {
        /**
         * Called from the reader thread: onConnect for timestamp 100, onConnectfail for 101,
         * onAccept for 200, and disConnect when a confirmed connection ends.
         */
        void onConnect(NetWorkCode result_code, PacketData respBodyInfo);

        void onConnectfail(NetWorkCode result_code);

        void disConnect(NetWorkCode result_code);

        void onAccept(NetWorkCode result_code, PacketData respBodyInfo);
    }
}
