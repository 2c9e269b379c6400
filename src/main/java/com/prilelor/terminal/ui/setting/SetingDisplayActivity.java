/*
 * Lets the user tune red, green and blue display tone with three sliders and sends each change to
 * the device through SettingPresenter. Stored channel values run from 70 to 100 and map to slider
 * progress 0 to 100 through getHueProgress and getHueValue. A finished drag records the pending
 * channel in currentModel and sends it, and the setDisplay callback then saves only that channel
 * to shared preferences. The reset button sends the default array, and the setDefaulTonetDisplay
 * callback saves all three defaults.
 */
package com.prilelor.terminal.ui.setting;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prilelor.terminal.R;
import com.prilelor.terminal.base.BaseActivity;
import com.prilelor.terminal.customview.TouchProgressView;
import com.prilelor.terminal.ui.setting.presenter.SettingPresenter;
import com.prilelor.terminal.ui.setting.view.SettingView;
import com.prilelor.terminal.utils.LogUtils;
import com.prilelor.terminal.utils.SharedPreferencesUtil;
import com.prilelor.terminal.utils.StringUtil;
import com.prilelor.terminal.utils.Toasts;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;

/**
 * 色调设置页面
 */

public class SetingDisplayActivity extends BaseActivity implements TouchProgressView.OnProgressChangedListener, SettingView {
    /**
     * Defaults for red, green and blue. 100 works as both the stored value and the slider
     * progress, since getHueProgress(100) is (100-70)*100/30 = 100.
     */
    private int[] defaultArray = {100, 100, 100};
    private TouchProgressView proview_red, proview_green, proview_blue;
    private TextView red_progress, green_progress, blue_progress;
    private Button setting_btn;
    private SettingPresenter settingPresenter;
    /**
     * After init these hold the stored value, 70 to 100. A finished drag overwrites the matching
     * field with slider progress, 0 to 100, and setDisplay converts it back with getHueValue
     * before saving.
     */
    private int redValue = 100, greenValue = 100, blueValue = 100;
    /**
     * Which request is waiting for a reply: -1 for none, otherwise one of the type constants
     * below. setDisplay uses it to choose the preference key to write.
     */
    private int currentModel = -1;
    private static final int ALL_TYPE = 0;
    private static final int RED_TYPE = 1;
    private static final int GREEN_TYPE = 2;
    private static final int BLUE_TYPE = 3;
    private final int PROGRESS_VALUE = 30;//进度条对应的取值跨度
    private final int BASE_VAUE = 70;//最小值

