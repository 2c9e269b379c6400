/*
 * Base for screens: onCreate sets the layout before calling init, so init can already look up
 * views. A single progress dialog, created on first use, is shared by the show and dismiss calls.
 */
package com.prilelor.terminal.base;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Activities give their layout (0 for none) and set up their views in init().
 */
public abstract class BaseActivity extends AppCompatActivity {

    private ProgressDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning 0 skips setContentView, leaving the subclass to build its content in init.
        int layout = getLayout();
        if (layout != 0) {
            setContentView(layout);
        }
        init();
    }

    protected abstract int getLayout();

    protected abstract void init();

    /**
     * 显示等待框, 可在任意线程调用
     */
    public void showWaitDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created once on the first show and reused afterwards.
                if (waitDialog == null) {
                    waitDialog = new ProgressDialog(BaseActivity.this);
                    waitDialog.setIndeterminate(true);
                }
                // Not shown again while visible, and not shown at all once the activity is
                // finishing.
                if (!waitDialog.isShowing() && !isFinishing()) {
                    waitDialog.show();
                }
            }
        });
    }

    public void dismissWaitDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing if no dialog has been shown yet or it is already hidden.
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
        });
    }
}
