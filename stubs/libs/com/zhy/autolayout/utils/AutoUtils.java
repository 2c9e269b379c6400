package com.zhy.autolayout.utils;

import android.view.View;

/**
 * Stand-in for an auto-layout library, which no registry here serves: only the members this app
 * calls. The library scales a view's px sizes from a configured design size; this app's layouts use dp and configure
 * no design size, so the view is left as it is.
 */
public class AutoUtils {

    public static void autoSize(View view) {
    }
}
