/*
 * Turns a key code into a JSON command that carries instruction code 32 and the code as a string,
 * sends it over the TCP client, and routes the reply to the ControlView. A reply with
 * RESULT_CONNECT_OK goes to onKeyEvent; any other reply code, or an error, goes to
 * onServerFailure.
 */
package com.prilelor.terminal.ui.control.presenter;

import com.prilelor.tcp.NetWorkCode;
import com.prilelor.tcp.PacketData;
import com.prilelor.tcp.TCPClient;
import com.prilelor.terminal.api.biz.Biz;
import com.prilelor.terminal.api.biz.bizimpl.BizImpl;
import com.prilelor.terminal.ui.control.view.ControlView;
import com.prilelor.terminal.utils.GsonUtil;
import com.prilelor.terminal.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class ControlPresenter {

    private TCPClient client;
    private ControlView controlView;
    private Biz biz;

    public ControlPresenter(ControlView controlView) {
        this.controlView = controlView;
        biz = new BizImpl();
    }

    /***
     * 发送按键
     */
    public void sendKeyEvent(int keyEventCode) {
        LogUtils.e("keyEventCode==>"+keyEventCode);
        Map<String, String> map = new HashMap<String, String>();
        // 32：遥控指令
        map.put("InstructionCode", "32");
        // Concatenating with "" turns 3 into "3", so the data travels as a string like every other
        // value in the map.
        map.put("data", keyEventCode + "");
        String json = GsonUtil.GsonString(map);
        // The client is fetched again on each send instead of being kept from construction, so
        // each send uses whatever createTCPClient returns at that moment.
        client = TCPClient.createTCPClient();
        client.postMessage(json, new TCPClient.ResponseListerner() {
            @Override
            public void onAccept(NetWorkCode code, PacketData data) {
                if (code == NetWorkCode.RESULT_CONNECT_OK) {
                    controlView.onKeyEvent(code.getResult_Code(), code.getResult_Msg());

                } else {
                    controlView.onServerFailure(code.getResult_Msg(), code.getResult_Code());
                }
            }

            @Override
            public void noError(NetWorkCode code, String result) {
                controlView.onServerFailure(code.getResult_Msg(), code.getResult_Code());
            }
        });
    }
}
