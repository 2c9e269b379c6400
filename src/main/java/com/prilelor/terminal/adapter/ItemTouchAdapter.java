/*
 * Binds MediaInfosBean.DataBean items through CommonAdapter, in a linear or grid row style chosen
 * by toggle. Rows can be dragged to reorder or dismissed, and one item can be marked as playing.
 * During a drag, onItemMove runs once per step: it moves the item in mDatas and adds the step's
 * indexes to two running sums. When a linear row is released, onItemClear turns those sums into
 * one overall move for OnItemClickListener.onItemMove and resets them; grid rows report no move.
 * selectItemByIndex sets status 1 on one item and 0 on all others, and linearConvert shows a
 * playing icon for status 1.
 */
package com.prilelor.terminal.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prilelor.terminal.R;
import com.prilelor.terminal.bean.MediaInfosBean;
import com.prilelor.terminal.customview.dargListview.CommonAdapter;
import com.prilelor.terminal.customview.dargListview.CommonHolder;
import com.prilelor.terminal.customview.dargListview.ItemTouchHelperViewHolder;
import com.prilelor.terminal.utils.LogUtils;

import java.util.Collections;
import java.util.List;

public class ItemTouchAdapter extends CommonAdapter<MediaInfosBean.DataBean>{
    private boolean isLinear = true;
    private int colorSelected = Color.parseColor("#33333333");
    private int fromPosition;//拖动后的起始位置
    /**
     * Running sum of every step's start index in the current drag, reset on release.
     */
    private int fromPositionStep;
    /**
     * Running sum of every step's end index in the current drag.
     */
    private int toPositionStep;
    /**
     * End index of the latest step, which is where the dragged item now sits.
     */
    private int toPosition;

    private OnItemClickListener onItemClickListener;
    public ItemTouchAdapter(Context context, List<MediaInfosBean.DataBean> dataList, int layoutId) {
        super(context, dataList, layoutId);
    }


    /**
     * Every row is rebound so it switches style at once.
     */
    public void toggle(boolean isLinear) {
        this.isLinear = isLinear;
        notifyDataSetChanged();
    }

    @Override
    public void convert(int position, CommonHolder holder, MediaInfosBean.DataBean bean) {
        // Both styles live in one layout; each bind shows one set of views and hides the other, so
        // a recycled row never keeps views from the other style.
        if(isLinear) {
            holder.setViewVisibility(R.id.llyt_style0, View.VISIBLE);
            holder.setViewVisibility(R.id.v_style0, View.VISIBLE);
            holder.setViewVisibility(R.id.tv_style1, View.GONE);
            linearConvert(holder, bean);
        }
        else {
            holder.setViewVisibility(R.id.llyt_style0, View.GONE);
            holder.setViewVisibility(R.id.v_style0, View.GONE);
            holder.setViewVisibility(R.id.tv_style1, View.VISIBLE);
            gridConvert(holder, bean);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void gridConvert(CommonHolder holder, MediaInfosBean.DataBean bean) {
        final TextView tvHandler = (TextView) holder.getView(R.id.tv_style1);
        tvHandler.setText(bean.getFileName());
        tvHandler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A drag starts on touch-down of the text only when there is more than one item
                // and a drag listener is set; returning true consumes the press.
                if (event.getAction() == MotionEvent.ACTION_DOWN && getItemCount() > 1 && startDragListener != null) {
                    startDragListener.onStartDrag(holder);
                    return true;
                }
                return false;
            }
        });
        holder.setOnItemTouchListener(new ItemTouchHelperViewHolder() {
            @Override
            public void onItemSelected() {
                tvHandler.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.corner_bg_touch_select));
            }

            @Override
            public void onItemClear() {
                tvHandler.setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.corner_bg_touch_normal));
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void linearConvert(CommonHolder holder, MediaInfosBean.DataBean bean) {
        holder.setText(R.id.tv_style0, bean.getFileName());
        TextView view = (TextView) holder.getView(R.id.tv_style0);
        ImageView handlerView = (ImageView) holder.getView(R.id.iv_style0_handler);
        // The bean is stored as the tag so the click listener's view carries its item.
        holder.itemView.setTag(bean);
        // Status 0 clears the start icon; any other status shows the playing icon.
        if(bean.getStatus()==0){
            view.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }else {
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_playing,0,0,0);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onItemClickListener !=null) {
                    onItemClickListener.onItemClick(view);
                }
            }
        });

        holder.setOnItemTouchListener(new ItemTouchHelperViewHolder() {
            @Override
            public void onItemSelected() {
                holder.itemView.setBackgroundColor(colorSelected);
            }

            @Override
            public void onItemClear() {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
                if(onItemClickListener !=null) {
                    // The sums of a drag's steps differ by its start less its end. Steps 2→3 then
                    // 3→4 give sums 5 and 7, so onItemMove receives 5 - 7 + 4 = 2 and 4.
                    int fromPosition = fromPositionStep - toPositionStep + ItemTouchAdapter.this.toPosition;
                    int toPosition = ItemTouchAdapter.this.toPosition;
                    // Cleared so the next drag's sums start from zero.
                    fromPositionStep = 0;
                    toPositionStep = 0;
                   onItemClickListener.onItemMove(fromPosition,toPosition);
                }
            }
        });
    }

    @Override
    public void onItemDismiss(int position) {
        // The listener is told before removal, while position still names the dismissed item.
        if(onItemClickListener !=null) {
            onItemClickListener.onItemDismiss(position);
        }
        mDatas.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        LogUtils.e("onItemMove=====>fromPosition:"+fromPosition+"||toPosition"+toPosition);
        fromPositionStep += fromPosition;
        toPositionStep += toPosition;
        this.toPosition = toPosition;
        // Steps of more than one slot remove and reinsert: dragging 1→3 in [A,B,C,D] gives [A,C,D]
        // and then [A,C,D,B]. An adjacent step is a plain swap, which gives the same order.
        if(Math.abs(fromPosition-toPosition)>1){

            MediaInfosBean.DataBean from = mDatas.get(fromPosition);
            mDatas.remove(fromPosition);
            mDatas.add(toPosition,from);
        }else {
            Collections.swap(mDatas, fromPosition, toPosition);
        }
        // Tells the RecyclerView to animate the same move that was just made in mDatas.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    public void selectItemByIndex(int index){
        for (MediaInfosBean.DataBean data : mDatas) {
            data.setStatus(0);
        }
        // An index outside mDatas throws, after every status has already been reset to 0.
        mDatas.get(index).setStatus(1);
        notifyDataSetChanged();
    }

    public void selectItemByIndex(MediaInfosBean.DataBean item){
        // Defaults to 0: if no item matches resourcesId, the first item is marked; if several
        // match, the last one wins.
        int index = 0;
        for (int i = 0; i < mDatas.size(); i++) {
            MediaInfosBean.DataBean data = mDatas.get(i);
            data.setStatus(0);
            if(item.getResourcesId()==data.getResourcesId()){
                index = i;
            }
        }
        mDatas.get(index).setStatus(1);
        notifyDataSetChanged();
    }


    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * onItemMove receives the whole drag from start to end, not each step.
     */
    public interface OnItemClickListener {
        void onItemClick(View view);
        void onItemDismiss(int position);
        void onItemMove(int fromPosition,int toPosition);
    }
}
