/*
 * Both constructors run the two-argument one, so a menu built in code and one inflated from XML
 * get the same end-aligned column, and any child view is stacked this way, not only
 * FloatingActionButtons.
 */
package com.prilelor.terminal.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * Stacks its FloatingActionButtons vertically at the end side.
 */
public class FloatingActionMenu extends LinearLayout {

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
    }
}
