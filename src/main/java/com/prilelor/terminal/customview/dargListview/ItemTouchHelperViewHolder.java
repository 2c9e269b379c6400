package com.prilelor.terminal.customview.dargListview;

/**
 * Told when its item is picked up for a drag or swipe and when it is let go.
 */
public interface ItemTouchHelperViewHolder {
    void onItemSelected();

    void onItemClear();
}
