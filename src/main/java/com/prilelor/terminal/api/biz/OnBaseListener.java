/*
 * Outcome of a request: the raw response text, or a message with a numeric code.
 */
package com.prilelor.terminal.api.biz;

public interface OnBaseListener {

    void onResponse(String json);

    void onFailure(String message, int code);
}
