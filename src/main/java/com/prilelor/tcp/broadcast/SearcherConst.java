/*
 * Holds the timeouts, port, packet type bytes and response cap that the device search code shares;
 * as interface fields they are all implicitly public, static and final.
 */
package com.prilelor.tcp.broadcast;

/**
 * 设备搜索常量
 */

public interface SearcherConst {
    /**
     * 接收设备信息的等待时间
     */
    int RECEIVE_TIME_OUT = 300;
    
    /**
     * 默认设备信息接收时间
     */
    int DEVICE_RECEIVE_DEFAULT_TIME_OUT = 5000;

    /**
     * Port number for the find-device packets; as a compile-time constant it is inlined into
     * classes that read it, so changing it needs those classes recompiled.
     */
    int DEVICE_FIND_PORT = 9000;

    //=============================================================
    //客户端发送查找设备的数据包类型
    //==============================================================
    byte PACKET_TYPE_FIND_DEVICE_REQ_10 = 0X10;

    //服务端收到10查找请求所返回的数据包类型
    byte PACKET_TYPE_FIND_DEVICE_RSP_11 = 0X11;

    //客户端收到11回复包，诸如选择设备等操作时的操作类型包
    byte PACKET_TYPE_FIND_DEVICE_CHK_12 = 0X12;
    
    /**
     * 接收响应设备的最大数量
     */
    int RESPONSE_DEVICE_MAX = 250;
}
