/*
 * Lists FileInfo entries and drives their uploads from the bind step. When a row bound to a file
 * in STATE_WAIT is shown, the file is handed to this adapter's FTPManagePresenter through
 * startUpload. If the file still reads STATE_WAIT after that call, a listener is attached. The
 * listener writes progress straight into the row, and on completion sets STATE_COMPLETE or
 * STATE_ERROR and rebinds every row so the labels change. A file leaves the wait state only
 * through these callbacks or through FileInfo itself.
 */
package com.prilelor.terminal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilelor.ftp.FileInfo;
import com.prilelor.terminal.R;
import com.prilelor.terminal.ui.ftpmanage.presenter.FTPManagePresenter;
import com.prilelor.terminal.utils.LogUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.List;

public class FileInfoAdapter extends RecyclerView.Adapter<FileInfoAdapter.ViewHolder> {
    private Context mContext;
    private FTPManagePresenter ftpManagePresenter;
    private List<FileInfo> mFileInfoDataBeans;
    public FileInfoAdapter(Context context, List<FileInfo> items) {
        this.mContext = context;
        this.mFileInfoDataBeans = items;
        // One presenter per adapter, shared by every upload started from its rows.
        ftpManagePresenter = new FTPManagePresenter();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_row,parent,false);
        AutoUtils.autoSize(itemView);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setItem(mFileInfoDataBeans.get(position));
        holder.refurbish(position);
    }

    @Override
    public int getItemCount() {
        return mFileInfoDataBeans.size()>0?mFileInfoDataBeans.size():0;
    }


    class ViewHolder extends RecyclerView.ViewHolder {


        TextView tv_file_name;

        TextView tv_file_size;

        TextView tv_state;

        FileInfo item;

        public void setItem(FileInfo item){
            this.item = item;
        }

        public ViewHolder(View view) {
            super(view);
            this.tv_file_name = view.findViewById(R.id.tv_file_name);
            this.tv_file_size = view.findViewById(R.id.tv_file_size);
            this.tv_state = view.findViewById(R.id.tv_state);

        }

        public void refurbish(int position) {
            this.tv_file_name.setText(this.item.getFileName());
            // Prefixing "" turns the size into text; setText(int) would instead treat the number
            // as a string resource id.
            this.tv_file_size .setText(""+this.item.getSize());
            // Wait, uploading and error each get their own label; any other state, including
            // STATE_COMPLETE, falls to the last branch.
            if(this.item.getState()==FileInfo.STATE_WAIT){
                this.tv_state.setText(mContext.getResources().getString(R.string.wiat_upload_txt));
            }else if(this.item.getState()==FileInfo.STATE_UPLOADING){
                this.tv_state.setText(mContext.getResources().getString(R.string.wiat_uploading_txt));
            }else if(this.item.getState()==FileInfo.STATE_ERROR){
                this.tv_state.setText(mContext.getResources().getString(R.string.failure_upload_txt));
            }else {
                this.tv_state.setText(mContext.getResources().getString(R.string.file_size_txt));
            }
            // Starting the upload on bind means it happens when the row is shown, not when the
            // file is added to the list.
            if(this.item.getState()==FileInfo.STATE_WAIT){
                this.item.startUpload(ftpManagePresenter);
            }

            // Re-checked after startUpload, so the listener is attached only if the file still
            // reads STATE_WAIT once that call has returned.
            if(this.item.getState()==FileInfo.STATE_WAIT){
                // The callbacks keep this file even after the holder is bound to another one.
                final FileInfo item = this.item;
                item.setUploadFtpListener(new FileInfo.UploadFtpListener() {
                    @Override
                    public void onUploadComplete(boolean flag) {
                        if(flag){
                            LogUtils.e("====================文件上传完成");
                            item.setState(FileInfo.STATE_COMPLETE);
                        }else {
                            LogUtils.e("====================文件上传失败");
                            item.setState(FileInfo.STATE_ERROR);
                        }
                        // Rebinding all rows shows the new label; since the state is no longer
                        // STATE_WAIT, the rebind neither starts the upload again nor attaches
                        // another listener.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onError(int type, String errorMessage) {
                        // The file's state is left as it is and the rows are only refreshed.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onUploadProgress(int currentStep) {
                        // Progress goes straight into this holder's label without a rebind, while
                        // the holder still shows this file. currentStep is shown as a percentage.
                        if(ViewHolder.this.item==item)
                            tv_state.setText("上传进度:"+currentStep+"%");
                    }
                });
            }
        }
    }



}
