/*
 * Activity whose getLayout returns 0 and whose init does nothing.
 */
package com.prilelor.terminal.ui.index;

import com.prilelor.terminal.base.BaseActivity;

/**
 * 广告页面
 */
public class AdvertisementActivity extends BaseActivity {

    @Override
    protected int getLayout() {
        return 0;
    }

    @Override
    protected void init() {

    }
}
