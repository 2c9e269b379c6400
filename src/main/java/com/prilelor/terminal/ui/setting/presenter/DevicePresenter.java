/*
 * Sends command "34" with a "name,password" string through SettingPresenter.post; the reply goes
 * to DeviceView.onPassword and failures go to onServerFailure.
 */
package com.prilelor.terminal.ui.setting.presenter;

import com.prilelor.terminal.ui.setting.view.DeviceView;

public class DevicePresenter {
    private DeviceView deviceView;

    public DevicePresenter(DeviceView deviceView) {
        this.deviceView = deviceView;
    }

    /**
     * 修改密码	编号34, data "name,password"
     */
    public void setSystemPassword(String namePassword) {
        SettingPresenter.post("34", namePassword, deviceView, deviceView::onPassword);
    }
}
