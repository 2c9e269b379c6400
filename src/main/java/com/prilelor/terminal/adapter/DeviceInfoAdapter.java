/*
 * Shows SearcherHost.DeviceBean entries in a RecyclerView, one row per device with its name, IP
 * and a connected label. Each bind stores the row's bean as the item view's tag. The adapter
 * itself is the long-click listener of every row, so onLongClick only has to read that tag to hand
 * the right bean to the registered OnLongClickListener. The list is kept by reference, so the
 * caller's changes show once it notifies the adapter.
 */
package com.prilelor.terminal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilelor.tcp.broadcast.SearcherHost;
import com.prilelor.terminal.R;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class DeviceInfoAdapter extends RecyclerView.Adapter<DeviceInfoAdapter.ViewHolder> implements View.OnLongClickListener {
    private Context mContext;
    private OnLongClickListener onLongClickListener;
    private List<SearcherHost.DeviceBean> mDeviceBeans;
    public DeviceInfoAdapter(Context context, List<SearcherHost.DeviceBean> items) {
        this.mContext = context;
        this.mDeviceBeans = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device_layout,parent,false);
        AutoUtils.autoSize(itemView);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setItem(mDeviceBeans.get(position));
        holder.refurbish(position);
    }

    @Override
    public int getItemCount() {
        // size() is never negative, so this always returns the list size; an empty list gives zero
        // rows.
        return mDeviceBeans.size()>0?mDeviceBeans.size():0;
    }


    @Override
    public boolean onLongClick(View v) {
        if (onLongClickListener != null) {
            onLongClickListener.onItemLongClick(v, (SearcherHost.DeviceBean) v.getTag());
        }
        // Returning false leaves the long click unconsumed, so Android's default long-click
        // handling may still run after the callback.
        return false;
    }

    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    public OnLongClickListener getOnLongClickListener() {
        return onLongClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView tvName;

        TextView tvState;

        TextView tvIpadress;



        SearcherHost.DeviceBean item;

        public void setItem(SearcherHost.DeviceBean item){
            this.item = item;
            // The tag is what onLongClick reads, so it must be reset on every bind or a recycled
            // row would report its previous device.
            this.view.setTag(item);
        }

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            this.tvName = view.findViewById(R.id.tv_device_name);
            this.tvState = view.findViewById(R.id.text_state);
            this.tvIpadress = view.findViewById(R.id.tv_ipadress_text);

            // Registered once per holder at creation; rebinding changes only the tag, not the
            // listener.
            view.setOnLongClickListener(DeviceInfoAdapter.this);
        }

        public void refurbish(int position) {

            this.tvName.setText(this.item.getDeviceName());
            this.tvIpadress.setText(this.item.getIp());

            this.tvState.setText("");

            // State 0 shows no label; any other value shows the connected text.
            if(this.item.getState()==0){
                this.tvState.setText("");
            }else {
                this.tvState.setText(mContext.getResources().getString(R.string.connected_txt));
            }
        }
    }

    /**
     * Receives the pressed row view together with the device bound to it at the time of the press.
     */
    public  interface OnLongClickListener {
        void onItemLongClick(View v, SearcherHost.DeviceBean deviceBean);
    }
}
