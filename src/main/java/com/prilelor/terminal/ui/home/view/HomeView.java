package com.prilelor.terminal.ui.home.view;

import com.prilelor.terminal.base.BaseView;
import com.prilelor.terminal.bean.AppUpgradeBean;
import com.prilelor.terminal.bean.DeviceConfigInfoBean;
import com.prilelor.terminal.bean.MediaInfosBean;

/**
 * Callbacks for HomePresenter. The number in each comment is the InstructionCode sent for that
 * command, and code is the NetWorkCode result code.
 */
public interface HomeView extends BaseView {

    /**
     * HomePresenter calls this when the upgrade response has code 1000.
     */
    void onAppUpgrade(AppUpgradeBean bean);

    /**
     * 设备连接结果
     *
     * @param code
     * @param infoBean
     */
    void deviceConnect(int code, DeviceConfigInfoBean infoBean);

    /**
     * 选中即播	    编号1
     *
     * @param code
     * @param body
     */
    void selectPlaySong(int code, String body);

    /**
     * 播放模式	    编号2
     *
     * @param code
     * @param body
     */
    void chagePlayModel(int code, String body);

    /**
     * 播放列表排序	编号3
     *
     * @param code
     * @param body
     */
    void sortPlaylist(int code, String body);

    /**
     * 同步播放列表	编号4
     *
     * @param code
     * @param msg
     * @param mediaInfosBean
     */
    void syncPlaylist(int code, String msg, MediaInfosBean mediaInfosBean);

    /**
     * 删除播放列表	编号5
     *
     * @param code
     * @param body
     */
    void deleteDeviceRes(int code, String body);

    /**
     * 开关机	编号6
     *
     * @param code
     * @param msg
     */
    void powerDevice(int code, String msg);

    /**
     * 设备音量	编号16
     *
     * @param code
     * @param msg
     */
    void setDeviceVolume(int code, String msg);

    /**
     * 清空播放列表25
     *
     * @param code
     * @param msg
     */
    void delPlayList(int code, String msg);

    /**
     * 软件按键	编号32
     *
     * @param code
     * @param msg
     */
    void onKeyEvent(int code, String msg);

}
