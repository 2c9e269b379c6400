package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.util.AttributeSet;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;

/**
 * Stand-in under the older swipe-list name: only the members this app calls. The served
 * SwipeRecyclerView does the work (load more, footers, item clicks).
 */
public class SwipeMenuRecyclerView extends SwipeRecyclerView {

    public interface LoadMoreView extends SwipeRecyclerView.LoadMoreView {
    }

    public interface LoadMoreListener extends SwipeRecyclerView.LoadMoreListener {
    }

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeItemClickListener(SwipeItemClickListener listener) {
        setOnItemClickListener(listener);
    }
}
