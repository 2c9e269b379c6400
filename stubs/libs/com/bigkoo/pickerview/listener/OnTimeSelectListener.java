package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/** Stand-in for a picker library's listener, which no registry here serves: only what this app calls. */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
