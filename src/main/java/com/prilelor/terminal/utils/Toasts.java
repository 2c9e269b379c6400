package com.prilelor.terminal.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.prilelor.terminal.base.MyApplication;

/**
 * Toasts on the application context, posted to the main looper so any thread may call them.
 */
public class Toasts {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static void showShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int duration) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApplication.getInstance(), msg, duration).show();
            }
        });
    }
}
