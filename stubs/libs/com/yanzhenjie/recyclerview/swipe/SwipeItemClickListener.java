package com.yanzhenjie.recyclerview.swipe;

import com.yanzhenjie.recyclerview.OnItemClickListener;

/** Stand-in under the older swipe-list name for the served library's OnItemClickListener. */
public interface SwipeItemClickListener extends OnItemClickListener {
}
