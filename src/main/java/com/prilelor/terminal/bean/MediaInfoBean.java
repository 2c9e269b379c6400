/*
 * Wraps a single playlist entry, reusing the list's entry type.
 */
package com.prilelor.terminal.bean;

/**
 * 新增到播放列表的一项
 */
public class MediaInfoBean {
    private MediaInfosBean.DataBean data;

    public MediaInfosBean.DataBean getData() {
        return data;
    }
}
