package com.prilelor.terminal.customview;

import android.content.Context;

import com.prilelor.terminal.R;

/**
 * Entry of a new password for the terminal.
 */
public class UpdateEditTextDialog extends CommEditTextDialog {

    public UpdateEditTextDialog(Context context, DialogOkListener listener) {
        super(context, listener);
        setTitle(R.string.update_password_txt);
    }
}
