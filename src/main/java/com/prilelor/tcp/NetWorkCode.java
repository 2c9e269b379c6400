/*
 * Enumerates result outcomes of the TCP layer, each pairing a numeric code with a Chinese message,
 * and TCPClient passes these constants to its listener callbacks. Two constants share code 207, so
 * getResult_Code alone does not identify a constant; compare the constants themselves.
 */
package com.prilelor.tcp;

public enum  NetWorkCode {
    RESULT_CONNECT_OK(200, "tcp服务连接成功"),
    RESULT_CONNECT_ERROR(201, "tcp服务连接失败"),
    RESULT_UNCONNECT_ERROR(207, "设备未连接"),
    RESULT_REQUESTCHECK_OK(202, "数据校验通过"),
    RESULT_DATAFRAME_LENGTH_ERROR(203, "数据帧长度异常"),
    RESULT_DATAFORMAT_ERROR(204, "协议格式异常"),
    RESULT_DATAJSON_ERROR(205, "boday 内容不是json格式"),
    RESULT_RESPONSE_ERROR(206, "服务器内部异常"),
    RESULT_REQUESTOUTTIMT_ERROR(208, "请求超时"),
    RESULT_READDATA_ERROR(207, "数据读取异常"),
    RESULT_CLIENT_DISCONNECT_ERROR(209, "客户端断开连接");
    // 成员变量
    private int result_Code;
    private String result_Msg;
    // 构造方法
    private NetWorkCode(int result_Code, String result_Msg) {
        this.result_Code = result_Code;
        this.result_Msg = result_Msg;
    }


    // 普通方法
    public int getResult_Code() {
        return result_Code;
    }

    public String getResult_Msg() {
        return result_Msg;
    }
}
