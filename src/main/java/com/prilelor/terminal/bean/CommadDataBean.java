/*
 * Read-only shape of a device command; the JSON key InstructionCode maps to instructionCode, and
 * data stays a raw string.
 */
package com.prilelor.terminal.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 设备推送的指令
 */
public class CommadDataBean {
    @SerializedName("InstructionCode")
    private int instructionCode;
    private String data;

    public int getInstructionCode() {
        return instructionCode;
    }

    public String getData() {
        return data;
    }
}
