package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/** Stand-in for the unpublished picker library's listener: only the members this app calls. */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
