/*
 * Connects ItemTouchHelper gestures to a CommonAdapter. A drag over a row of the same view type
 * calls onItemMove with both binding positions, and a swipe calls onItemDismiss with the swiped
 * row's position. When a drag or swipe starts, a CommonHolder gets onItemSelected; after the
 * helper resets the view, it gets onItemClear.
 */
package com.prilelor.terminal.customview.dargListview;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Long-press drag moves an item, a swipe dismisses it (a grid only drags, in all four
 * directions); the holder is told when it is picked up and let go.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    /**
     * Receives every move and dismiss. The callback keeps no list of its own, so the adapter's
     * positions must match what the RecyclerView shows.
     */
    private final CommonAdapter<?> mAdapter;

    public SimpleItemTouchHelperCallback(CommonAdapter<?> adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Grid rows may move in all four directions but get a swipe flag of zero, so a grid never
        // swipes even though swiping is enabled.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }
        // Lists move only up and down, and swipe toward the start or end edge.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returning false leaves both rows in place, so rows only trade places with rows of the
        // same view type.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // The adapter's boolean becomes the helper's answer; true tells it the move took place.
        return mAdapter.onItemMove(source.getBindingAdapterPosition(), target.getBindingAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        mAdapter.onItemDismiss(viewHolder.getBindingAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only non-idle states mean a row was picked up. The idle call that ends a gesture is
        // handled through clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof CommonHolder) {
            ((CommonHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super runs first so the helper resets the view it moved, and only then is the holder
        // told it was let go.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof CommonHolder) {
            ((CommonHolder) viewHolder).onItemClear();
        }
    }
}
