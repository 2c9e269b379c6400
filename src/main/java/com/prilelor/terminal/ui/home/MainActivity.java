/*
 * Home screen that shows a connected device's playlist in a drag-sortable list and sends playback,
 * volume, power and playlist commands through HomePresenter. Each presenter result comes back
 * through a HomeView method, which dismisses the wait dialog and shows a toast or refreshes the
 * list. Connection and playlist changes arrive as EventBus MessageEvents in onEventMainThread.
 * That method records isConnect and deviceData and forwards a code to the handler, which updates
 * the power switch, device name and list on the main thread. fileInfos is the one list shared by
 * the adapter, the event path and the presenter callbacks. At startup the screen also asks for an
 * app upgrade and can show a download dialog that polls AppInstallService.progress.
 */
package com.prilelor.terminal.ui.home;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.duma.ld.mylibrary.SwitchView;
import com.google.android.material.appbar.AppBarLayout;
import com.prilelor.ftp.FTPClienter;
import com.prilelor.tcp.InstructionCode;
import com.prilelor.tcp.MessageEvent;
import com.prilelor.tcp.TCPClient;
import com.prilelor.terminal.R;
import com.prilelor.terminal.adapter.ItemTouchAdapter;
import com.prilelor.terminal.base.BaseActivity;
import com.prilelor.terminal.base.MyApplication;
import com.prilelor.terminal.bean.AppUpgradeBean;
import com.prilelor.terminal.bean.DeviceConfigInfoBean;
import com.prilelor.terminal.bean.MediaInfoBean;
import com.prilelor.terminal.bean.MediaInfosBean;
import com.prilelor.terminal.customview.AppBarStateChangeListener;
import com.prilelor.terminal.customview.AppUpdateProgressDialog;
import com.prilelor.terminal.customview.CommDialog;
import com.prilelor.terminal.customview.FloatingActionButton;
import com.prilelor.terminal.customview.FloatingActionMenu;
import com.prilelor.terminal.customview.dargListview.OnStartDragListener;
import com.prilelor.terminal.customview.dargListview.SimpleItemTouchHelperCallback;
import com.prilelor.terminal.customview.dargListview.SpaceItemDecoration;
import com.prilelor.terminal.service.AppInstallService;
import com.prilelor.terminal.ui.control.RemoteControlActivity;
import com.prilelor.terminal.ui.ftpmanage.FTPManageActivity;
import com.prilelor.terminal.ui.home.presenter.HomePresenter;
import com.prilelor.terminal.ui.home.view.HomeView;
import com.prilelor.terminal.ui.setting.DevicesSearchActivity;
import com.prilelor.terminal.ui.setting.SettingActivity;
import com.prilelor.terminal.utils.GetEditionCode;
import com.prilelor.terminal.utils.LogUtils;
import com.prilelor.terminal.utils.NetWorkUtils;
import com.prilelor.terminal.utils.SharedPreferencesUtil;
import com.prilelor.terminal.utils.StringUtil;
import com.prilelor.terminal.utils.TimeUtil;
import com.prilelor.terminal.utils.Toasts;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the presenter's view and as the adapter's drag and click listener, so all list gestures
 * and all command results meet in this class.
 */
public class MainActivity extends BaseActivity implements HomeView, OnStartDragListener, ItemTouchAdapter.OnItemClickListener {
    /**
     * These are the message.what values the handler switches on; onEventMainThread maps
     * InstructionCode values onto them.
     */
    private static final int SYNC_PLAYINDEX_CODE = 0;
    private static final int CONNECT_DEVICE_CODE = 1;
    private static final int DISCONNECT_DEVICE_CODE = 2;
    private static final int UPLOAD_SYNCHDATA_CODE = 3;

    private WifiP2pManager mManager;
    private WifiP2pManager.Channel mChannel;
    private HomePresenter homePresenter;
    private Toolbar toolbar;
    private FloatingActionButton fab1, fab2, fab3, fab4, fab5;
    private RecyclerView rvList;
    private SpaceItemDecoration itemDecoration;
    private ImageView connect_image;
    private AppBarLayout appBarLayout;
    private Button open_control_btn;
    Button sync_data_btn;
    private SwitchView power_switchView;
    private TextView device_text;
    Button connect_btn;
    private ItemTouchAdapter adapter;

