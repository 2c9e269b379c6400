/*
 * A footer the list library drives through four state callbacks, each setting the footer's
 * visibility and text. While waiting for more, it keeps the library's listener and fires it on a
 * tap, switching to the loading state first. It starts hidden until the library reports a state.
 */
package com.prilelor.terminal.customview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

/**
 * The list's load-more footer: one line of text telling the loading state.
 */
public class DefineLoadMoreView extends LinearLayout implements SwipeMenuRecyclerView.LoadMoreView {
    private final TextView mTextView;
    /**
     * Held only between onWaitToLoadMore and the next tap. It is cleared before use, so a second
     * tap before the next wait does nothing.
     */
    private SwipeRecyclerView.LoadMoreListener mLoadMoreListener;

    public DefineLoadMoreView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        setPadding(0, 24, 0, 24);
        setVisibility(GONE);
        mTextView = new TextView(context);
        addView(mTextView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLoadMoreListener != null) {
                    SwipeRecyclerView.LoadMoreListener listener = mLoadMoreListener;
                    mLoadMoreListener = null;
                    onLoading();
                    listener.onLoadMore();
                }
            }
        });
    }

    @Override
    public void onLoading() {
        setVisibility(VISIBLE);
        mTextView.setText("Loading...");
    }

    @Override
    public void onLoadFinish(boolean dataEmpty, boolean hasMore) {
        // Example: (false, true) hides the footer but keeps its space; (true, false) removes it;
        // (false, false) shows No more.
        if (hasMore) {
            setVisibility(INVISIBLE);
        } else {
            setVisibility(dataEmpty ? GONE : VISIBLE);
            mTextView.setText("No more");
        }
    }

    @Override
    public void onWaitToLoadMore(SwipeRecyclerView.LoadMoreListener loadMoreListener) {
        mLoadMoreListener = loadMoreListener;
        setVisibility(VISIBLE);
        mTextView.setText("Tap to load more");
    }

    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        setVisibility(VISIBLE);
        mTextView.setText(errorMessage);
    }
}
