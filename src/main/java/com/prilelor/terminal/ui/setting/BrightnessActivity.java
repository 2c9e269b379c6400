/*
 * Screen that sets display brightness and contrast with two sliders that show percentages. Each
 * slider converts 0–100% to a device value: brightness spans 50–100 and contrast spans 40–100.
 * Starting values come from SharedPreferences, and a stored 0 falls back to 100 and 51. When a
 * drag ends, the chosen parameter is recorded in currentModle and sent through
 * SettingPresenter.setDisplay. The setDisplay callback then saves that parameter, while the reset
 * button sends and saves the defaults in defaultArray.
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
import com.prilelor.terminal.utils.SharedPreferencesUtil;
import com.prilelor.terminal.utils.StringUtil;
import com.prilelor.terminal.utils.Toasts;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;

public class BrightnessActivity extends BaseActivity implements TouchProgressView.OnProgressChangedListener, SettingView {

    /**
     * Takes a 0–100 percentage through setProgress, not the device value.
     */
    private TouchProgressView proview_bright;
    private TextView bright_progress;
    private TouchProgressView proview_contrast;
    private TextView contrast_progress;

    private Button setting_btn;
    private SettingPresenter settingPresenter;

    /**
     * Holds the device brightness read from preferences, but onProgressComplete overwrites it with
     * the slider percentage, which setDisplay converts again before saving.
     */
    private int brightValue = 0;
    private int contrastValue = 0;


    /**
     * Selectors sent to setDisplay and also kept in currentModle, so the setDisplay callback knows
     * which preference to write; ALL_TYPE marks the reset button.
     */
    private static final int BRIGHT_TYPE = 4;
    private static final int CONTRAST_TYPE = 5;
    private static final int ALL_TYPE = 6;


    /**
     * Brightness maps the 0–100% slider onto device values from BRIGHT_BASE_VAUE up to
     * BRIGHT_BASE_VAUE plus BRIGHT_PROGRESS_VALUE, that is 50–100.
     */
    private final int BRIGHT_PROGRESS_VALUE = 50;
    private final int BRIGHT_BASE_VAUE = 50;

    /**
     * Contrast maps 0–100% onto device values 40–100 in the same way.
     */
    private final int CONTRAST_PROGRESS_VALUE = 60;
    private final int CONTRAST_BASE_VAUE = 40;

    /**
     * Defaults sent by the reset button, as device values: brightness 100 and contrast 51.
     */
    private int[] defaultArray = new int[]{100, 51};


    @Override
    protected int getLayout() {
        return R.layout.setting_bright_layout;
    }

    /**
     * Tracks which request is in flight; it stays -1 until the first one, so a setDisplay callback
     * before any request saves nothing.
     */
    private int currentModle = -1;

    @Override
    protected void init() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolbar.setNavigationIcon(R.drawable.lib_pub_ic_title_back);

        settingPresenter = new SettingPresenter(this);

        brightValue = SharedPreferencesUtil.getSharePrefrencesInteger(this, "CONFIG_PARAM_DISPLAY_BRIGHT");

        // A stored 0 is treated as unset and replaced by the default 100.
        if (brightValue == 0) {
            brightValue = 100;
        }

        contrastValue = SharedPreferencesUtil.getSharePrefrencesInteger(this, "CONFIG_PARAM_DISPLAY_CONTRAST");

        if (contrastValue == 0) {
            contrastValue = 51;
        }



        bright_progress = findViewById(R.id.bright_progress);
        // Labels show the percentage: a stored brightness of 75 gives (75-50)*100/50 = 50%.
        bright_progress.setText(getBrightProgress(brightValue) + "%");

        contrast_progress = findViewById(R.id.contrast_progress);
        // The contrast default 51 shows as 19%, since (51-40)*100/60 = 18.33 is rounded up.
        contrast_progress.setText(getContrastProgress(contrastValue) + "%");


        proview_bright = findViewById(R.id.proview_bright);
        proview_bright.setLineHeight(15);
        proview_bright.setLineColor(R.color.next_start);
        proview_bright.setPointColor(R.color.next_start);
        proview_bright.setPointRadius(25);
        proview_bright.setProgress(getBrightProgress(brightValue));
        proview_bright.setOnProgressChangedListener(this);


        proview_contrast = findViewById(R.id.proview_contrast);
        proview_contrast.setLineHeight(15);
        proview_contrast.setLineColor(R.color.colorAccent);
        proview_contrast.setPointColor(R.color.colorAccent);
        proview_contrast.setPointRadius(25);
        proview_contrast.setProgress(getContrastProgress(contrastValue));
        proview_contrast.setOnProgressChangedListener(this);

        setting_btn = findViewById(R.id.setting_btn);

        setting_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tags the request ALL_TYPE, sends both defaults and moves the sliders straight
                // away without waiting for the reply; with the defaults they land on 100% and 19%.
                showWaitDialog();
                currentModle = ALL_TYPE;
                settingPresenter.setDefaulContrastDisplay(defaultArray);
                proview_bright.setProgress(getBrightProgress(defaultArray[0]));
                proview_contrast.setProgress(getContrastProgress(defaultArray[1]));
            }
        });


    }

    @Override
    public void onViewFailureString(int code, String msg) {

    }

    @Override
    public void onServerFailure(String msg, int code) {
        // The msg argument is ignored; the toast text comes from StringUtil.getNeWorckMsg for the
        // code.
        dismissWaitDialog();
        Toasts.showLong(StringUtil.getNeWorckMsg(code, this));
    }

    @Override
    public void setSystemTime(int code, String msg) {

    }

    @Override
    public void setVolume(int code, String msg) {

    }

    @Override
    public void setDefaulTonetDisplay(int code, String msg) {

    }


    @Override
    public void onProgressChanged(View view, int progress) {
        // While the slider is dragged only the label changes; nothing is sent until
        // onProgressComplete.
        switch (view.getId()) {

            case R.id.proview_bright:
                bright_progress.setText(progress + "%");
                break;
            case R.id.proview_contrast:
                contrast_progress.setText(progress + "%");
                break;
        }
    }

    @Override
    public void onProgressComplete(View view, int progress) {
        // Sends one request per finished drag; the wait dialog stays up until setDisplay or
        // onServerFailure dismisses it.
        showWaitDialog();
        switch (view.getId()) {

            case R.id.proview_bright:
                currentModle = BRIGHT_TYPE;
                brightValue = progress;
                // The percentage is converted before sending: 50% gives 50*50/100 = 25, plus 50,
                // so 75 is sent.
                settingPresenter.setDisplay(BRIGHT_TYPE, getBrightValue(progress));
                break;
            case R.id.proview_contrast:
                currentModle = CONTRAST_TYPE;
                contrastValue = progress;
                // Contrast at 50% sends 50*60/100 = 30, plus 40, so 70.
                settingPresenter.setDisplay(CONTRAST_TYPE, getContrastValue(progress));
                break;
        }
    }

    @Override
    public void setDisplay(int code, String msg) {
        dismissWaitDialog();
        // The preference written depends on currentModle, not on the callback's arguments, and the
        // saved value is the converted device value.
        switch (currentModle) {
            case BRIGHT_TYPE:
                SharedPreferencesUtil.setSharePrefrencesInteger(this, "CONFIG_PARAM_DISPLAY_BRIGHT", getBrightValue(brightValue));
                break;
            case CONTRAST_TYPE:
                SharedPreferencesUtil.setSharePrefrencesInteger(this, "CONFIG_PARAM_DISPLAY_CONTRAST", getContrastValue(contrastValue));
                break;

            case ALL_TYPE:
                SharedPreferencesUtil.setSharePrefrencesInteger(this, "CONFIG_PARAM_DISPLAY_BRIGHT", defaultArray[0]);
                SharedPreferencesUtil.setSharePrefrencesInteger(this, "CONFIG_PARAM_DISPLAY_CONTRAST", defaultArray[1]);
                break;
        }

      // The toast is posted through runOnUiThread, so it shows whichever thread delivers the
      // callback.
      runOnUiThread(new Runnable() {
          @Override
          public void run() {
              Toasts.showLong("设置完成");
          }
      });

    }

    @Override
    public void setDefaulContrastDisplay(int code, String msg) {
        dismissWaitDialog();
        // The reply to the reset request stores both defaults without looking at the code.
        SharedPreferencesUtil.setSharePrefrencesInteger(this, "CONFIG_PARAM_DISPLAY_BRIGHT", defaultArray[0]);
        SharedPreferencesUtil.setSharePrefrencesInteger(this, "CONFIG_PARAM_DISPLAY_CONTRAST", defaultArray[1]);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toasts.showLong("设置完成");
            }
        });

    }

    @Override
    public void powerDevice(int code, String msg) {

    }

    @Override
    public void setPowerTime(int code, String msg) {

    }


    /**
     * Converts device brightness to slider percent by subtracting the 50 base and scaling by
     * 100/50, rounding up; values below 50 give negative percentages.
     */
    private int getBrightProgress(int progress) {
        return getBrightProgressTmp(progress - BRIGHT_BASE_VAUE);

    }

    /**
     * Converts slider percent to device brightness by scaling by 50/100, rounding up, and adding
     * 50, so 33% gives ceil(16.5) = 17, then 67.
     */
    private int getBrightValue(int progress) {
        return getBrightValueTmp(progress) + BRIGHT_BASE_VAUE;

    }

    private int getBrightProgressTmp(int progress) {
        BigDecimal tmpBig = new BigDecimal(progress);
        BigDecimal baseBig = new BigDecimal(BRIGHT_PROGRESS_VALUE);
        // ROUND_CEILING rounds toward positive infinity, so -1.67 becomes -1 and 18.33 becomes 19.
        return tmpBig.multiply(new BigDecimal(100)).divide(baseBig, 0, BigDecimal.ROUND_CEILING).intValue();
    }


    private int getBrightValueTmp(int progress) {
        return new BigDecimal(progress)
                .multiply(new BigDecimal(BRIGHT_PROGRESS_VALUE))
                .divide(new BigDecimal(100), 0, BigDecimal.ROUND_CEILING).intValue();
    }


    private int getContrastProgress(int progress) {
        return getContrastProgressTmp(progress - CONTRAST_BASE_VAUE);

    }

    /**
     * Converts percent to device contrast; the round trip is not exact, since 51 shows as 19% and
     * 19% converts to ceil(11.4) = 12, plus 40, giving 52.
     */
    private int getContrastValue(int progress) {
        return getContrastValueTmp(progress) + CONTRAST_BASE_VAUE;

    }

    private int getContrastProgressTmp(int progress) {
        BigDecimal tmpBig = new BigDecimal(progress);
        BigDecimal baseBig = new BigDecimal(CONTRAST_PROGRESS_VALUE);
        return tmpBig.multiply(new BigDecimal(100)).divide(baseBig, 0, BigDecimal.ROUND_CEILING).intValue();
    }


    private int getContrastValueTmp(int progress) {
        return new BigDecimal(progress)
                .multiply(new BigDecimal(CONTRAST_PROGRESS_VALUE))
                .divide(new BigDecimal(100), 0, BigDecimal.ROUND_CEILING).intValue();
    }


    /**
     * 页面生命周期 不要动
     */
    @Override
    protected void onResume() {
        // MobclickAgent.onResume and onPause bracket the page for Umeng analytics, so each must
        // stay paired with the other.
        super.onResume();
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
