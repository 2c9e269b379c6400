package com.prilelor.terminal.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

/**
 * A settings row. Setting an OnToggleListener adds a toggle at the row's end; the user's changes
 * of it are reported, setOpen's are not.
 */
public class RowLayout extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
    private SwitchCompat mToggle;
    private OnToggleListener mOnToggleListener;

    public RowLayout(Context context) {
        this(context, null);
    }

    public RowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setOnToggleListener(OnToggleListener onToggleListener) {
        mOnToggleListener = onToggleListener;
        if (mToggle == null) {
            // The switch draws itself at the end of its bounds, so taking the free width puts it
            // at the row's end.
            mToggle = new SwitchCompat(getContext());
            mToggle.setOnCheckedChangeListener(this);
            addView(mToggle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setOpen(boolean open) {
        mToggle.setOnCheckedChangeListener(null);
        mToggle.setChecked(open);
        mToggle.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mOnToggleListener.onToggle(buttonView, isChecked);
    }

    public interface OnToggleListener {
        void onToggle(View toggleView, boolean open);
    }
}
