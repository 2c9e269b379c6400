/*
 * Builds a two-button alert around the message, and only the positive button calls the listener.
 */
package com.prilelor.terminal.customview;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks for a confirmation of msg; OK reports to the listener, cancel just closes.
 */
public class CommDialog extends AlertDialog {

    public CommDialog(Context context, String msg, final DialogOkListener listener) {
        super(context);
        setMessage(msg);
        // The listener must not be null, because OK calls it without a check.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onDialogOk();
            }
        });
        // A null click listener leaves cancel with only the default behaviour of closing the
        // dialog.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }

    public interface DialogOkListener {
        void onDialogOk();
    }
}
