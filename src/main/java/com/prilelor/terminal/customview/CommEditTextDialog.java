/*
 * A titled alert holding one masked text field; each dialog creates its own field and reads it
 * only when OK is pressed.
 */
package com.prilelor.terminal.customview;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.prilelor.terminal.R;

/**
 * Password entry; OK hands the typed text to the listener.
 */
public class CommEditTextDialog extends AlertDialog {

    public CommEditTextDialog(Context context, final DialogOkListener listener) {
        super(context);
        setTitle(R.string.password_hint_txt);
        final EditText editText = new EditText(context);
        // Combining the text class with the password variation hides the typed characters.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Spacing around the field: 48 on the left and right, 24 above, none below.
        setView(editText, 48, 24, 48, 0);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is passed as typed and may be empty; with no cancel button, the dialog
                // can close otherwise only through its default cancel actions.
                listener.onDialogOk(editText.getText().toString());
            }
        });
    }

    public interface DialogOkListener {
        void onDialogOk(String text);
    }
}
