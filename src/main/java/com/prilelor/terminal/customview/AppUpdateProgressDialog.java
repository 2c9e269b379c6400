package com.prilelor.terminal.customview;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.prilelor.terminal.R;

/**
 * Offers an upgrade and then shows its download percentage. The upgrade button runs update() and
 * leaves the dialog open, so the progress stays visible.
 */
public class AppUpdateProgressDialog extends AlertDialog {
    private final ProgressBar progressBar;

    public AppUpdateProgressDialog(Context context, String msg, boolean cancelable) {
        super(context);
        setMessage(msg);
        setCancelable(cancelable);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        setView(progressBar, 48, 24, 48, 24);
        setButton(BUTTON_POSITIVE, context.getString(R.string.upgrade_txt), (Message) null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update();
            }
        });
    }

    /**
     * Runs when the upgrade is confirmed; subclasses start the download here.
     */
    public void update() {
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
