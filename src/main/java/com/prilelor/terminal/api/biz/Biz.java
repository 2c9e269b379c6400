/*
 * Business calls; the upgrade check takes form parameters and answers through an OnBaseListener.
 */
package com.prilelor.terminal.api.biz;

import java.util.Map;

public interface Biz {

    /**
     * 检查应用升级
     */
    void getAppUpgrade(Map<String, String> params, OnBaseListener listener);
}
