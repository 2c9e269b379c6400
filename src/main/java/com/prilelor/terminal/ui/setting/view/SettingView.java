package com.prilelor.terminal.ui.setting.view;

import com.prilelor.terminal.base.BaseView;

/**
 * Callbacks for SettingPresenter; code is the NetWorkCode result code and msg the reply body.
 */
public interface SettingView extends BaseView {

    void setSystemTime(int code, String msg);

    void setVolume(int code, String msg);

    void setDefaulTonetDisplay(int code, String msg);

    void setDisplay(int code, String msg);

    void setDefaulContrastDisplay(int code, String msg);

    void powerDevice(int code, String msg);

    void setPowerTime(int code, String msg);
}
