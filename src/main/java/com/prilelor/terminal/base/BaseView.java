/*
 * Callbacks a screen implements for two kinds of failure, one taking the message first and one the
 * code first.
 */
package com.prilelor.terminal.base;

public interface BaseView {

    void onServerFailure(String msg, int code);

    void onViewFailureString(int code, String msg);
}
