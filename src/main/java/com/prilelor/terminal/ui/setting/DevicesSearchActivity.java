/*
 * Finds devices on the local network by broadcast search, lists them, and lets the user connect to
 * or disconnect from one over TCP. A search refills deviceInfoBeanList and marks the device
 * already held by the application as connected. Search results and connection events reach the
 * views through one Handler, whose message codes share a single switch. Tapping a device does one
 * of three things: it reconnects with the "name,password" string saved in shared preferences, asks
 * for a password, or closes the current connection. Connection outcomes arrive as EventBus events,
 * which update currentDevice, the application's device record and the saved credentials, while a
 * long press during a connection changes the device password through DevicePresenter.
 */
package com.prilelor.terminal.ui.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prilelor.tcp.InstructionCode;
import com.prilelor.tcp.MessageEvent;
import com.prilelor.tcp.TCPClient;
import com.prilelor.tcp.broadcast.SearcherHost;
import com.prilelor.terminal.R;
import com.prilelor.terminal.adapter.DeviceInfoAdapter;
import com.prilelor.terminal.base.BaseActivity;
import com.prilelor.terminal.base.MyApplication;
import com.prilelor.terminal.customview.CommEditTextDialog;
import com.prilelor.terminal.customview.DefineLoadMoreView;
import com.prilelor.terminal.customview.UpdateEditTextDialog;
import com.prilelor.terminal.service.TCPClientService;
import com.prilelor.terminal.ui.setting.presenter.DevicePresenter;
import com.prilelor.terminal.ui.setting.view.DeviceView;
import com.prilelor.terminal.utils.LogUtils;
import com.prilelor.terminal.utils.SharedPreferencesUtil;
import com.prilelor.terminal.utils.Toasts;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 设备搜索界面
 */
public class DevicesSearchActivity extends BaseActivity implements DeviceView {

    /**
     * Sends the password-change request; its result comes back through onPassword.
     */
    private DevicePresenter mDevicePresenter;


    /**
     * These codes must stay distinct from MESSAGE_SEARCH_FINISH (0) and MESSAGE_SEARCH_ERROR (4),
     * because all five are dispatched by the same switch in handler.
     */
    private static final int DISCONNECT_DEVICE_CODE = 0x0002;//已断开连接
    private static final int CONNECT_DEVICE_CODE = 0x0001;//已连接
    private static final int CONNECTFAIL_DEVICE_CODE = 0x0003;//连接失败

    // 页面控件
    private TextView text_msg;
    private SwipeMenuRecyclerView shop_recy;
    protected RecyclerView.ItemDecoration mItemDecoration;
    private TextView net_txt;

    private SwipeRefreshLayout sw_refresh;

    private DeviceInfoAdapter mDeviceInfoAdapter;
    /**
     * Refilled in place by onSearchFinish and read by position in the item click listener, so its
     * order must match the rows shown.
     */
    private List<SearcherHost.DeviceBean> deviceInfoBeanList = new ArrayList<>();

    private static final int MESSAGE_SEARCH_FINISH = 0;
    private static final int MESSAGE_SEARCH_ERROR = 4;

    /**
     * The device the user last tapped; the EventBus handler applies connect, disconnect and
     * failure results to it, and clears it after a disconnect or failure.
     */
    private SearcherHost.DeviceBean currentDevice = null;
    private String currentMessage = "";

    @Override
    protected int getLayout() {
        return R.layout.connect_device_layout;
    }

    /**
     * Registers with EventBus before any tap can start a connection, then builds the list and runs
     * the first search behind a wait dialog that the handler dismisses when the search finishes or
     * fails.
     */
    protected void init() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        text_msg = findViewById(R.id.text_msg);
        net_txt = findViewById(R.id.net_txt);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setNavigationIcon(R.drawable.lib_pub_ic_title_back);

        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        mDevicePresenter = new DevicePresenter(this);
        shop_recy = findViewById(R.id.shop_recy);
        sw_refresh = findViewById(R.id.sw_refresh);

        initRecyclerView();

