/*
 * Screen that lists the files on the device's FTP server, lets the user delete them, and lets the
 * user pick local videos to queue for upload. init wires up the toolbar, the list and one bottom
 * button. It then connects through FTPManagePresenter, or only relabels the button if the
 * presenter already reports a connection. The presenter answers through the FTPManageView
 * callbacks, and each one moves to the UI thread before touching views. The list on screen is the
 * one returned by the FTP client's getFileInfos(), which the adapter was built with; loads,
 * deletes and picked videos all edit that list and then notify the adapter.
 */
package com.prilelor.terminal.ui.ftpmanage;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prilelor.ftp.FTPClienter;
import com.prilelor.ftp.FileInfo;
import com.prilelor.terminal.R;
import com.prilelor.terminal.adapter.FileInfoAdapter;
import com.prilelor.terminal.base.BaseActivity;
import com.prilelor.terminal.base.MyApplication;
import com.prilelor.terminal.customview.CommDialog;
import com.prilelor.terminal.customview.DefineLoadMoreView;
import com.prilelor.terminal.ui.ftpmanage.presenter.FTPManagePresenter;
import com.prilelor.terminal.ui.ftpmanage.view.FTPManageView;
import com.prilelor.terminal.utils.FileUtil;
import com.prilelor.terminal.utils.LogUtils;
import com.prilelor.terminal.utils.Toasts;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import java.io.File;
import java.util.List;

public class FTPManageActivity extends BaseActivity implements FTPManageView {

    private FTPManagePresenter mFTPManagePresenter;
    /**
     * One button with two roles: its label switches between the connect and upload texts, and its
     * click either opens the video picker or starts a connection.
     */
    private Button bottom_drawer_layout;
    protected RecyclerView.ItemDecoration mItemDecoration;
    SwipeMenuRecyclerView shop_recy;
    SwipeRefreshLayout sw_refresh;
    private FileInfoAdapter fileInfoAdapter;
    /**
     * Position confirmed in the delete dialog, read when the delete result arrives; -1 means no
     * position has been chosen.
     */
    private int delIndex = -1;
    /**
     * Matched in onActivityResult so that only results from the video picker are handled.
     */
    private static final int REQUEST_VIDEO_CODE = 100;
    private FTPClienter ftpClienter = null;

    @Override
    protected void init() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setNavigationIcon(R.drawable.lib_pub_ic_title_back);

        bottom_drawer_layout = findViewById(R.id.bottom_drawer_layout);
        mFTPManagePresenter = new FTPManagePresenter(this);
        initRecyclerView();
        if (MyApplication.getInstance().isConnect()) {
            if (mFTPManagePresenter.isFtpConnect()) {
                bottom_drawer_layout.setText(getResources().getString(R.string.file_upload_text));
            } else {
                mFTPManagePresenter.connectFtpServer();
            }
        } else {
            Toasts.showShort(getResources().getString(R.string.device_connect_tip_txt));
            bottom_drawer_layout.setText(getResources().getString(R.string.connect_ftp_txt));
        }

