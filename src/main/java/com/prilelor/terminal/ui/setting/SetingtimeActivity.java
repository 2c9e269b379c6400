/*
 * Edits one scheduled power time, off or on, chosen by the settime_type extra (0 for off, 1 for
 * on, default 0). setTitletxt sets the title and loads the saved time, falling back to 00:00, so
 * it must run before the time label is filled. Tapping the label opens an hour-and-minute picker
 * that updates deviceTime and the label together, and the button sends the label text through
 * SettingPresenter.setPowerTime. The setPowerTime callback saves deviceTime under the key that
 * matches setModel.
 */
package com.prilelor.terminal.ui.setting;

import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.prilelor.terminal.R;
import com.prilelor.terminal.base.BaseActivity;
import com.prilelor.terminal.ui.setting.presenter.SettingPresenter;
import com.prilelor.terminal.ui.setting.view.SettingView;
import com.prilelor.terminal.utils.SharedPreferencesUtil;
import com.prilelor.terminal.utils.StringUtil;
import com.prilelor.terminal.utils.TimeUtil;
import com.prilelor.terminal.utils.Toasts;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 * 开关机页面
 */

public class SetingtimeActivity extends BaseActivity implements SettingView {
    private TextView time_on_text, time_off_text, title_txt;
    SettingPresenter settingPresenter;
    /**
     * 0 for power-off, 1 for power-on. It decides the title, the preference key that is read, and
     * the key written on success.
     */
    private int setModel = 0;
    /**
     * The time that is shown and later saved. It stays equal to the label text because the picker
     * sets both at once.
     */
    private String deviceTime = "";

    @Override
    protected int getLayout() {
        return R.layout.setting_time_layout;
    }

    @Override
    protected void init() {
        settingPresenter = new SettingPresenter(SetingtimeActivity.this);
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
        title_txt = findViewById(R.id.title_txt);
        setModel = getIntent().getIntExtra("settime_type", 0);
        setTitletxt(setModel);
        time_on_text = findViewById(R.id.time_on_text);
        // Wrapped in u tags so it renders underlined; getText().toString() later returns the plain
        // time without the tags.
        time_on_text.setText(Html.fromHtml("<u>" + deviceTime + "</u>"));
        time_on_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerBuilder pvTime = new TimePickerBuilder(SetingtimeActivity.this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        // The picked time is formatted by TimeUtil and stored in deviceTime, so
                        // the success callback saves what was picked.
                        deviceTime = TimeUtil.getComTimeHM(date.getTime());
                        time_on_text.setText(Html.fromHtml("<u>" + deviceTime + "</u>"));
                        Toast.makeText(SetingtimeActivity.this, TimeUtil.getComTimeHM(date.getTime()), Toast.LENGTH_SHORT).show();
                    }
                });
                // Wheels in order are year, month, day, hour, minute, second, so only the hour and
                // minute that are sent are offered.
                boolean[] booleans = {false, false, false, true, true, false};
                pvTime.setType(booleans);
                pvTime.build().show();
            }
        });
        findViewById(R.id.setting_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWaitDialog();
                // Sends the label text rather than deviceTime; both hold the same time.
                String text = time_on_text.getText().toString();
                settingPresenter.setPowerTime(setModel, text);
            }
        });
    }

    private void setTitletxt(int powerStateType) {
        // Any other type leaves the title as the layout sets it and deviceTime empty, so it falls
        // back to 00:00 below.
        switch (powerStateType) {
            case 0:
                title_txt.setText(getResources().getString(R.string.setting_off_time));
                deviceTime = SharedPreferencesUtil.getSharePrefrencesString(SetingtimeActivity.this, "CONFIG_PARAM_POWEROFF_TIME");

                break;
            case 1:
                title_txt.setText(getResources().getString(R.string.setting_on_time));
                deviceTime = SharedPreferencesUtil.getSharePrefrencesString(SetingtimeActivity.this, "CONFIG_PARAM_POWERON_TIME");
                break;
        }
        // A missing or empty saved time becomes 00:00, so the label never shows blank.
        if (deviceTime == null || "".equals(deviceTime)) {
            deviceTime = "00:00";
        }
    }


    @Override
    public void onServerFailure(String msg, int code) {
        dismissWaitDialog();
        Toasts.showShort(StringUtil.getNeWorckMsg(code, SetingtimeActivity.this));
    }

    @Override
    public void onViewFailureString(int status, String msg) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void setPowerTime(int status, String msg) {
        dismissWaitDialog();
        // Saves only in this success callback. A setModel other than 0 or 1 saves nothing but
        // still shows the toast.
        switch (setModel) {
            case 0:
                SharedPreferencesUtil.setSharePrefrencesString(SetingtimeActivity.this, "CONFIG_PARAM_POWEROFF_TIME", deviceTime);
                break;
            case 1:
                SharedPreferencesUtil.setSharePrefrencesString(SetingtimeActivity.this, "CONFIG_PARAM_POWERON_TIME", deviceTime);
                break;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toasts.showLong("设置完成");
            }
        });
    }

    @Override
    public void setDefaulContrastDisplay(int status, String msg) {

    }

    @Override
    public void setVolume(int status, String msg) {

    }

    @Override
    public void setDisplay(int status, String msg) {

    }

    @Override
    public void setDefaulTonetDisplay(int status, String msg) {

    }

    @Override
    public void powerDevice(int status, String msg) {

    }


    @Override
    public void setSystemTime(int status, String msg) {

    }
}
