/*
 * A mutable pair of an int code and an untyped payload, which start as 0 and null until their
 * setters run; readers cast the payload themselves.
 */
package com.prilelor.tcp;

/**
 * EventBus消息: code区分事件, object携带数据
 */
public class MessageEvent {
    private int code;
    private Object object;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
