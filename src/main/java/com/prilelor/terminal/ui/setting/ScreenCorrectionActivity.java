/*
 * Lets the user set the display rotation as an integer step from 0 to 800, where each step is 0.45
 * degrees and 200 means no rotation. Four buttons change the step, redraw a rotated preview of the
 * app logo and send the value to the device through SettingPresenter with type 6. The value is
 * written to shared preferences only when the presenter reports success through setDisplay. init
 * reads the saved value back and falls back to 200 when nothing was ever stored.
 */
package com.prilelor.terminal.ui.setting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
 * 显示相关设置界面
 */

public class ScreenCorrectionActivity extends BaseActivity implements TouchProgressView.OnProgressChangedListener, SettingView {

    private TextView text_info;
    private Button rotate_left_btn;
    private Button rotate_right_btn;
    private Button setting_btn;
    private Button setting_half_btn;
    private ImageView imageView;
    /**
     * Subtracted from step × 0.45 so that step 200 maps to 0 degrees.
     */
    private BigDecimal DEFAULTANGLE = new BigDecimal(90);
    // 每个长度的角度
    private BigDecimal ITEMANGLE = new BigDecimal(0.45);
    /**
     * 200 steps × 0.45 = 90 degrees, so this is both the neutral position and the quarter-turn
     * increment used by setting_half_btn.
     */
    private final int DEFLAULT_VALUE = 200;//默认值
    private int rotateValue = DEFLAULT_VALUE;
    private int currentModle = -1;

    /**
     * Type code sent with every setDisplay request from this screen.
     */
    private static final int ROTATE_TYPE = 6;
    private SettingPresenter settingPresenter;


    @Override
    protected int getLayout() {
        return R.layout.setting_display_rotate_layout;
    }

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

        // 旋转值从0至800，每个值表示0.45度
        imageView = findViewById(R.id.image);
        setting_half_btn = findViewById(R.id.setting_half_btn);
        // A stored 0 is a valid rotation, so the presence of the key is checked before falling
        // back to the default.
        rotateValue = SharedPreferencesUtil.getSharePrefrencesInteger(ScreenCorrectionActivity.this, "CONFIG_PARAM_DISPLAY_ROTATE");
        if (rotateValue == 0 && !getSharedPreferences(SharedPreferencesUtil.SHARE_NAME, MODE_PRIVATE).contains("CONFIG_PARAM_DISPLAY_ROTATE")) {
            // 默认值200，只在从未保存过旋转值时使用
            rotateValue = DEFLAULT_VALUE;
        }
        LogUtils.e("rotateValue==>" + rotateValue);
        postRotate(rotateValue);
        text_info = findViewById(R.id.text_info);
        text_info.setText("" + rotateValue);

        settingPresenter = new SettingPresenter(this);
        // 旋转90度
        setting_half_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds a quarter turn and wraps past 800: for example, 700 + 200 = 900, and
                // subtracting 800 gives 100. A result of exactly 800 is kept as it is.
                rotateValue += DEFLAULT_VALUE;
                if (rotateValue > 800) rotateValue -= 800;

                postRotate(rotateValue);
                text_info.setText("" + rotateValue);
                // The new value is not saved here; setDisplay stores it once the request succeeds.
                settingPresenter.setDisplay(ROTATE_TYPE, rotateValue);
            }
        });


        rotate_left_btn = findViewById(R.id.rotate_left_btn);
        rotate_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Steps up by one and wraps from 800 to 0. Both ends give the same orientation,
                // since 0 maps to -90 degrees and 800 to 270.
                if (rotateValue < 800) {
                    rotateValue += 1;
                } else {
                    rotateValue = 0;
                }
                postRotate(rotateValue);
                text_info.setText("" + rotateValue);
                settingPresenter.setDisplay(ROTATE_TYPE, rotateValue);
            }
        });

        setting_btn = findViewById(R.id.setting_btn);
        setting_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets to 200, the zero-degree position.
                rotateValue = DEFLAULT_VALUE;
                postRotate(rotateValue);
                text_info.setText("" + rotateValue);
                settingPresenter.setDisplay(ROTATE_TYPE, rotateValue);
            }
        });

        rotate_right_btn = findViewById(R.id.rotate_right_btn);
        rotate_right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Steps down by one and wraps from 0 to 800.
                if (rotateValue > 0) {
                    rotateValue -= 1;
                } else {
                    rotateValue = 800;
                }
                postRotate(rotateValue);
                text_info.setText("" + rotateValue);
                settingPresenter.setDisplay(ROTATE_TYPE, rotateValue);
            }
        });

    }

    /**
     * Nothing is saved on failure, so the preference keeps the last value the device confirmed.
     */
    @Override
    public void onServerFailure(String errorStr, int code) {
        dismissWaitDialog();
        Toasts.showLong(StringUtil.getNeWorckMsg(code, this));
    }

    @Override
    public void onViewFailureString(int code, String resultString) {

    }

    @Override
    public void onProgressChanged(View view, int progress) {

        switch (view.getId()) {
            case R.id.setting_sc:
                break;
        }
    }

    @Override
    public void onProgressComplete(View view, int progress) {
        showWaitDialog();
        switch (view.getId()) {
            case R.id.setting_sc:
                break;
        }
    }

    @Override
    public void setVolume(int code, String msg) {

    }

    @Override
    public void setSystemTime(int code, String msg) {

    }
    @Override
    public void setDisplay(int code, String msg) {
        // 保存当前旋转的参数
        dismissWaitDialog();
        SharedPreferencesUtil.setSharePrefrencesInteger(ScreenCorrectionActivity.this,
                "CONFIG_PARAM_DISPLAY_ROTATE", rotateValue);
    }

    @Override
    public void setPowerTime(int code, String msg) {

    }

    @Override
    public void setDefaulTonetDisplay(int code, String msg) {

    }

    @Override
    public void setDefaulContrastDisplay(int code, String msg) {

    }

    @Override
    public void powerDevice(int code, String msg) {

    }

    /**
     * 根据progress大小旋转
     **/
    private void postRotate(int progress) {
        // The logo is decoded fresh on each call and rotated once, so rotations never build up.
        // The matrix uses the negated angle: step 300 gives 300 × 0.45 − 90 = 45 degrees and a
        // rotation of −45.
        float angle = getRotateAngle(progress);
        // 读取原图
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_app_logo);
        // 得到原图长宽
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // 指定要将原图旋转为多少度
        Matrix matrix = new Matrix();
        matrix.postRotate(-angle);
        // 得到新图
        Bitmap targetBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        BitmapDrawable bmpDrawable = new BitmapDrawable(targetBmp);
        imageView.setImageDrawable(bmpDrawable);
    }

    // 依protess长度获取度数
    private float getRotateAngle(int progress) {
        // Worked in BigDecimal and then converted to float: step 201 gives 90.45 − 90 = 0.45
        // degrees.
        BigDecimal degreeBD = new BigDecimal(progress);
        BigDecimal result = degreeBD.multiply(ITEMANGLE);
        return result.subtract(DEFAULTANGLE).floatValue();
    }

    private int getRotateValue(int progress) {
        BigDecimal degreeBD = new BigDecimal(progress);
        // Converts degrees back to steps without the −90 offset by dividing by 0.45 and rounding
        // up to a whole step; 90 gives 200, and 1 gives 3 (2.22 rounded up).
        BigDecimal result = degreeBD.divide(ITEMANGLE, 0, BigDecimal.ROUND_CEILING);
        return result.intValue();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session start, paired with onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics pause, paired with onResume.
        MobclickAgent.onPause(this);
    }
}
