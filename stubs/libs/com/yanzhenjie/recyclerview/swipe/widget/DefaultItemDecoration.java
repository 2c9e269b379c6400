package com.yanzhenjie.recyclerview.swipe.widget;

/** Stand-in under the older swipe-list name for the served library's DefaultItemDecoration. */
public class DefaultItemDecoration extends com.yanzhenjie.recyclerview.widget.DefaultItemDecoration {

    public DefaultItemDecoration(int color, int width, int height) {
        super(color, width, height);
    }
}
