/*
 * Runs as an Android service that owns the TCP link to the server and keeps the app-wide
 * connection state in step with it. onStartCommand must run first, because it sets mInstance and
 * creates the client; before that, connectTcpServer and snedHeard hit a null client. A successful
 * connect callback with a JSON body stores the device configuration in SharedPreferences and in
 * MyApplication, posts an EventBus event to the UI and starts a heartbeat thread. Failure or
 * disconnect clears that state, stops the heartbeat and posts the matching event. Pushed packets
 * are decoded, and only the TOCLIENT_SYNC_PLAYINGDATA_CODE instruction is forwarded, with its data
 * parsed as an int.
 */
package com.prilelor.terminal.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.prilelor.ftp.FTPClienter;
import com.prilelor.tcp.InstructionCode;
import com.prilelor.tcp.MessageEvent;
import com.prilelor.tcp.NetWorkCode;
import com.prilelor.tcp.PacketData;
import com.prilelor.tcp.TCPClient;
import com.prilelor.terminal.base.MyApplication;
import com.prilelor.terminal.bean.CommadDataBean;
import com.prilelor.terminal.bean.DeviceConfigInfoBean;
import com.prilelor.terminal.utils.GsonUtil;
import com.prilelor.terminal.utils.LogUtils;
import com.prilelor.terminal.utils.SharedPreferencesUtil;
import com.prilelor.terminal.utils.StringUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class TCPClientService extends Service implements TCPClient.OnTCPtListener {


    /**
     * Static handle set in onStartCommand so other classes can reach the running service; it stays
     * null until the service has been started.
     */
    public static TCPClientService mInstance;

    private TCPClient client;

    /**
     * Holds the latest heartbeat thread; a running loop keeps going only while it is still the
     * thread stored here.
     */
    private HeardThread heardThread = null;

    /**
     * One flag is shared by every HeardThread, so stopThread on any of them ends all running
     * loops. A loop also ends once a newer HeardThread has replaced it, and stopThread cuts its
     * wait short.
     */
    private boolean isHeard = false;
    private String passMessage;


    @Override
    public void onCreate() {
        super.onCreate();
    }

    /***
     * startService，将服务里需要我们需要做的事情
     * @param intent
     * @param flags
     * @param startId
     * @return
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command, so repeated startService calls replace mInstance and the
        // client with whatever createTCPClient returns.
        mInstance = TCPClientService.this;
        client = TCPClient.createTCPClient();
        return super.onStartCommand(intent, flags, startId);
    }

    /***
     * 连接到TCP服务器
     * @param ip
     * @param port
     * @param passMessage 密码
     */
    public void connectTcpServer(String ip, int port, String passMessage) {
        this.passMessage = passMessage;
        // Results come back through this service's OnTCPtListener callbacks, because the service
        // itself is passed as the listener.
        client.connect(ip, port, passMessage, TCPClientService.this);
    }

    /***
     * 关闭连接
     */
    public void closeTcpServer() {
        //1：关闭socket
        if (TCPClient.getInstance() != null)
            TCPClient.getInstance().closeSocket();
        //2：关闭FTPclient
        if (FTPClienter.getInstance() != null) {
            // The disconnect result arrives through this listener. Code 206 leaves the FTP working
            // flag and file list as they are, and any other code resets them. onDisConnect empties
            // the existing list, while onError replaces it with null.
            FTPClienter.getInstance().exeDisConnect(new FTPClienter.DisConnectListener() {
                @Override
                public void onDisConnect(int code, String msg) {
                    // 206：FTP任务仍在进行
                    if (206 != code) {
                        FTPClienter.getInstance().setWorking(false);
                        FTPClienter.getInstance().getFileInfos().clear();
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    if (206 != code) {
                        FTPClienter.getInstance().setWorking(false);
                        FTPClienter.getInstance().setFileInfos(null);
                    }
                }
            });
        }
        //3：清空所有缓存
        MyApplication.getInstance().clearCache();
    }

    /***
     * 发送心跳包：指令码23，数据为本地保存的连接信息
     */
    public void snedHeard() {
        // The heartbeat payload is the stored connection info string, wrapped in a JSON object
        // beside InstructionCode 23, so the server sees the same connect data each minute.
        String configInfoString = SharedPreferencesUtil.getSharePrefrencesString(TCPClientService.this,
                "CONFIG_PARAM_CONNECTINFO");
        Map<String, String> hearderMap = new HashMap<>();
        hearderMap.put("InstructionCode", "23");
        hearderMap.put("data", configInfoString);
        String heardJson = GsonUtil.GsonString(hearderMap);
        // Uses the client created in onStartCommand; HeardThread calls this once right away and
        // then once every minute.
        client.sendHeard(heardJson);
    }

    @Override
    public void onConnect(NetWorkCode code, PacketData data) {
        // Only RESULT_CONNECT_OK is handled; any other code is just logged and leaves the
        // connection state untouched.
        if (code == NetWorkCode.RESULT_CONNECT_OK) {
            String json = data.getBody();
            // The connected flag is set before the body is checked, so a non-JSON body leaves the
            // app marked connected with no config, no UI event and no heartbeat.
            LogUtils.e("onConnect json==>" + json);

            //1:设置为已经连接的状态
            MyApplication.getInstance().setConnect(true);
            //2:通知界面
            if (GsonUtil.isJson(json)) {
                // bean.getData() may be null. saveDeviceConfigInfo returns early in that case, but
                // MyApplication and the posted event still receive the null.
                DeviceConfigInfoBean bean = GsonUtil.GsonToBean(json, DeviceConfigInfoBean.class);
                //1：将配置信息存入本地缓存
                saveDeviceConfigInfo(bean.getData());
                //2：将配置信息存入内存缓存~
                MyApplication.getInstance().setDataBean(bean.getData());
                //3：通知界面
                MessageEvent messageEvent = new MessageEvent();
                messageEvent.setCode(InstructionCode.CLIENT_CONNECT_CODE);
                messageEvent.setObject(bean.getData());
                EventBus.getDefault().post(messageEvent);
                //4:开启心跳服务
                heardThread = new HeardThread();
                // Storing the new thread in heardThread makes any earlier loop exit at its next
                // check, because run compares heardThread with itself.
                heardThread.start();
            } else {
                LogUtils.e("TCP连接,数据异常");
            }
        } else {
            LogUtils.e("TCP连接失败");

        }
    }

    @Override
    public void onConnectfail(NetWorkCode code) {
        // Clears the same in-memory state as disConnect but leaves the FTP client alone, then
        // posts CLIENT_CONNECTFIAL_CODE so the UI can react.
        MyApplication.getInstance().setConnect(false);
        MyApplication.getInstance().setDataBean(null);
        MyApplication.getInstance().setDeviceBean(null);
        if (heardThread != null)
            heardThread.stopThread();
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setCode(InstructionCode.CLIENT_CONNECTFIAL_CODE);
        EventBus.getDefault().post(messageEvent);

    }

    @Override
    public void disConnect(NetWorkCode code) {
        //1：设置为未连接的状态
        MyApplication.getInstance().setConnect(false);
        //2：清空内存缓存
        MyApplication.getInstance().setDataBean(null);
        MyApplication.getInstance().setDeviceBean(null);
        // FTP state is cleared on disconnect only; onConnectfail does not touch it.
        if (FTPClienter.getInstance() != null)
            FTPClienter.getInstance().clear();
        //3：停止心跳
        if (heardThread != null)
            heardThread.stopThread();
        //4：通知界面断开连接
        MessageEvent messageEvent = new MessageEvent();
        messageEvent.setCode(InstructionCode.CLIENT_DISCONNECT_CODE);
        EventBus.getDefault().post(messageEvent);

    }

    @Override
    public void onAccept(NetWorkCode code, PacketData data) {
        if (code == NetWorkCode.RESULT_CONNECT_OK) {
            //成功，对命令编码进行区分~

            String json = data.getBody();
            LogUtils.e("接受到推送数据==:" + json);
            if (GsonUtil.isJson(json)) {
                //1:区分指令
                CommadDataBean bean = GsonUtil.GsonToBean(json, CommadDataBean.class);

                // Pushes with any other instruction code are dropped without logging, and non-JSON
                // bodies are dropped as well.
                if (bean.getInstructionCode() == InstructionCode.TOCLIENT_SYNC_PLAYINGDATA_CODE) {
                    String dataString = bean.getData();
                    // The data must be a plain decimal int. Null or text such as "50.0" makes
                    // parseInt throw inside this callback, and then no event is posted.
                    int volume = Integer.parseInt(dataString);
                    //通知界面刷新
                    MessageEvent messageEvent = new MessageEvent();
                    messageEvent.setCode(InstructionCode.TOCLIENT_SYNC_PLAYINGDATA_CODE);
                    messageEvent.setObject(volume);
                    EventBus.getDefault().post(messageEvent);

                }

            }
        } else {
            LogUtils.e("接受到的数据异常");
        }
    }

    //保存配置信息到本地
    private void saveDeviceConfigInfo(DeviceConfigInfoBean.DataBean dataBean) {
        // Each config field is written to SharedPreferences in turn; a null bean writes nothing at
        // all.
        if (dataBean == null) {
            LogUtils.e("没有读到响应数据");
            return;
        }
        //保存设备名
        String deviceNmae = dataBean.getDeviceName();
        // The device name is overwritten only with a non-empty value, whereas the power-on and
        // power-off times below are written even when null or empty.
        if (deviceNmae != null && !"".equals(deviceNmae))
            SharedPreferencesUtil.setSharePrefrencesString(TCPClientService.this, "DEVICE_NAME", deviceNmae);
        //开机时间
        String appBootTime = dataBean.getPowerOnTime();
        SharedPreferencesUtil.setSharePrefrencesString(TCPClientService.this, "CONFIG_PARAM_POWERON_TIME", appBootTime);
        //关机时间
        String appShutTime = dataBean.getPowerOffTime();
        SharedPreferencesUtil.setSharePrefrencesString(TCPClientService.this, "CONFIG_PARAM_POWEROFF_TIME", appShutTime);

        //显示参数：以逗号分隔的字符串，红,绿,蓝,亮度,对比度,旋转
        String display = dataBean.getDisplay();
        String[] params = null;
        if (display != null) {
            params = display.split(",");
        }
        // Fewer than five fields skips every display value. "255,255,255,80,50" saves five values
        // and leaves rotate untouched; "255,255,255,80,50,90" also saves rotate 90.
        if (params != null && params.length >= 5) {

            if (params != null) {
                //保存显示参数
                //红色
                if (!StringUtil.isEmpty(params[0])) {
                    // BigDecimal accepts decimals: "80.5" is saved as 80 because intValue drops
                    // the fraction. Non-numeric text throws NumberFormatException and stops the
                    // writes that follow.
                    SharedPreferencesUtil.setSharePrefrencesInteger(TCPClientService.this, "CONFIG_PARAM_DISPLAY_RED", new BigDecimal(params[0]).intValue());
                }
                //绿色
                if (!StringUtil.isEmpty(params[1])) {
                    SharedPreferencesUtil.setSharePrefrencesInteger(TCPClientService.this, "CONFIG_PARAM_DISPLAY_GREEN", new BigDecimal(params[1]).intValue());
                }
                //蓝色
                if (!StringUtil.isEmpty(params[2])) {
                    SharedPreferencesUtil.setSharePrefrencesInteger(TCPClientService.this, "CONFIG_PARAM_DISPLAY_BLUE", new BigDecimal(params[2]).intValue());
                }
                //亮度
                if (!StringUtil.isEmpty(params[3])) {
                    SharedPreferencesUtil.setSharePrefrencesInteger(TCPClientService.this, "CONFIG_PARAM_DISPLAY_BRIGHT", new BigDecimal(params[3]).intValue());
                }
                //对比度
                if (!StringUtil.isEmpty(params[4])) {
                    SharedPreferencesUtil.setSharePrefrencesInteger(TCPClientService.this, "CONFIG_PARAM_DISPLAY_CONTRAST", new BigDecimal(params[4]).intValue());
                }
                //旋转
                if (params.length > 5 && !StringUtil.isEmpty(params[5])) {
                    SharedPreferencesUtil.setSharePrefrencesInteger(TCPClientService.this, "CONFIG_PARAM_DISPLAY_ROTATE", new BigDecimal(params[5]).intValue());
                }
            }

        }

        //设备音量信息
        // Max volume and current volume are parsed with parseInt when present. Non-numeric text
        // throws, and values already written above stay saved.
        if (!StringUtil.isEmpty(dataBean.getMaxVolume()))
            SharedPreferencesUtil.setSharePrefrencesInteger(TCPClientService.this, "CONFIG_PARAM_MAXVOLUME", Integer.parseInt(dataBean.getMaxVolume()));
        if (!StringUtil.isEmpty(dataBean.getCurrentVolume()))
            SharedPreferencesUtil.setSharePrefrencesInteger(TCPClientService.this, "CONFIG_PARAM_VOLUME", Integer.parseInt(dataBean.getCurrentVolume()));
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // bindService receives no binder from this service.
        return null;
    }


    /***
     * 发送心跳包的线程
     */
    class HeardThread extends Thread {

        @Override
        public void run() {
            super.run();
            // Setting the flag here undoes an earlier stopThread, so a reconnect can send
            // heartbeats again. Older loops still exit because heardThread no longer points at
            // them.
            isHeard = true;
            while (isHeard && heardThread == this) {
                snedHeard();
                try {
                    // The first heartbeat is sent as soon as the thread starts, then one every
                    // 60000 ms.
                    Thread.sleep(60000L);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the current wait short. The loop keeps sending until
                    // isHeard is false or a newer HeardThread has started.
                    e.printStackTrace();
                }
            }
        }

        //停止心跳
        public void stopThread() {
            // The flag is cleared before the interrupt, so the woken loop sees isHeard false at
            // its next check and exits at once instead of sleeping another minute.
            isHeard = false;
            interrupt();
        }
    }
}
