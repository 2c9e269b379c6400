/*
 * View callback that delivers key events as an integer type and a string value.
 */
package com.prilelor.terminal.ui.control.view;

import com.prilelor.terminal.base.BaseView;

public interface ControlView extends BaseView {

    void onKeyEvent(int type, String value);

}
