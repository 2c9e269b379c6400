/*
 * Main settings menu: six rows open or trigger settings, and a seventh toggles device power
 * through SettingPresenter. Row 0 sends the phone's current time, rows 1 and 2 open
 * SetingtimeActivity for on and off time, and rows 3 to 5 open the display, brightness and screen
 * correction pages. The power toggle's state is read from shared preferences at start and written
 * back in the powerDevice callback.
 */
package com.prilelor.terminal.ui.setting;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.prilelor.terminal.R;
import com.prilelor.terminal.base.BaseActivity;
import com.prilelor.terminal.customview.RowLayout;
import com.prilelor.terminal.ui.setting.presenter.SettingPresenter;
import com.prilelor.terminal.ui.setting.view.SettingView;
import com.prilelor.terminal.utils.SharedPreferencesUtil;
import com.prilelor.terminal.utils.StringUtil;
import com.prilelor.terminal.utils.Toasts;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置页面
 */

public class SettingActivity extends BaseActivity implements SettingView, View.OnClickListener, RowLayout.OnToggleListener {
    private SettingPresenter settingPresenter;
    /**
     * Indexed to match the rl_row0 to rl_row6 ids. Row 6 gets a toggle listener instead of a click
     * listener.
     */
    private RowLayout[] rlRows = new RowLayout[7];
    /**
     * 0 means off and 1 means on. It changes in memory as soon as the toggle moves and is saved
     * later by powerDevice.
     */
    private int powerState = 0;

    @Override
    protected int getLayout() {
        return R.layout.setting_layout;
    }

    @Override
    protected void init() {
        settingPresenter = new SettingPresenter(this);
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
        powerState = SharedPreferencesUtil.getSharePrefrencesInteger(SettingActivity.this, "CONFIG_PARAM_POWER_STATE");
        rlRows[0] = findViewById(R.id.rl_row0);
        rlRows[0].setOnClickListener(this);
        rlRows[1] = findViewById(R.id.rl_row1);
        rlRows[1].setOnClickListener(this);
        rlRows[2] = findViewById(R.id.rl_row2);
        rlRows[2].setOnClickListener(this);
        rlRows[3] = findViewById(R.id.rl_row3);
        rlRows[3].setOnClickListener(this);
        rlRows[4] = findViewById(R.id.rl_row4);
        rlRows[4].setOnClickListener(this);
        rlRows[5] = findViewById(R.id.rl_row5);
        rlRows[5].setOnClickListener(this);
        rlRows[6] = findViewById(R.id.rl_row6);
        rlRows[6].setOnToggleListener(this);
        // Any stored value other than 0 or 1 leaves the toggle as the layout sets it.
        if (powerState == 0) {
            rlRows[6].setOpen(false);
        } else if (powerState == 1) {
            rlRows[6].setOpen(true);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_row0:
                showWaitDialog();
                // Sends the phone's current epoch milliseconds; the dialog is closed in
                // setSystemTime or onServerFailure.
                settingPresenter.setSystemTime(System.currentTimeMillis());
                break;
            case R.id.rl_row1:
                Intent intent = new Intent(this, SetingtimeActivity.class);
                // In SetingtimeActivity, type 1 means power-on time and 0 means power-off time.
                intent.putExtra("settime_type", 1);
                startActivity(intent);
                break;
            case R.id.rl_row2:
                Intent onffintent = new Intent(this, SetingtimeActivity.class);
                onffintent.putExtra("settime_type", 0);
                startActivity(onffintent);
                break;
            case R.id.rl_row3:
                startActivity(new Intent(this, SetingDisplayActivity.class));
                break;
            case R.id.rl_row4:
                startActivity(new Intent(this, BrightnessActivity.class));
                break;
            case R.id.rl_row5:
                startActivity(new Intent(this, ScreenCorrectionActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void setDisplay(int status, String msg) {

    }

    @Override
    public void setSystemTime(int status, String msg) {
        dismissWaitDialog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toasts.showLong("已同步为手机当前时间");
            }
        });
    }

    @Override
    public void powerDevice(int status, String msg) {
        dismissWaitDialog();
        // Persists the state chosen in onToggle. On onServerFailure the preference stays unchanged
        // while powerState keeps the new value.
        SharedPreferencesUtil.setSharePrefrencesInteger(SettingActivity.this, "CONFIG_PARAM_POWER_STATE", powerState);
    }

    @Override
    public void onServerFailure(String msg, int code) {
        dismissWaitDialog();
        Toasts.showShort(StringUtil.getNeWorckMsg(code, SettingActivity.this));
    }

    @Override
    public void onViewFailureString(int status, String msg) {

    }


    @Override
    public void setDefaulTonetDisplay(int status, String msg) {

    }

    @Override
    public void setDefaulContrastDisplay(int status, String msg) {

    }

    @Override
    public void setVolume(int status, String msg) {

    }

    @Override
    public void setPowerTime(int status, String msg) {

    }

    @Override
    public void onToggle(View toggleView, boolean open) {
        showWaitDialog();
        if (open) {
            // powerState is set before the request so the reply can save it; 1 requests power on
            // and 0 requests power off.
            powerState = 1;
            settingPresenter.powerDevice(1);
        } else {
            powerState = 0;
            settingPresenter.powerDevice(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