    /**
     * The adapter holds this exact list instance, so the code changes its contents in place with
     * clear, add and addAll and then calls notifyDataSetChanged, rather than assigning a new list.
     */
    List<MediaInfosBean.DataBean> fileInfos = new ArrayList<>();
    /**
     * Time of the last back press in milliseconds; starting at zero makes the first press always
     * show the exit toast.
     */
    private long exitTime = 0;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Chooses between the linear layout and the four-column grid in setLayoutManager; nothing here
     * changes it, so the list stays linear.
     */
    private boolean isLinear = true;
    private boolean isDeviceConnect = false;
    private boolean isConnect = false;
    /**
     * currentPlayModel is an index into this array, not a model value; the navigation button
     * cycles it 0, 1, 2, 0.
     */
    private int[] playModleArray = {0, 1, 2};
    private int currentPlayModel = 0;
    private int currentVolume = 0;
    /**
     * Default upper bound for the volume buttons until onResume reads the device's own maximum.
     */
    private int maxVolume = 7;
    /**
     * Null whenever no device is connected; set from the application in onResume and from connect
     * events, and cleared on disconnect.
     */
    private DeviceConfigInfoBean.DataBean deviceData = null;
    private AppUpdateProgressDialog dialog;
    /**
     * All three permissions are requested together under request code 100 by requestPermission.
     */
    String[] mPermissions = {permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE, permission.CAMERA};