    @Override
    protected int getLayout() {
        return R.layout.setting_display_layout;
    }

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
        // A stored 0 is treated as nothing saved yet and replaced by the default 100.
        redValue = SharedPreferencesUtil.getSharePrefrencesInteger(SetingDisplayActivity.this, "CONFIG_PARAM_DISPLAY_RED");
        if (redValue == 0) {
            redValue = 100;
        }
        greenValue = SharedPreferencesUtil.getSharePrefrencesInteger(SetingDisplayActivity.this, "CONFIG_PARAM_DISPLAY_GREEN");
        if (greenValue == 0) {
            greenValue = 100;
        }
        blueValue = SharedPreferencesUtil.getSharePrefrencesInteger(SetingDisplayActivity.this, "CONFIG_PARAM_DISPLAY_BLUE");
        if (blueValue == 0) {
            blueValue = 100;
        }
        settingPresenter = new SettingPresenter(this);
        red_progress = findViewById(R.id.red_progress);
        // Labels show progress percent, not the raw value: a stored 85 displays as ceil(15*100/30)
        // = 50%.
        red_progress.setText(getHueProgress(redValue) + "%");
        green_progress = findViewById(R.id.green_progress);
        green_progress.setText(getHueProgress(greenValue) + "%");
        blue_progress = findViewById(R.id.blue_progress);
        blue_progress.setText(getHueProgress(blueValue) + "%");
        proview_red = findViewById(R.id.proview_red);
        proview_red.setLineHeight(15); //	设置线的高度，以像素为单位
        proview_red.setLineColor(android.R.color.holo_red_dark);//	设置线的背景颜色
        proview_red.setPointColor(android.R.color.holo_red_dark);//设置原点和滑动点的颜色
        proview_red.setPointRadius(25);
        proview_red.setProgress(getHueProgress(redValue));
        proview_red.setOnProgressChangedListener(this);
        proview_green = findViewById(R.id.proview_green);
        proview_green.setLineHeight(15);
        proview_green.setLineColor(android.R.color.holo_green_dark);
        proview_green.setPointColor(android.R.color.holo_green_dark);
        proview_green.setPointRadius(25);
        proview_green.setProgress(getHueProgress(greenValue));
        proview_green.setOnProgressChangedListener(this);
        proview_blue = findViewById(R.id.proview_blue);
        proview_blue.setLineHeight(15);
        proview_blue.setLineColor(android.R.color.holo_blue_dark);
        proview_blue.setPointColor(android.R.color.holo_blue_dark);
        proview_blue.setPointRadius(25);
        proview_blue.setProgress(getHueProgress(blueValue));
        proview_blue.setOnProgressChangedListener(this);
        setting_btn = findViewById(R.id.setting_btn);
        setting_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWaitDialog();
                // ALL_TYPE makes setDisplay write all three defaults if that callback answers the
                // reset.
                currentModel = ALL_TYPE;
                settingPresenter.setDefaulTonetDisplay(defaultArray);
                // The sliders move to full progress before the device replies, so they show the
                // defaults even if the request fails.
                proview_red.setProgress(defaultArray[0]);
                proview_green.setProgress(defaultArray[1]);
                proview_blue.setProgress(defaultArray[2]);
            }
        });
    }

    @Override
    public void setDisplay(int status, String msg) {
        dismissWaitDialog();
        // With no pending channel, for example after onServerFailure cleared it, only the dialog
        // is closed; nothing is saved and no toast appears.
        if (currentModel == -1) {
            return;
        }
        switch (currentModel) {
            case ALL_TYPE:
                SharedPreferencesUtil.setSharePrefrencesInteger(SetingDisplayActivity.this, "CONFIG_PARAM_DISPLAY_RED", defaultArray[0]);
                SharedPreferencesUtil.setSharePrefrencesInteger(SetingDisplayActivity.this, "CONFIG_PARAM_DISPLAY_GREEN", defaultArray[1]);
                SharedPreferencesUtil.setSharePrefrencesInteger(SetingDisplayActivity.this, "CONFIG_PARAM_DISPLAY_BLUE", defaultArray[2]);
                break;
            case RED_TYPE:
                // redValue holds progress here, so getHueValue turns it back into the 70..100
                // value that was sent to the device.
                SharedPreferencesUtil.setSharePrefrencesInteger(SetingDisplayActivity.this, "CONFIG_PARAM_DISPLAY_RED", getHueValue(redValue));
                break;
            case GREEN_TYPE:
                SharedPreferencesUtil.setSharePrefrencesInteger(SetingDisplayActivity.this, "CONFIG_PARAM_DISPLAY_GREEN", getHueValue(greenValue));
                break;
            case BLUE_TYPE:
                SharedPreferencesUtil.setSharePrefrencesInteger(SetingDisplayActivity.this, "CONFIG_PARAM_DISPLAY_BLUE", getHueValue(blueValue));
                break;

        }
        // The toast is posted to the UI thread, so it shows no matter which thread delivers this
        // callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toasts.showLong("设置完成");
            }
        });
    }

    @Override
    public void onServerFailure(String msg, final int code) {
        dismissWaitDialog();
        // Clears the pending channel, so a later setDisplay call writes nothing until another drag
        // or reset.
        currentModel = -1;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toasts.showShort(StringUtil.getNeWorckMsg(code, SetingDisplayActivity.this));
            }
        });
    }

    @Override
    public void onViewFailureString(int status, String msg) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking; the onResume and onPause calls are kept in pairs.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    public void setDefaulTonetDisplay(int status, String msg) {
        dismissWaitDialog();
        // Writes the defaults without checking currentModel, which stays ALL_TYPE afterwards.
        SharedPreferencesUtil.setSharePrefrencesInteger(SetingDisplayActivity.this, "CONFIG_PARAM_DISPLAY_RED", defaultArray[0]);
        SharedPreferencesUtil.setSharePrefrencesInteger(SetingDisplayActivity.this, "CONFIG_PARAM_DISPLAY_GREEN", defaultArray[1]);
        SharedPreferencesUtil.setSharePrefrencesInteger(SetingDisplayActivity.this, "CONFIG_PARAM_DISPLAY_BLUE", defaultArray[2]);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toasts.showLong("恢复设置完成");
            }
        });
    }

    /**
     * These callbacks answer requests this screen never makes, so they are left empty.
     */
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
    public void powerDevice(int status, String msg) {

    }


    @Override
    public void setSystemTime(int status, String msg) {

    }

    @Override
    public void onProgressChanged(View v, int progress) {
        //当进度条发生变化的时候调用，可供客户做相应的处理如UI的更改
        LogUtils.e("onProgressChanged===>" + progress);
        // Live drag updates only refresh the percent label; nothing is sent until
        // onProgressComplete.
        switch (v.getId()) {
            case R.id.proview_red:
                red_progress.setText(progress + "%");
                break;
            case R.id.proview_green:
                green_progress.setText(progress + "%");
                break;
            case R.id.proview_blue:
                blue_progress.setText(progress + "%");
                break;
        }

    }

    @Override
    public void onProgressComplete(View v, int progress) {
        //当进度条结束时调用，由此可知道用户是否完成新的设置
        LogUtils.e("onProgressComplete===>" + progress);
        // Each finished drag sends one request. The channel is recorded first so that setDisplay
        // knows which key to save when the reply arrives.
        showWaitDialog();
        switch (v.getId()) {
            case R.id.proview_red:
                currentModel = RED_TYPE;
                redValue = progress;
                // Example: progress 33 sends ceil(33*30/100) = ceil(9.9) = 10, plus 70, which
                // gives 80.
                settingPresenter.setDisplay(RED_TYPE, getHueValue(progress));
                break;
            case R.id.proview_green:
                currentModel = GREEN_TYPE;
                greenValue = progress;
                settingPresenter.setDisplay(GREEN_TYPE, getHueValue(progress));
                break;
            case R.id.proview_blue:
                currentModel = BLUE_TYPE;
                blueValue = progress;
                settingPresenter.setDisplay(BLUE_TYPE, getHueValue(progress));
                break;
        }

    }

    /**
     * @param curent 当前值
     * @return 进度条所需显示的进度值
     */
    private int getHueProgress(int curent) {

        // Shifts the value down by the 70 floor, then scales the 30-wide span to 0..100.
        return getHueProgressTmp(curent - BASE_VAUE);
    }


    /**
     * 获取当前的值  = 基础值+所选进度的所占的值
     *
     * @param progress 当前进度值
     * @return 所需设置的实际的值
     */
    private int getHueValue(int progress) {
        // Reverses getHueProgress up to rounding: progress 50 gives 15 + 70 = 85, and 85 maps back
        // to 50.
        return getHueValueTmp(progress) + BASE_VAUE;
    }


    private int getHueProgressTmp(int current) {
        BigDecimal bigDecimal = new BigDecimal(current);
        BigDecimal bigDecimalLightness = new BigDecimal(PROGRESS_VALUE);
        // ROUND_CEILING rounds toward positive infinity to a whole number. A value of 80 gives
        // 10*100/30 = 33.33, shown as 34%, and 34 converts back through getHueValue to 81.
        return bigDecimal.multiply(new BigDecimal(100)).divide(bigDecimalLightness, 0, BigDecimal.ROUND_CEILING).intValue();
    }

    private int getHueValueTmp(int progress) {
        // Scales progress onto the 30-wide span with the same ceiling rounding: 100 gives 30, and
        // 1 gives ceil(0.3) = 1.
        return new BigDecimal(progress).multiply(new BigDecimal(PROGRESS_VALUE)).divide(new BigDecimal(100), 0, BigDecimal.ROUND_CEILING).intValue();
    }
}
