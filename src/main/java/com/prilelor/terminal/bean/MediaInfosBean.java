/*
 * Shape of the playlist: the index of the entry being played and the entries themselves.
 */
package com.prilelor.terminal.bean;

import java.util.List;

/**
 * 设备播放列表
 */
public class MediaInfosBean {
    /**
     * An index into data; nothing here checks that it is in range.
     */
    private int playingIndex;
    private List<DataBean> data;

    public int getPlayingIndex() {
        return playingIndex;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String fileName;
        private int resourcesId;
        /**
         * 1为正在播放
         */
        private int status;

        public String getFileName() {
            return fileName;
        }

        public int getResourcesId() {
            return resourcesId;
        }

        public int getStatus() {
            return status;
        }

        /**
         * status is the only writable field of an entry.
         */
        public void setStatus(int status) {
            this.status = status;
        }
    }
}
