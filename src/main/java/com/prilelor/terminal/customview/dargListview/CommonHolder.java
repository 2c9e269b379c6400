/*
 * A row holder that looks up each child view by id once and keeps it in a sparse array, with
 * setters built on that lookup. It receives the drag selection and clearing callbacks itself and
 * passes them on to one listener, doing nothing when none is set.
 */
package com.prilelor.terminal.customview.dargListview;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A holder that caches the views it looks up and hands drag selection and clearing on to the
 * listener set by the adapter.
 */
public class CommonHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    private ItemTouchHelperViewHolder onItemTouchListener;

    public CommonHolder(View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        // A missing id is stored as null, so it is looked up again on each call, and the setters
        // then throw.
        View view = mViews.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        return view;
    }

    public void setViewVisibility(int id, int visibility) {
        getView(id).setVisibility(visibility);
    }

    /**
     * The view with this id must be a TextView, or the cast fails.
     */
    public void setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
    }

    /**
     * Replaces any earlier listener; null stops the forwarding.
     */
    public void setOnItemTouchListener(ItemTouchHelperViewHolder onItemTouchListener) {
        this.onItemTouchListener = onItemTouchListener;
    }

    @Override
    public void onItemSelected() {
        if (onItemTouchListener != null) {
            onItemTouchListener.onItemSelected();
        }
    }

    @Override
    public void onItemClear() {
        if (onItemTouchListener != null) {
            onItemTouchListener.onItemClear();
        }
    }
}
