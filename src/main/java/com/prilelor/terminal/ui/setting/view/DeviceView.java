/*
 * View callback receiving the result code and reply body of command 34.
 */
package com.prilelor.terminal.ui.setting.view;

import com.prilelor.terminal.base.BaseView;

public interface DeviceView extends BaseView {

    /**
     * 修改密码	编号34
     */
    void onPassword(int code, String devicekey);
}
