/*
 * Each public method formats its arguments into a comma-separated data string. The static post
 * then sends that string with an instruction code as a Gson-serialized map through TCPClient.
 * DevicePresenter reuses post, which is package-private. Reply bodies reach the matching
 * SettingView method by method reference, and every failure goes to the view's onServerFailure.
 */
package com.prilelor.terminal.ui.setting.presenter;

import com.prilelor.tcp.NetWorkCode;
import com.prilelor.tcp.PacketData;
import com.prilelor.tcp.TCPClient;
import com.prilelor.terminal.base.BaseView;
import com.prilelor.terminal.ui.setting.view.SettingView;
import com.prilelor.terminal.utils.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the terminal's setting commands over TCPClient and passes each reply body to SettingView.
 */
public class SettingPresenter {
    private SettingView settingView;

    public SettingPresenter(SettingView settingView) {
        this.settingView = settingView;
    }

    /**
     * 同步时间	编号7
     */
    public void setSystemTime(long time) {
        // The long is sent as its decimal text, for example 123456 becomes "123456".
        post("7", time + "", settingView, settingView::setSystemTime);
    }

    /**
     * 开关机时间	编号8, type 1 开机 0 关机
     */
    public void setPowerTime(int type, String time) {
        // Type and time are joined by a comma, type first, for example type 1 gives "1," followed
        // by the time string.
        post("8", type + "," + time, settingView, settingView::setPowerTime);
    }

    /**
     * 显示设置	编号9
     */
    public void setDisplay(int type, int value) {
        // For example, setDisplay(2, 60) sends "2,60".
        post("9", type + "," + value, settingView, settingView::setDisplay);
    }

    /**
     * 恢复色调	编号18
     */
    public void setDefaulTonetDisplay(int[] values) {
        post("18", join(values), settingView, settingView::setDefaulTonetDisplay);
    }

    /**
     * 恢复亮度对比度	编号19
     */
    public void setDefaulContrastDisplay(int[] values) {
        post("19", join(values), settingView, settingView::setDefaulContrastDisplay);
    }

    /**
     * 开关机	编号6
     */
    public void powerDevice(int power) {
        post("6", power + "", settingView, settingView::powerDevice);
    }

    /**
     * Joins with commas and no spaces, so {50, 40, 30} gives "50,40,30". A comma goes before every
     * value after the first, since the builder holds text once one value is in.
     */
    private static String join(int[] values) {
        StringBuilder joined = new StringBuilder();
        for (int value : values) {
            joined.append(joined.length() > 0 ? "," : "").append(value);
        }
        return joined.toString();
    }

    /**
     * Has the (int, String) shape of the view callbacks, so they can be passed as method
     * references.
     */
    interface Reply {
        void onReply(int code, String body);
    }

    /**
     * Posts {"InstructionCode":code,"data":data}; RESULT_CONNECT_OK goes to reply with the body,
     * anything else to the view's onServerFailure.
     */
    static void post(String instructionCode, String data, final BaseView view, final Reply reply) {
        Map<String, String> map = new HashMap<>();
        map.put("InstructionCode", instructionCode);
        map.put("data", data);
        TCPClient.createTCPClient().postMessage(GsonUtil.GsonString(map), new TCPClient.ResponseListerner() {
            @Override
            public void onAccept(NetWorkCode code, PacketData packetData) {
                // Only RESULT_CONNECT_OK counts as success. The reply receives that code's numeric
                // result code, not anything read from the body.
                if (code == NetWorkCode.RESULT_CONNECT_OK) {
                    reply.onReply(code.getResult_Code(), packetData.getBody());
                } else {
                    view.onServerFailure(code.getResult_Msg(), code.getResult_Code());
                }
            }

            @Override
            public void noError(NetWorkCode code, String content) {
                // The error path also ends in onServerFailure, with the code's message and number.
                view.onServerFailure(code.getResult_Msg(), code.getResult_Code());
            }
        });
    }
}
