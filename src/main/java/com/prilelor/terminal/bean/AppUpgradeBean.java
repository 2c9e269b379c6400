/*
 * Read-only shape of the upgrade-check reply: a code, a message and a data object carrying the
 * download address.
 */
package com.prilelor.terminal.bean;

/**
 * 升级检查结果, code 1000表示有新版本
 */
public class AppUpgradeBean {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Stays null unless the parsed reply supplies it.
         */
        private String upgradeUrl;

        public String getUpgradeUrl() {
            return upgradeUrl;
        }
    }
}