    protected void init() {
        // Asked first so the permission prompt appears as soon as the screen is built.
        requestPermission();
        rvList = findViewById(R.id.rv_list);
        device_text = findViewById(R.id.device_text);
        rvList.setHasFixedSize(true);
        // The presenter receives this activity as its HomeView, so every command sent below is
        // answered by one of the HomeView overrides further down.
        homePresenter = new HomePresenter(this);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Registration lets onEventMainThread receive MessageEvents; it is paired with unregister
        // in onDestroy.
        EventBus.getDefault().register(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without device config there is no object to record the new play model on, so the
                // tap is ignored.
                if (deviceData == null) return;
                // Cycles the index with wrap-around: for example 2 becomes 3, which is not below
                // the array length of 3, so it resets to 0.
                currentPlayModel++;
                if (currentPlayModel >= playModleArray.length) {
                    currentPlayModel = 0;
                }
                showWaitDialog();
                // The icon changes at once, before the chagePlayModel result comes back.
                setPlayModle();
                deviceData.setPlayModel(playModleArray[currentPlayModel]);
                homePresenter.chagePlayModel(playModleArray[currentPlayModel]);


            }
        });
        connect_image = findViewById(R.id.connect_image);
        connect_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When connected a tap re-syncs the playlist, whose result lands in syncPlaylist;
                // otherwise it opens the system Wi-Fi settings screen.
                if (isConnect) {
                    showWaitDialog();
                    homePresenter.syncPlaylist();
                } else {
                    startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                }
            }
        });
        appBarLayout = findViewById(R.id.main_appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {

            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // The remote-control button is hidden while the app bar is expanded and shown only
                // once it collapses.
                if (state == State.EXPANDED) {
                    //展开状态
                    toolbar.setTitle(null);
                    open_control_btn.setVisibility(View.GONE);

                } else if (state == State.COLLAPSED) {
                    //折叠状态
                    open_control_btn.setVisibility(View.VISIBLE);

                }
            }
        });

        power_switchView = findViewById(R.id.power_switchView);
        power_switchView.setChecked(false);
        power_switchView.setEnabled(true);
        power_switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reads the switch before flipping it: if it is checked, powerDevice(0) is sent
                // and the state is recorded as "0"; if unchecked, 1 and "1" are used. The switch
                // is then toggled by hand.
                if (power_switchView.isChecked()) {
                    homePresenter.powerDevice(0);
                    deviceData.setDeviceState("0");
                } else {
                    homePresenter.powerDevice(1);
                    deviceData.setDeviceState("1");
                }
                power_switchView.setChecked(!power_switchView.isChecked());
            }
        });

        // This button is assigned after the app-bar listener above is registered, and that
        // listener uses it.
        open_control_btn = findViewById(R.id.open_control_btn);
        open_control_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, RemoteControlActivity.class));
            }
        });


        FloatingActionMenu menu = findViewById(R.id.fab_menu);
        fab1 = findViewById(R.id.fab1);
        fab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, FTPManageActivity.class));
            }
        });
        fab2 = findViewById(R.id.fab2);
        fab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, DevicesSearchActivity.class));
            }
        });
        fab3 = findViewById(R.id.fab3);
        fab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Volume stays within 0 to maxVolume: at 0 this button only shows the minimum
                // toast and sends nothing. Otherwise the value is lowered locally first, then
                // sent.
                if (currentVolume > 0) {
                    currentVolume--;
                    homePresenter.setDeviceVolume(currentVolume);
                } else {
                    Toasts.showLong("已调节为最小值");
                }
            }
        });
        fab4 = findViewById(R.id.fab4);
        fab4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the decrease button: with currentVolume 7 and maxVolume 7 it only shows
                // the maximum toast; at 6 it becomes 7 and is sent.
                if (currentVolume < maxVolume) {
                    currentVolume++;
                    homePresenter.setDeviceVolume(currentVolume);
                } else {
                    Toasts.showLong("已调节为最大值");
                }
            }
        });
        fab5 = findViewById(R.id.fab5);
        fab5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tipMsg = getResources().getString(R.string.clear_playlist_txt);
                // Clearing needs confirmation; only on OK is the wait dialog shown and delPlayList
                // sent. The local list is emptied later in the delPlayList callback, not here.
                CommDialog dialog = new CommDialog(MainActivity.this, tipMsg, new CommDialog.DialogOkListener() {
                    @Override
                    public void onDialogOk() {
                        showWaitDialog();
                        homePresenter.delPlayList();
                    }
                });
                dialog.show();
            }
        });


        rvList = findViewById(R.id.rv_list);
        rvList.setHasFixedSize(true);
        // The layout manager is set before the adapter is attached, so the list is laid out in the
        // chosen mode from the first pass.
        setLayoutManager(isLinear);
        adapter = new ItemTouchAdapter(this, fileInfos, R.layout.item_touch);
        adapter.toggle(isLinear);
        adapter.setOnStartDragListener(this);
        adapter.setOnItemClickListener(this);
        rvList.setAdapter(adapter);
        // Drag and swipe gestures on the list are run by this helper through the callback built on
        // the adapter; onStartDrag below lets the adapter start a drag through it.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rvList);
        setPlayModle();
        // The stored index is loaded after the icon has been drawn, so it appears on the next
        // setPlayModle call, such as in onResume or on a toolbar tap. It must be 0 to 2, because
        // setPlayModle indexes playModleArray with it.
        currentPlayModel = SharedPreferencesUtil.getSharePrefrencesInteger(this, "CONFIG_PARAM_PLAYMODEL");
        // Sends the package name and version to the upgrade check; the answer arrives in
        // onAppUpgrade.
        homePresenter.postAppUpgrade(getPackageName(), GetEditionCode.getVersionNameCode(this));
        LogUtils.e("NetWorkUtils==>" + NetWorkUtils.isWifiConnected(this));
    }

    protected void onPause() {
        super.onPause();
        // Analytics pause, paired with the resume call in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops event delivery to this destroyed activity; it matches the register call in init.
        EventBus.getDefault().unregister(this);
    }

    //应用程序展示
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The device config is re-read from the application on every resume, so changes made on
        // other screens are picked up.
        deviceData = MyApplication.getInstance().getDataBean();
        if (MyApplication.getInstance().isConnect() && deviceData != null) {
            // The UI is refreshed only when the config carries a device state. The volume strings
            // must be decimal integers, or parseInt throws.
            if (deviceData.getDeviceState()!=null){
                currentVolume = Integer.parseInt(deviceData.getCurrentVolume());
                maxVolume = Integer.parseInt(deviceData.getMaxVolume());
                power_switchView.setEnabled(true);
                device_text.setText(deviceData.getDeviceName());
                currentPlayModel = deviceData.getPlayModel();
                setPlayModle();
                // A state of 0 unchecks the switch and 1 checks it; any other number leaves the
                // switch as it was.
                int deviceState = Integer.parseInt(deviceData.getDeviceState());
                if (deviceState == 0) {
                    power_switchView.setChecked(false);
                } else if (deviceState == 1) {
                    power_switchView.setChecked(true);
                }
                // Each resume with a connected device fetches the playlist again; the result
                // replaces the list in syncPlaylist.
                homePresenter.syncPlaylist();
            }


        } else {
            // With no connection or no config the power switch is disabled, so its click handler
            // cannot run.
            power_switchView.setEnabled(false);

        }

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    /**
     * The decoration is only needed for the grid. It is created once and reused, so
     * removeItemDecoration in linear mode removes the same instance that was added.
     */
    private void setLayoutManager(boolean isLinear) {
        if (isLinear) {
            rvList.removeItemDecoration(itemDecoration);
            rvList.setLayoutManager(new LinearLayoutManager(this));
        } else {
            if (itemDecoration == null) {
                itemDecoration = new SpaceItemDecoration(10);
            }
            rvList.addItemDecoration(itemDecoration);
            rvList.setLayoutManager(new GridLayoutManager(this, 4));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled here; other items fall through to the superclass.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Like the other result callbacks, this dismisses the wait dialog and posts its toast through
     * runOnUiThread, so the presenter may call it from a background thread.
     */
    @Override
    public void selectPlaySong(int code, String msg) {
        dismissWaitDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String tip = getResources().getString(R.string.start_play);
                Toasts.showLong(tip);
            }
        });
    }

    @Override
    public void chagePlayModel(int code, String msg) {
        dismissWaitDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String tip = getResources().getString(R.string.playmodel_txt);

                Toasts.showLong(tip);
            }
        });
    }

    @Override
    public void sortPlaylist(int code, String msg) {
        dismissWaitDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String tip = getResources().getString(R.string.sorting_tip_txt);
                Toasts.showLong(tip);
            }
        });
    }

    @Override
    public void syncPlaylist(int code, String msg, MediaInfosBean mediaInfosBean) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissWaitDialog();
                if (mediaInfosBean.getData() == null || mediaInfosBean.getData().size() <= 0)
                    return;
                fileInfos.clear();
                fileInfos.addAll(mediaInfosBean.getData());
                int playingIndex = mediaInfosBean.getPlayingIndex();
                if (fileInfos.size() > 0 && playingIndex < fileInfos.size()) {
                    fileInfos.get(playingIndex).setStatus(1);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void deleteDeviceRes(int code, String msg) {
        dismissWaitDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String tip = getResources().getString(R.string.delete_res_tip_txt);
                Toasts.showLong(tip);
            }
        });
    }

    @Override
    public void deviceConnect(int code, DeviceConfigInfoBean deviceInfosBean) {


    }

    /**
     * No toast is shown here because the power switch was already flipped in its click handler.
     */
    @Override
    public void powerDevice(int code, String msg) {
        dismissWaitDialog();
    }

    @Override
    public void setDeviceVolume(int code, String msg) {
        dismissWaitDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String tip = getResources().getString(R.string.volume_txt);
                // Shows currentVolume, which the volume buttons already changed before sending the
                // request.
                Toasts.showShort(tip + currentVolume);
            }
        });
    }

    @Override
    public void delPlayList(int code, String msg) {
        dismissWaitDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The local list is emptied only after the device confirms the clear, so a failed
                // request leaves it as it was.
                fileInfos.clear();
                adapter.notifyDataSetChanged();
                String tip = getResources().getString(R.string.cleared_playlist_txt);
                Toasts.showShort(tip);
            }
        });

    }

    @Override
    public void onAppUpgrade(AppUpgradeBean baseBean) {
        LogUtils.e("baseBean===>" + baseBean);
        // The dialog appears only when the response has data with an upgrade URL; it is created
        // with false as its cancel flag.
        if (baseBean != null && baseBean.getData() != null && baseBean.getData().getUpgradeUrl() != null) {
            updAppDialog(this, baseBean.getMsg(), false, baseBean.getData().getUpgradeUrl());
        }
    }

    /**
     * On API 23 and above, with write permission missing, this asks for read and write under
     * request code 100 and returns false so the caller stops. It returns true when the permission
     * is held or the API is below 23.
     */
    public static boolean isGrantExternalRW(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(
                permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            activity.requestPermissions(new String[]{permission.READ_EXTERNAL_STORAGE, permission.WRITE_EXTERNAL_STORAGE},
                    100);
            return false;
        }

        return true;
    }


    @Override
    public void onKeyEvent(int code, String msg) {
        dismissWaitDialog();
        LogUtils.e("按键值发送成功");
    }

    /****
     * @param context   上下文
     * @param Msg       显示提示消息
     * @param url       安装包下载地址
     */
    public void updAppDialog(Context context, String Msg, boolean funClancle,
                             final String url) {

        // Overrides update, which runs when the user confirms the upgrade; the dialog is kept in a
        // field so the progress poller below can update it.
        dialog = new AppUpdateProgressDialog(context, Msg, funClancle) {
            @Override
            public void update() {// 确定更新
                super.update();
                // 需要外部存储读写权限才能下载安装包
                if (!isGrantExternalRW(MainActivity.this)) {
                    String txt = getResources().getString(R.string.permission_now_txt);
                    Toasts.showLong(txt);

                } else {
                    LogUtils.e("url=======>" + url);
                    // The download URL is handed to AppInstallService under the "URL" extra.
                    Intent intent = new Intent(MainActivity.this, AppInstallService.class);
                    intent.putExtra("URL", url);
                    startService(intent);
                    showDialog();
                    // Progress loop: the runnable copies the static AppInstallService.progress
                    // into the dialog and reposts itself to the main looper until the value
                    // reaches 100. For example, 40 is shown and polled again, while 100 is shown
                    // and the loop stops.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.setProgress(AppInstallService.progress);
                            if (AppInstallService.progress < 100) {
                                myHandler.post(this);
                            }
                        }
                    });

                }

            }

        };

        dialog.show();

    }


    /**
     * While downloading, the back key is swallowed and a tip is shown instead. Checking a repeat
     * count of 0 means holding the key triggers the tip only once.
     */
    private void showDialog() {

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    String tip = getResources().getString(R.string.download_now_txt);
                    Toasts.showShort(tip);

                    return true;
                }
                return false;
            }
        });

        dialog.show();

    }

    /**
     * Turns the failure code into a readable message through StringUtil and shows it after closing
     * the wait dialog.
     */
    @Override
    public void onServerFailure(String message, int code) {
        dismissWaitDialog();
        Toasts.showLong(StringUtil.getNeWorckMsg(code, this));
    }

    @Override
    public void onViewFailureString(int code, String message) {

    }

    /**
     * Two back presses within 2000 ms exit. A press at t shows a toast and records t; a second
     * press at t+1500 exits, but one at t+2500 shows the toast again and restarts the window.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(getApplicationContext(), R.string.one_more_exit_program, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                // Before leaving, the clock runnable is removed and the TCP socket and FTP session
                // are closed. The process is then ended with System.exit(0), so no other lifecycle
                // work is waited on.
                handler.removeCallbacks(timeRunnable);
                if (TCPClient.getInstance() != null) {
                    TCPClient.getInstance().closeSocket();
                }
                if (FTPClienter.getInstance() != null) {
                    FTPClienter.getInstance().exeDisConnect(new FTPClienter.DisConnectListener() {
                        @Override
                        public void onDisConnect(int code, String msg) {

                        }

                        @Override
                        public void onError(int code, String msg) {

                        }
                    });
                }
                finish();
                System.exit(0);
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取权限
     */
    private void requestPermission() {
        // Runtime permissions apply only from API 23, so older versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//如果 API level 是大于等于 23(Android 6.0) 时
            //判断是否具有权限
            List<String> list = findDeniedPermissions(mPermissions);
            if (list != null) {
                if (list.size() > 0) {
                    // If any permission is missing, the whole mPermissions array is requested
                    // again, not just the denied ones.
                    ActivityCompat.requestPermissions(this, mPermissions, 100);

                }
            }
        }
    }

    /**
     * Returns the subset of permissions not yet granted; the list is never null and is empty when
     * all are granted.
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissionList = new ArrayList<String>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermissionList.add(perm);
            }
        }
        return needRequestPermissionList;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                //如果请求被取消了，那么結果数组为空
                if (grantResults.length > 0) {
                    int grantCode = grantResults[0];

                }
                break;
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Lets the adapter start a drag, for example from a handle, through the shared
        // ItemTouchHelper.
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onItemDismiss(int position) {
        // Sends a delete for the item at this position in fileInfos and keeps the wait dialog up
        // until deleteDeviceRes answers.
        MediaInfosBean.DataBean fileInfo = fileInfos.get(position);
        showWaitDialog();
        homePresenter.deleteDeviceRes(fileInfo);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        LogUtils.e("main  fromPosition==" + fromPosition + "||toPosition==" + toPosition);
        // A drop at its starting position sends no sort command; any real move sends the two
        // positions to the presenter.
        if (fromPosition == toPosition) return;
        showWaitDialog();
        homePresenter.sortPlaylist(fromPosition, toPosition);
    }

    private String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }


    @Override
    public void onItemClick(View view) {
        showWaitDialog();
        // The adapter stores the item's DataBean in the view tag, which is what lets the click be
        // mapped back to a song.
        final MediaInfosBean.DataBean mediaInfoBean = (MediaInfosBean.DataBean) view.getTag();
        homePresenter.selectPlaySong(mediaInfoBean);
        // The item is highlighted right away, without waiting for the selectPlaySong result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.selectItemByIndex(mediaInfoBean);
            }
        });

    }

    private void saveDeviceConfigInfo(DeviceConfigInfoBean.DataBean deviceInfosBean) {
        SharedPreferencesUtil.setSharePrefrencesString(this, "CONFIG_PARAM_POWERON_TIME", deviceInfosBean.getPowerOnTime());
        SharedPreferencesUtil.setSharePrefrencesString(this, "CONFIG_PARAM_POWEROFF_TIME", deviceInfosBean.getPowerOffTime());
        String display = deviceInfosBean.getDisplay();
        String[] strings = null;
        if (display != null) {
            strings = display.split(",");
        }
        if (strings != null && strings.length > 5) {
            if (strings != null) {
                if (!StringUtil.isEmpty(strings[0])) {
                    SharedPreferencesUtil.setSharePrefrencesInteger(this, "CONFIG_PARAM_DISPLAY_RED", Integer.parseInt(strings[0]));
                }
                if (!StringUtil.isEmpty(strings[1])) {
                    SharedPreferencesUtil.setSharePrefrencesInteger(this, "CONFIG_PARAM_DISPLAY_GREEN", Integer.parseInt(strings[1]));
                }
                if (!StringUtil.isEmpty(strings[2])) {
                    SharedPreferencesUtil.setSharePrefrencesInteger(this, "CONFIG_PARAM_DISPLAY_BLUE", Integer.parseInt(strings[2]));
                }
                if (!StringUtil.isEmpty(strings[3])) {
                    SharedPreferencesUtil.setSharePrefrencesInteger(this, "CONFIG_PARAM_DISPLAY_BRIGHT", Integer.parseInt(strings[3]));
                }
                if (!StringUtil.isEmpty(strings[4])) {
                    SharedPreferencesUtil.setSharePrefrencesInteger(this, "CONFIG_PARAM_DISPLAY_CONTRAST", Integer.parseInt(strings[4]));
                }
                if (!StringUtil.isEmpty(strings[5])) {
                    SharedPreferencesUtil.setSharePrefrencesInteger(this, "CONFIG_PARAM_DISPLAY_ROTATE", Integer.parseInt(strings[5]));
                }
            }
            SharedPreferencesUtil.setSharePrefrencesInteger(this, "CONFIG_PARAM_MAXVOLUME", Integer.parseInt(deviceInfosBean.getMaxVolume()));
            SharedPreferencesUtil.setSharePrefrencesInteger(this, "CONFIG_PARAM_VOLUME", Integer.parseInt(deviceInfosBean.getCurrentVolume()));
        }
    }

    /**
     * Created in a field initializer while the activity is being built, so it handles messages on
     * that thread's looper; view updates from events go through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SYNC_PLAYINDEX_CODE:
                    // The payload is the playing index as an Integer; a message without one is
                    // ignored.
                    if (msg.obj == null) return;
                    int playingIndex = (int) msg.obj;
                    if (fileInfos.size() > 0) {
                        adapter.selectItemByIndex(playingIndex);
                    }


                    break;
                case CONNECT_DEVICE_CODE:
                    // Relies on deviceData having been set by onEventMainThread before this
                    // message was sent.
                    isConnect = true;
                    device_text.setText(deviceData.getDeviceName());
                    power_switchView.setEnabled(true);
                    String deviceState = deviceData.getDeviceState();
                    if (deviceState != null) {
                        int state = Integer.parseInt(deviceState);
                        if (state == 0) {
                            power_switchView.setChecked(false);
                        } else if (state == 1) {
                            power_switchView.setChecked(true);
                        }
                    }
                    break;
                // On disconnect the switch is disabled and unchecked, the device name is replaced
                // by a tip, and the playlist is emptied.
                case DISCONNECT_DEVICE_CODE:
                    power_switchView.setEnabled(false);
                    power_switchView.setChecked(false);
                    String tip = getResources().getString(R.string.disconnection_tip_txt);
                    device_text.setText(tip);
                    fileInfos.clear();
                    if (adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // The new item was already appended in onEventMainThread; this only redraws the
                // list.
                case UPLOAD_SYNCHDATA_CODE:
                    if (adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:

                    break;
            }

        }
    };
    Handler myHandler = new Handler();



    /**
     * Maps the value at the current index to the toolbar's navigation icon; values outside 0 to 2
     * leave the icon unchanged.
     */
    private void setPlayModle() {
        int i = playModleArray[currentPlayModel];
        switch (i) {
            case 0:
                toolbar.setNavigationIcon(R.drawable.icon_play_loop);

                break;
            case 1:
                toolbar.setNavigationIcon(R.drawable.icon_play_random);

                break;
            case 2:
                toolbar.setNavigationIcon(R.drawable.icon_play_single);

                break;
        }


    }

    /**
     * Reposts itself every 1000 ms for as long as it runs; onKeyDown removes it from the handler
     * before exit.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            String time = TimeUtil.getTime(System.currentTimeMillis());
            String week = TimeUtil.getWeek(System.currentTimeMillis());
            handler.postDelayed(this, 1000);
        }
    };

    @Subscribe
    public void onEventMainThread(MessageEvent event) {
        // Unknown event codes still send this message with what 0 and no payload, and the
        // handler's null check drops it.
        Message message = new Message();
        switch (event.getCode()) {
            case InstructionCode.UPLOAD_FILE_CODE://上传列表
                MediaInfoBean mediaInfoBean = (MediaInfoBean) event.getObject();
                // An upload event appends its item directly to the shared list; the redraw happens
                // later through UPLOAD_SYNCHDATA_CODE.
                if (mediaInfoBean.getData() != null) {
                    fileInfos.add(mediaInfoBean.getData());
                }

                message.what = UPLOAD_SYNCHDATA_CODE;
                break;
            case InstructionCode.TOCLIENT_SYNC_PLAYINGDATA_CODE:
                message.what = SYNC_PLAYINDEX_CODE;
                message.obj = event.getObject();
                break;
            case InstructionCode.CLIENT_CONNECT_CODE:
                isConnect = true;
                // Connection state and config are set here before the message is sent, so the
                // handler can read deviceData when it processes CONNECT_DEVICE_CODE.
                deviceData = (DeviceConfigInfoBean.DataBean) event.getObject();
                message.what = CONNECT_DEVICE_CODE;
                break;
            case InstructionCode.CLIENT_DISCONNECT_CODE:
                isConnect = false;
                message.what = DISCONNECT_DEVICE_CODE;
                deviceData = null;
                break;

            default:
                break;
        }
        handler.sendMessage(message);
    }

}
