/*
 * Read-only shape of the device's configuration, with the values held in a nested data object.
 */
package com.prilelor.terminal.bean;

/**
 * 登录成功后设备返回的配置信息
 */
public class DeviceConfigInfoBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String deviceName;
        /**
         * Power times are plain strings; their format is left to the code that reads them.
         */
        private String powerOnTime;
        private String powerOffTime;
        /**
         * 红,绿,蓝,亮度,对比度,旋转
         */
        private String display;
        /**
         * Volumes are strings too, so callers parse them before doing any arithmetic.
         */
        private String maxVolume;
        private String currentVolume;
        /**
         * deviceState and playModel are the only fields with setters, so a cached copy can be
         * updated in place after a change.
         */
        private String deviceState;
        private int playModel;

        public String getDeviceName() {
            return deviceName;
        }

        public String getPowerOnTime() {
            return powerOnTime;
        }

        public String getPowerOffTime() {
            return powerOffTime;
        }

        public String getDisplay() {
            return display;
        }

        public String getMaxVolume() {
            return maxVolume;
        }

        public String getCurrentVolume() {
            return currentVolume;
        }

        public String getDeviceState() {
            return deviceState;
        }

        public void setDeviceState(String deviceState) {
            this.deviceState = deviceState;
        }

        public int getPlayModel() {
            return playModel;
        }

        public void setPlayModel(int playModel) {
            this.playModel = playModel;
        }
    }
}
