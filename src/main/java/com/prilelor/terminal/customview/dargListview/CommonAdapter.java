/*
 * Inflates every row from the one layout id and binds it by passing position, holder and item to
 * convert. The list is kept by reference, so changes made to mDatas show up after the adapter is
 * notified. onItemMove and onItemDismiss are the hooks for drag and swipe.
 */
package com.prilelor.terminal.customview.dargListview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A one-layout adapter over a list; subclasses fill each row in convert and carry out drag moves
 * and swipe dismissals.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<CommonHolder> {
    protected Context mContext;
    protected List<T> mDatas;
    /**
     * May be null until setOnStartDragListener is called.
     */
    protected OnStartDragListener startDragListener;
    private int mLayoutId;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.mLayoutId = layoutId;
    }

    public void setOnStartDragListener(OnStartDragListener startDragListener) {
        this.startDragListener = startDragListener;
    }

    @Override
    public CommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // attaches rows itself.
        return new CommonHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(CommonHolder holder, int position) {
        convert(position, holder, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        // The list must not be null; an empty one shows no rows.
        return mDatas.size();
    }

    public abstract void convert(int position, CommonHolder holder, T bean);

    public abstract boolean onItemMove(int fromPosition, int toPosition);

    public abstract void onItemDismiss(int position);
}