        bottom_drawer_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When FTP is connected the button opens the video picker; otherwise it retries
                // the connection if the device is reachable, or repeats the not-connected tip.
                if (mFTPManagePresenter.isFtpConnect()) {//已连接
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    );
                    intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
                    startActivityForResult(intent, REQUEST_VIDEO_CODE);
                } else {
                    if (MyApplication.getInstance().isConnect()) {
                        mFTPManagePresenter.connectFtpServer();
                        bottom_drawer_layout.setText(getResources().getString(R.string.file_upload_text));
                    } else {
                        Toasts.showShort(getResources().getString(R.string.device_connect_tip_txt));
                        bottom_drawer_layout.setText(getResources().getString(R.string.connect_ftp_txt));
                    }
                }
            }
        });
    }

    /**
     * Must run before any presenter callback, because those callbacks use sw_refresh, ftpClienter
     * and fileInfoAdapter, which are assigned only here.
     */
    public void initRecyclerView() {
        shop_recy = findViewById(R.id.shop_recy);
        sw_refresh = findViewById(R.id.sw_refresh);
        shop_recy.loadMoreFinish(false, true);
        shop_recy.setLayoutManager(new LinearLayoutManager(this));
        // 自定义加载更多。
        DefineLoadMoreView loadMoreView = new DefineLoadMoreView(this);

        // 下拉刷新。
        sw_refresh.setOnRefreshListener(mRefreshListener);
        mItemDecoration = createItemDecoration();
        shop_recy.addItemDecoration(mItemDecoration);

        // The client is obtained before the adapter is created, because the adapter is built on
        // the client's file list.
        ftpClienter = FTPClienter.createFTPClient();
        fileInfoAdapter = new FileInfoAdapter(this, ftpClienter.getFileInfos());
        // The long-pressed position indexes the same list the adapter shows; only confirming the
        // dialog records it in delIndex and sends the delete to the server.
        shop_recy.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int position) {
                String tipMsg = ftpClienter.getFileInfos().get(position).getFileName();
                new CommDialog(FTPManageActivity.this, tipMsg, new CommDialog.DialogOkListener() {
                    @Override
                    public void onDialogOk() {
                        delIndex = position;
                        mFTPManagePresenter.deleteFile(ftpClienter.getFileInfos().get(position));
                    }
                }).show();
            }
        });
        shop_recy.setAdapter(fileInfoAdapter);
    }

    /**
     * 创建默认的分割线
     */
    @NonNull
    protected RecyclerView.ItemDecoration createItemDecoration() {
        // Invisible spacing between list rows: the divider is drawn in a transparent color.
        return new DefaultItemDecoration(Color.TRANSPARENT, -1, 10);
    }

    // 刷新监听。
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Posting to the list view runs the reset and reload on the UI thread after the
            // current frame, instead of inside the refresh callback.
            shop_recy.post(new Runnable() {
                @Override
                public void run() {
                    shop_recy.loadMoreFinish(false, true);
                    mFTPManagePresenter.loadFtpFileData();
                }
            });
        }
    };


    /**
     * Every failure from the presenter ends up here, so this hides the wait dialog and stops the
     * refresh spinner that a load may have started.
     */
    @Override
    public void onServerFailure(String message, int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissWaitDialog();
                sw_refresh.setRefreshing(false);
                LogUtils.e("====================" + message);
            }
        });
    }

    @Override
    public void onDisConnect(int code, String message) {

    }

    @Override
    public void onViewFailureString(int code, String message) {

    }

    @Override
    public void onConnectFtpServer(int code, String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only code 205 with an empty list triggers a load. connectFtpServer sends 205
                // when the client is already connected, so returning with entries already shown
                // does not reload them.
                if (code == 205 && FTPClienter.getInstance().getFileInfos().size() == 0) {
                    showWaitDialog();
                    if (mFTPManagePresenter.isFtpConnect()) {
                        bottom_drawer_layout.setText(getResources().getString(R.string.file_upload_text));
                    }
                    mFTPManagePresenter.loadFtpFileData();
                }
            }
        });
    }

    @Override
    public void onLoadFtpFileData(int code, final List<FileInfo> fileInfoList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissWaitDialog();
                sw_refresh.setRefreshing(false);
                // The contents are replaced rather than appended so that repeated refreshes do not
                // duplicate rows; this also drops any picked videos still waiting in the list.
                ftpClienter.getFileInfos().clear();
                ftpClienter.getFileInfos().addAll(fileInfoList);
                fileInfoAdapter.notifyDataSetChanged();

            }
        });

    }

    @Override
    public void onDeleteFileResult(int code, String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.e("delIndex==>" + delIndex);
                // Removes the row at the position stored when the dialog was confirmed, then
                // refreshes the adapter and toasts whether or not a row was removed.
                if (delIndex != -1) {
                    ftpClienter.getFileInfos().remove(delIndex);
                }
                fileInfoAdapter.notifyDataSetChanged();
                Toasts.showShort("文件已删除");
            }
        });

    }

    @Override
    protected int getLayout() {
        return R.layout.ftpmanage_layout;
    }


    /**
     * Turns the picked video's Uri into a file path, builds a FileInfo in STATE_WAIT and adds it
     * to the shown list. No upload is started here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VIDEO_CODE && resultCode == RESULT_OK) {
            Uri selectUri = data.getData();
            String path = null;

            // A file-scheme Uri already carries the path; newer than KitKat, FileUtil.getPath
            // resolves content Uris; older systems use FileUtil.getRealPathFromURI.
            if ("file".equalsIgnoreCase(selectUri.getScheme())) {
                path = selectUri.getPath();
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {// 4.4以上系统使用这种方法处理Uri转路径
                path = FileUtil.getPath(FTPManageActivity.this, selectUri);
                LogUtils.e(">4.4 path===>" + path);
                Toast.makeText(FTPManageActivity.this, path, Toast.LENGTH_SHORT).show();
            } else {
                path = FileUtil.getRealPathFromURI(FTPManageActivity.this, selectUri);
                LogUtils.e("4.4< path===>" + path);
                LogUtils.e("getAuthority===>" + selectUri.getAuthority());
            }
            File file = new File(path);
            // Only an existing regular file is added; otherwise the user is told that no file was
            // selected.
            if (file.exists() && file.isFile()) {
                FileInfo fileInfo = new FileInfo();
                fileInfo.setFileName(file.getName());
                fileInfo.setLocalPath(file.getPath());
                // The byte length is passed through FileUtil.GetFileSize, so the size is stored in
                // the form that helper returns.
                fileInfo.setSize(FileUtil.GetFileSize(file.length()));
                fileInfo.setState(FileInfo.STATE_WAIT);
                ftpClienter.getFileInfos().add(fileInfo);
            } else {
                Toasts.showShort("未选择到文件");
            }
            // The adapter is refreshed in both branches, even when nothing was added.
            fileInfoAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The analytics agent's onResume and onPause calls are made in pairs so that page time is
        // recorded per visit.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
