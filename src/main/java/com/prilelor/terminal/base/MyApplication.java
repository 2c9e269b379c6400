/*
 * Keeps the one process-wide instance, reachable through getInstance once onCreate has run, and
 * holds the connection flag, the device's config data and the chosen device. The fields are
 * volatile, so a value written on one thread is seen by reads on another. clearCache resets all
 * three.
 */
package com.prilelor.terminal.base;

import android.app.Application;
import android.content.Intent;

import com.prilelor.tcp.broadcast.SearcherHost;
import com.prilelor.terminal.bean.DeviceConfigInfoBean;
import com.prilelor.terminal.service.TCPClientService;

/**
 * Holds the in-memory connection state and starts the TCP service.
 */
public class MyApplication extends Application {

    /**
     * Null until onCreate runs; the search and upgrade code read settings through it.
     */
    private static MyApplication instance;

    private volatile boolean connect = false;
    private volatile DeviceConfigInfoBean.DataBean dataBean;
    private volatile SearcherHost.DeviceBean deviceBean;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the service is started, so the service can already reach the instance.
        instance = this;
        startService(new Intent(this, TCPClientService.class));
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    public DeviceConfigInfoBean.DataBean getDataBean() {
        return dataBean;
    }

    public void setDataBean(DeviceConfigInfoBean.DataBean dataBean) {
        this.dataBean = dataBean;
    }

    public SearcherHost.DeviceBean getDeviceBean() {
        return deviceBean;
    }

    public void setDeviceBean(SearcherHost.DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }

    /**
     * 清空内存缓存
     */
    public void clearCache() {
        dataBean = null;
        deviceBean = null;
        connect = false;
    }
}