        net_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        showWaitDialog();
        startToSearch();

    }

    public void initRecyclerView() {

        shop_recy.loadMoreFinish(false, true);

        shop_recy.setLayoutManager(new LinearLayoutManager(this)); // 布局管理器。

        DefineLoadMoreView loadMoreView = new DefineLoadMoreView(this);
        shop_recy.addFooterView(loadMoreView); // 添加为Footer。
        shop_recy.setLoadMoreView(loadMoreView); // 设置到LoadMoreView上。
        shop_recy.setLoadMoreListener(mLoadMoreListener); // 加载更多的监听。

        // 下拉刷新。
        sw_refresh.setOnRefreshListener(mRefreshListener);

        // 为每个Item设置一点点间隔
        mItemDecoration = createItemDecoration();
        shop_recy.addItemDecoration(mItemDecoration);
        mDeviceInfoAdapter = new DeviceInfoAdapter(this, deviceInfoBeanList);
        // A long press does nothing unless a connection exists; otherwise it opens the
        // password-change dialog for the pressed item.
        mDeviceInfoAdapter.setOnLongClickListener(new DeviceInfoAdapter.OnLongClickListener() {
            @Override
            public void onItemLongClick(View view, final SearcherHost.DeviceBean item) {

                if (MyApplication.getInstance().isConnect()) {
                    showUpdateEditTextDialog(item);
                }
            }
        });
        shop_recy.setSwipeItemClickListener(new SwipeItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Set before either branch so the EventBus handler knows which row to update when
                // the connect, disconnect or failure event arrives.
                currentDevice = deviceInfoBeanList.get(position);
                if (!MyApplication.getInstance().isConnect()) {

                    // Saved credentials are reused only when the saved name equals the tapped
                    // device's name. For example, with "Hall,1234" saved, tapping "Hall" connects
                    // at once with "Hall,1234", while any other device, or no saved entry, opens
                    // the password dialog.
                    String[] connectInfos = getConnectDevice();
                    if (connectInfos != null) {
                        if (currentDevice.getDeviceName().equals(connectInfos[0])) {
                            showWaitDialog();
                            TCPClientService.mInstance.connectTcpServer(currentDevice.getIp(), TCPClient.SERVER_PORT,
                                    connectInfos[0] + "," + connectInfos[1]);
                        } else {
                            showPasswordDialog();
                        }
                    } else {
                        showPasswordDialog();
                    }
                } else {
                    // The tap disconnects whichever device is connected, not only the tapped one.
                    for (SearcherHost.DeviceBean deviceBean : deviceInfoBeanList)
                        deviceBean.setState(0);
                    // Every row is reset and redrawn before closeTcpServer runs, so the list shows
                    // all devices as disconnected even before the disconnect event arrives.
                    mDeviceInfoAdapter.notifyDataSetChanged();
                    TCPClientService.mInstance.closeTcpServer();
                }
            }
        });

        shop_recy.setAdapter(mDeviceInfoAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows on return, because events received while paused may have changed their
        // state flags.
        if (mDeviceInfoAdapter != null) {
            mDeviceInfoAdapter.notifyDataSetChanged();
        }
        // Analytics session start, paired with onPause.
        MobclickAgent.onResume(this);
    }

    private void startToSearch() {
        // Each call builds a new SearcherHost, so a pull-to-refresh starts a separate search
        // instead of reusing an earlier one.
        new SearcherHost(17, SearcherHost.DeviceBean.class) {
            @Override
            public void printLog(String log) {
                LogUtils.e("Searching..." + log);
            }

            @Override
            public boolean parseUserData(byte type, SearcherHost.DeviceBean device, byte[] userData) {
                // The device name is the raw user-data bytes decoded with the platform default
                // charset.
                device.setDeviceName(new String(userData));
                return true;
            }

            @Override
            public void onSearchStart() {
            }

            @Override
            public void onSearchFinish(Set<SearcherHost.DeviceBean> devices) {

                // Read before the list is replaced so the connected device can be found again
                // among the fresh results by name; only the first matching name gets state 1.
                SearcherHost.DeviceBean connectHost = MyApplication.getInstance().getDeviceBean();

                deviceInfoBeanList.clear();

                deviceInfoBeanList.addAll(devices);

                if (connectHost != null) {
                    for (int i = 0; i < deviceInfoBeanList.size(); i++) {
                        SearcherHost.DeviceBean deviceBean = deviceInfoBeanList.get(i);
                        if (connectHost.getDeviceName().equals(deviceBean.getDeviceName())) {
                            deviceBean.setState(1);
                            break;
                        }
                    }
                }
                // The list itself changes inside this callback, while the empty-text, spinner and
                // adapter updates are left to the handler.
                handler.sendEmptyMessage(MESSAGE_SEARCH_FINISH);
            }

            @Override
            public void onSearchError(String info) {
                // Only the error text changes, so the list keeps the results of the previous
                // search.
                handler.sendEmptyMessage(MESSAGE_SEARCH_ERROR);
            }
        }.search();
    }

    /**
     * A transparent divider, so items are separated by empty space only.
     */
    protected RecyclerView.ItemDecoration createItemDecoration() {
        // 设置分割线的颜色和大小
        return new DefaultItemDecoration(Color.TRANSPARENT, -1, 10);
    }

    /**
     * Created while the activity is constructed, so handleMessage runs on that thread; search
     * callbacks and connection events both send their view updates here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MESSAGE_SEARCH_FINISH:
                    dismissWaitDialog();
                    sw_refresh.setRefreshing(false);
                    // An empty result replaces the list area with the "no device" text.
                    if (deviceInfoBeanList.size() == 0) {
                        text_msg.setText(getResources().getString(R.string.no_device_txt));
                        text_msg.setVisibility(View.VISIBLE);
                    } else {
                        text_msg.setVisibility(View.GONE);
                    }
                    if (mDeviceInfoAdapter != null)
                        mDeviceInfoAdapter.notifyDataSetChanged();

                    break;
                case CONNECT_DEVICE_CODE://已连接
                    dismissWaitDialog();
                    if (mDeviceInfoAdapter != null)
                        mDeviceInfoAdapter.notifyDataSetChanged();
                    Toasts.showShort(getResources().getString(R.string.successful_connection_txt));
                    break;
                case DISCONNECT_DEVICE_CODE://已断开连接
                    dismissWaitDialog();
                    if (mDeviceInfoAdapter != null)
                        mDeviceInfoAdapter.notifyDataSetChanged();
                    Toasts.showShort(getResources().getString(R.string.disconnection_tip_txt));
                    break;

                // Unlike the connect and disconnect cases, a failure does not redraw the list.
                case CONNECTFAIL_DEVICE_CODE://连接失败
                    dismissWaitDialog();
                    Toasts.showShort(getResources().getString(R.string.failure_connection_txt));
                    break;
                case MESSAGE_SEARCH_ERROR:
                    dismissWaitDialog();
                    sw_refresh.setRefreshing(false);
                    text_msg.setText(getResources().getString(R.string.search_device_failed_txt));
                    text_msg.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * No paging is done here. Load-more only reports completion after one second, using the same
     * arguments as initRecyclerView, and the list grows only through a new search.
     */
    private SwipeMenuRecyclerView.LoadMoreListener mLoadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            shop_recy.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shop_recy.loadMoreFinish(false, true);
                }
            }, 1000);
        }
    };
    /**
     * A refresh hides the status text, resets the load-more footer and runs a new search; the
     * spinner stops when the handler receives the finish or error message.
     */
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            shop_recy.post(new Runnable() {
                @Override
                public void run() {
                    text_msg.setVisibility(View.GONE);
                    shop_recy.loadMoreFinish(false, true);
                    startToSearch();
                }
            });
        }
    };
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in init, so events posted after destruction no longer reach
        // this activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取到连接设备操作提示
     *
     * @param messageEvent
     */
    @Subscribe
    public void onEventMainThread(MessageEvent messageEvent) {
        // @Subscribe has no thread mode here, so this method runs on whichever thread posts the
        // event; only fields and preferences change directly, and all view work goes through
        // handler.
        Message msg = new Message();
        switch (messageEvent.getCode()) {
            case InstructionCode.CLIENT_CONNECT_CODE://已连接
                if (currentDevice != null) {
                    currentDevice.setState(1);
                    MyApplication.getInstance().setDeviceBean(currentDevice);
                    // Saves the "name,password" string from the last password dialog, so a later
                    // tap on the same device can reconnect without asking.
                    if (connectMessage != null)
                        SharedPreferencesUtil.setSharePrefrencesString(this, "CONFIG_PARAM_CONNECTINFO", connectMessage);
                    msg.what = CONNECT_DEVICE_CODE;
                }
                break;
            case InstructionCode.CLIENT_DISCONNECT_CODE://已断开
                if (currentDevice != null) {
                    currentDevice.setState(0);
                    MyApplication.getInstance().setDeviceBean(null);
                    msg.what = DISCONNECT_DEVICE_CODE;
                }
                // Cleared even when it was already null, so a later event with no new tap updates
                // no row.
                currentDevice = null;
                break;
            case InstructionCode.CLIENT_CONNECTFIAL_CODE://连接失败
                if (currentDevice != null) {
                    currentDevice.setState(0);
                    MyApplication.getInstance().setDeviceBean(null);
                    // A failed connection clears the saved credentials, so the next tap on any
                    // device asks for a password again.
                    SharedPreferencesUtil.setSharePrefrencesString(this, "CONFIG_PARAM_CONNECTINFO", "");
                    msg.what = CONNECTFAIL_DEVICE_CODE;
                }
                currentDevice = null;
                break;
        }
        // Only the codes handled above send a message; 0 would read as a finished search.
        if (msg.what != MESSAGE_SEARCH_FINISH)
            handler.sendMessage(msg);
    }

    /**
     * Returns null when nothing or an empty string is saved. Otherwise it splits at the first
     * comma only, so "Hall,ab,c" gives the name "Hall" and the password "ab,c".
     */
    private String[] getConnectDevice() {
        String connectInfo = SharedPreferencesUtil.getSharePrefrencesString(this, "CONFIG_PARAM_CONNECTINFO");
        if (connectInfo != null && !"".equals(connectInfo))
            return connectInfo.split(",", 2);
        return null;

    }

    private String connectMessage = null;
    private CommEditTextDialog commEditTextDialog = null;

    /**
     * 显示连接密码输入界面
     */
    private void showPasswordDialog() {
        commEditTextDialog = new CommEditTextDialog(this, new CommEditTextDialog.DialogOkListener() {
            @Override
            public void onDialogOk(String paaswordString) {
                showWaitDialog();
                // Only kept in memory here; it is written to preferences when the connect event
                // arrives.
                connectMessage = currentDevice.getDeviceName() + "," + paaswordString;

                TCPClientService.mInstance.connectTcpServer(currentDevice.getIp(), TCPClient.SERVER_PORT, connectMessage);
            }
        });
        if (!commEditTextDialog.isShowing()) {
            commEditTextDialog.show();
        }
    }

    private UpdateEditTextDialog updateEditTextDialog = null;
    private String updateMessage = null;

    /**
     * 显示系统密码修改界面
     *
     * @param item
     */
    private void showUpdateEditTextDialog(final SearcherHost.DeviceBean item) {
        updateEditTextDialog = new UpdateEditTextDialog(this, new UpdateEditTextDialog.DialogOkListener() {
            @Override
            public void onDialogOk(String paaswordString) {
                showWaitDialog();
                // Remembered so that onPassword can store it as the new saved credentials once the
                // change succeeds.
                updateMessage = item.getDeviceName() + "," + paaswordString;
                mDevicePresenter.setSystemPassword(updateMessage);
            }
        });
        if (!updateEditTextDialog.isShowing()) {
            updateEditTextDialog.show();
        }
    }

    /**
     * On success the saved connect string becomes "device name,new password", so later taps on
     * that device reconnect with the new password.
     */
    @Override
    public void onPassword(int code, String devicekey) {
        dismissWaitDialog();
        SharedPreferencesUtil.setSharePrefrencesString(this, "CONFIG_PARAM_CONNECTINFO", updateMessage);
        Toasts.showShort("密码修改成功!");
    }

    @Override
    public void onViewFailureString(int code, String resultString) {

    }

    @Override
    public void onServerFailure(String errorStr, int code) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics pause, paired with onResume.
        MobclickAgent.onPause(this);
    }
}
