/*
 * Holds the four field values of one received frame and builds them from the comma-split frame
 * text, keeping the value after each key and Base64-decoding the body so the object carries
 * readable text.
 */
package com.prilelor.tcp;

import android.util.Base64;

public class PacketData {
    private String headInfo;
    private String requestTimestamp;
    private String body;
    private String endSymbol;


    public PacketData(String headInfo, String requestTimestamp, String body, String endSymbol) {
        this.headInfo = headInfo;
        this.requestTimestamp = requestTimestamp;
        this.body = body;
        this.endSymbol = endSymbol;
    }

    public String getHeadInfo() {
        return headInfo;
    }

    public void setHeadInfo(String headInfo) {
        this.headInfo = headInfo;
    }

    public String getRequestTimestamp() {
        return requestTimestamp;
    }

    public void setRequestTimestamp(String requestTimestamp) {
        this.requestTimestamp = requestTimestamp;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getEndSymbol() {
        return endSymbol;
    }

    public void setEndSymbol(String endSymbol) {
        this.endSymbol = endSymbol;
    }


    /**
     * Returns the text between the first and second colon, so 'Request-Timestamp:1001' gives
     * '1001'; a field without a colon throws ArrayIndexOutOfBoundsException.
     */
    static String analysisToString(String head) {
        return head.split(":")[1];
    }

    /**
     * Expects the fields in wire order head, timestamp, body, end symbol, as checked by
     * TCPClient.checkRequestData. Example: 'Body:aGk=' decodes to 'hi' with the platform default
     * charset.
     */
    static PacketData buildPacket(String[] arr_str) {
        String body = analysisToString(arr_str[2]);
        byte[] body_bt = Base64.decode(body.getBytes(), Base64.DEFAULT);
        String body_str = new String(body_bt);
        return new PacketData(
                analysisToString(arr_str[0])
                , analysisToString(arr_str[1])
                , body_str
                , analysisToString(arr_str[3])
        );
    }
}
