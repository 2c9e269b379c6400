package com.prilelor.terminal.utils;

import android.content.Context;

import com.prilelor.tcp.NetWorkCode;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * The message of the first NetWorkCode with this result code, else the code itself.
     */
    public static String getNeWorckMsg(int code, Context context) {
        for (NetWorkCode networkCode : NetWorkCode.values()) {
            if (networkCode.getResult_Code() == code) {
                return networkCode.getResult_Msg();
            }
        }
        return String.valueOf(code);
    }
}
