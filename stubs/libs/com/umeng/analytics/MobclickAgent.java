package com.umeng.analytics;

import android.content.Context;

/**
 * Plain stand-in for a usage-tracking service's client: only the members this app calls. It
 * records nothing and sends nothing.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
