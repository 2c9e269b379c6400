/*
 * Callback for asking that a given row's drag be started.
 */
package com.prilelor.terminal.customview.dargListview;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
