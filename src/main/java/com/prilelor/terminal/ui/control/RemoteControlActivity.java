/*
 * Shows a remote-control pad where each arrow, OK, home and back button sends one key code to the
 * connected device through ControlPresenter, and a further button closes the screen. The presenter
 * reports results through the ControlView callbacks, which this screen leaves empty, so neither a
 * successful send nor a failure changes anything on screen.
 */
package com.prilelor.terminal.ui.control;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.prilelor.terminal.R;
import com.prilelor.terminal.base.BaseActivity;
import com.prilelor.terminal.ui.control.presenter.ControlPresenter;
import com.prilelor.terminal.ui.control.view.ControlView;

/***
 * 发送按键事件
 */

public class RemoteControlActivity extends BaseActivity implements ControlView {


    /**
     * Created once in init; every button press goes through this single presenter.
     */
    private ControlPresenter controlPresenter;
    private ImageButton upkey_btn, downkey_btn, leftkey_btn, rightkey_btn, homekey_btn, backkey_btn;
    private Button okkey_btn;
    private Button open_control_btn;


    @Override
    protected void init() {
        controlPresenter = new ControlPresenter(this);
        // 按键码：0确定，1左，2右，3上，4下，5主页，6返回
        upkey_btn = findViewById(R.id.btn_up);
        upkey_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Up sends 3, following the key code table above; the other buttons follow the
                // same table.
                controlPresenter.sendKeyEvent(3);

            }
        });

        downkey_btn = findViewById(R.id.btn_down);
        downkey_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controlPresenter.sendKeyEvent(4);

            }
        });

        leftkey_btn = findViewById(R.id.btn_left);
        leftkey_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controlPresenter.sendKeyEvent(1);

            }
        });

        // The view id btn_rigth must match the layout as spelled. If findViewById finds no such
        // view it returns null, and setting the listener fails.
        rightkey_btn = findViewById(R.id.btn_rigth);
        rightkey_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controlPresenter.sendKeyEvent(2);
            }
        });

        okkey_btn = findViewById(R.id.btn_ok);
        okkey_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controlPresenter.sendKeyEvent(0);

            }
        });

        homekey_btn = findViewById(R.id.home_btn);
        homekey_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controlPresenter.sendKeyEvent(5);

            }
        });

        backkey_btn = findViewById(R.id.back_btn);
        backkey_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controlPresenter.sendKeyEvent(6);

            }
        });
        // This button sends no key code; pressing it only finishes this activity.
        open_control_btn = findViewById(R.id.open_control_btn);
        open_control_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭遥控界面
                finish();
            }
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.remote_control_layout;
    }

    /**
     * Left empty, so a successful key send has no visible effect on this screen.
     */
    @Override
    public void onKeyEvent(int code, String msg) {

    }

    @Override
    public void onViewFailureString(int code, String msg) {

    }

    /**
     * Left empty, so both non-OK replies and send errors from the presenter are silently ignored
     * here.
     */
    @Override
    public void onServerFailure(String msg, int code) {

    }


}
