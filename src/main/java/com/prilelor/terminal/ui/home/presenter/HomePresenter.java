/*
 * Sends an app-upgrade query and a set of numbered device commands, then hands each result to a
 * HomeView. The upgrade query goes through BizImpl as a key/value map, and its JSON reply is
 * parsed into an AppUpgradeBean before the view is told. Each device command builds a two-entry
 * map of InstructionCode and data, serializes it with GsonUtil, and posts it through a TCPClient
 * from TCPClient.createTCPClient(). Every command listener calls the matching HomeView method only
 * when the code is RESULT_CONNECT_OK. Any other code, and every noError callback, go to
 * onServerFailure with that code's message and number.
 */
package com.prilelor.terminal.ui.home.presenter;

import com.prilelor.tcp.NetWorkCode;
import com.prilelor.tcp.PacketData;
import com.prilelor.tcp.TCPClient;
import com.prilelor.terminal.api.biz.Biz;
import com.prilelor.terminal.api.biz.OnBaseListener;
import com.prilelor.terminal.api.biz.bizimpl.BizImpl;
import com.prilelor.terminal.bean.AppUpgradeBean;
import com.prilelor.terminal.bean.MediaInfosBean;
import com.prilelor.terminal.ui.home.view.HomeView;
import com.prilelor.terminal.utils.GsonUtil;
import com.prilelor.terminal.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class HomePresenter {
    /**
     * Receives every result; set once by the constructor and called from the network callbacks
     * without a null check.
     */
    private HomeView homeView;
    private Biz biz;
    /**
     * Replaced by each device command with the client returned by TCPClient.createTCPClient(), so
     * only the latest one is referenced here.
     */
    private TCPClient client;

    public HomePresenter(HomeView homeView) {
        this.homeView = homeView;
        // Only postAppUpgrade uses biz; the device commands go over TCP instead.
        biz = new BizImpl();
    }


    public void postAppUpgrade(String packageName, String versionCode) {

        // Both values travel as strings under the keys packageName and versionCode.
        Map<String, String> map = new HashMap<>();
        map.put("packageName", packageName);
        map.put("versionCode", versionCode);

        biz.getAppUpgrade(map, new OnBaseListener() {
            @Override
            public void onResponse(String json) {
                // A reply that is not JSON is not parsed and is reported through onServerFailure
                // with code 0 and a fixed busy message.
                if (GsonUtil.isJson(json)) {
                    try {
                        LogUtils.e("postAppUpgrade==>" + GsonUtil.GsonString(json));
                        AppUpgradeBean bean = GsonUtil.GsonToBean(json, AppUpgradeBean.class);
                        // 1000 is the success code of this reply; any other code goes to
                        // onViewFailureString with the server's own code and message.
                        if (bean.getCode() == 1000) {
                            homeView.onAppUpgrade(bean);
                        } else {
                            homeView.onViewFailureString(bean.getCode(), bean.getMsg());
                        }
                    } catch (Exception e) {
                        // The try block also wraps the view callbacks, so an exception thrown
                        // inside onAppUpgrade or onViewFailureString is reported here as a JSON
                        // parse error with code 0.
                        homeView.onServerFailure("json 解析异常：" + e.getMessage(), 0);
                    }
                } else {
                    homeView.onServerFailure("服务器繁忙·····", 0);
                }
            }

            @Override
            public void onFailure(String message, int code) {

            }
        });


    }

    /**
     * 选中即播
     */
    public void selectPlaySong(MediaInfosBean.DataBean bean) {
        // Instruction 1 carries the resource id as text; for id 42 the posted JSON holds
        // "InstructionCode":"1" and "data":"42", in the order the HashMap iterates.
        Map<String, String> map = new HashMap<>();
        map.put("InstructionCode", "1");
        map.put("data", bean.getResourcesId() + "");
        client = TCPClient.createTCPClient();
        //判断是否连接成功
        client.postMessage(GsonUtil.GsonString(map), new TCPClient.ResponseListerner() {
            @Override
            public void onAccept(NetWorkCode code, PacketData data) {
                // Only RESULT_CONNECT_OK counts as success; the enum is compared by identity, and
                // any other code goes to onServerFailure.
                if (code == NetWorkCode.RESULT_CONNECT_OK) {
                    String body = data.getBody();
                    // The raw body string is handed to the view unparsed, together with the OK
                    // code's number.
                    homeView.selectPlaySong(code.getResult_Code(), body);

                } else {
                    homeView.onServerFailure(code.getResult_Msg(), code.getResult_Code());
                }
            }

            // Error path of the listener; the content argument is not used here.
            @Override
            public void noError(NetWorkCode code, String content) {
                homeView.onServerFailure(code.getResult_Msg(), code.getResult_Code());

            }
        });
    }

    /**
     * 播放模式切换
     */
    public void chagePlayModel(int modlePos) {
        Map<String, String> map = new HashMap<>();
        map.put("InstructionCode", "2");
        // Instruction 2 sends the mode position as its decimal string, so 3 becomes "3".
        map.put("data", modlePos + "");
        client = TCPClient.createTCPClient();
        //判断是否连接成功
        client.postMessage(GsonUtil.GsonString(map), new TCPClient.ResponseListerner() {
            @Override
            public void onAccept(NetWorkCode code, PacketData data) {
                if (code == NetWorkCode.RESULT_CONNECT_OK) {
                    String body = data.getBody();
                    homeView.chagePlayModel(code.getResult_Code(), body);

                } else {
                    homeView.onServerFailure(code.getResult_Msg(), code.getResult_Code());
                }
            }

            @Override
            public void noError(NetWorkCode code, String content) {
                homeView.onServerFailure(code.getResult_Msg(), code.getResult_Code());

            }
        });
    }

    /**
     * 播放列表排序
     */
    public void sortPlaylist(int oldPosition, int newPosition) {

        // Both positions travel in one data string separated by a comma: moving item 2 to position
        // 5 sends "2,5".
        String oldAndnew = oldPosition + "," + newPosition;
        Map<String, String> map = new HashMap<>();
        map.put("InstructionCode", "3");
        map.put("data", oldAndnew);

        client = TCPClient.createTCPClient();
        //判断是否连接成功
        client.postMessage(GsonUtil.GsonString(map), new TCPClient.ResponseListerner() {
            @Override
            public void onAccept(NetWorkCode code, PacketData data) {
                if (code == NetWorkCode.RESULT_CONNECT_OK) {
                    String body = data.getBody();
                    homeView.sortPlaylist(code.getResult_Code(), body);

                } else {
                    homeView.onServerFailure(code.getResult_Msg(), code.getResult_Code());
                }
            }

            @Override
            public void noError(NetWorkCode code, String content) {
                homeView.onServerFailure(code.getResult_Msg(), code.getResult_Code());

            }
        });

    }


    /**
     * 播放列表同步
     */
    public void syncPlaylist() {
        Map<String, String> map = new HashMap<>();
        map.put("InstructionCode", "4");
        // Instruction 4 sends the literal lowercase "all", and the reply body is read as a
        // MediaInfosBean JSON document.
        map.put("data", "all");

        client = TCPClient.createTCPClient();
        //判断是否连接成功
        client.postMessage(GsonUtil.GsonString(map), new TCPClient.ResponseListerner() {
            @Override
            public void onAccept(NetWorkCode code, PacketData data) {
                if (code == NetWorkCode.RESULT_CONNECT_OK) {
                    String body = data.getBody();
                    LogUtils.e("syncPlaylist===>" + body);
                    // Unlike the other commands, this one parses the body before calling the view
                    // and also passes the code's message.
                    MediaInfosBean mediaInfosBean = GsonUtil.GsonToBean(body, MediaInfosBean.class);
                    homeView.syncPlaylist(code.getResult_Code(), code.getResult_Msg(), mediaInfosBean);

                } else {
                    LogUtils.e("msg");
                    homeView.onServerFailure(code.getResult_Msg(), code.getResult_Code());
                }
            }

            @Override
            public void noError(NetWorkCode code, String content) {
                homeView.onServerFailure(code.getResult_Msg(), code.getResult_Code());
            }
        });

    }

    /**
     * 删除播放列表
     */
    public void deleteDeviceRes(MediaInfosBean.DataBean bean) {

        Map<String, String> map = new HashMap<>();
        map.put("InstructionCode", "5");
        // Instruction 5 names the item to delete by the same resource id that selectPlaySong
        // sends.
        map.put("data", bean.getResourcesId() + "");
        client = TCPClient.createTCPClient();
        client.postMessage(GsonUtil.GsonString(map), new TCPClient.ResponseListerner() {
            @Override
            public void onAccept(NetWorkCode code, PacketData data) {
                if (code == NetWorkCode.RESULT_CONNECT_OK) {
                    String body = data.getBody();
                    homeView.deleteDeviceRes(code.getResult_Code(), body);

                } else {
                    homeView.onServerFailure(code.getResult_Msg(), code.getResult_Code());
                }
            }

            @Override
            public void noError(NetWorkCode code, String content) {
                homeView.onServerFailure(code.getResult_Msg(), code.getResult_Code());
            }
        });

    }

    /**
     * 启动/关闭设备
     *
     * @param power
     */
    public void powerDevice(int power) {
        Map<String, String> map = new HashMap<>();
        map.put("InstructionCode", "6");
        // Instruction 6 sends the power argument as a decimal string; the reply body is not read.
        map.put("data", power + "");
        client = TCPClient.createTCPClient();
        client.postMessage(GsonUtil.GsonString(map), new TCPClient.ResponseListerner() {
            @Override
            public void onAccept(NetWorkCode code, PacketData data) {
                if (code == NetWorkCode.RESULT_CONNECT_OK) {
                    // On success only the code's number and message reach the view, not the body.
                    homeView.powerDevice(code.getResult_Code(), code.getResult_Msg());

                } else {
                    LogUtils.e("msg");
                    homeView.onServerFailure(code.getResult_Msg(), code.getResult_Code());
                }
            }

            @Override
            public void noError(NetWorkCode code, String content) {
                homeView.onServerFailure(code.getResult_Msg(), code.getResult_Code());
            }
        });

    }

    /**
     * 设置设备声音
     *
     * @param volume
     */
    public void setDeviceVolume(int volume) {

        Map<String, String> map = new HashMap<>();
        // Instruction 16 sends the volume as text, so 7 is sent as "7".
        map.put("InstructionCode", "16");
        map.put("data", volume + "");

        client = TCPClient.createTCPClient();
        //判断是否连接成功
        client.postMessage(GsonUtil.GsonString(map), new TCPClient.ResponseListerner() {
            @Override
            public void onAccept(NetWorkCode code, PacketData data) {
                if (code == NetWorkCode.RESULT_CONNECT_OK) {
                    homeView.setDeviceVolume(code.getResult_Code(), code.getResult_Msg());

                } else {
                    homeView.onServerFailure(code.getResult_Msg(), code.getResult_Code());
                }
            }

            @Override
            public void noError(NetWorkCode code, String content) {
                homeView.onServerFailure(code.getResult_Msg(), code.getResult_Code());
            }
        });
    }

    /**
     * 清空播放列表
     */
    public void delPlayList() {
        Map<String, String> map = new HashMap<>();
        map.put("InstructionCode", "25");
        // Instruction 25 sends the uppercase literal "ALL" exactly as written.
        map.put("data", "ALL");

        client = TCPClient.createTCPClient();
        //判断是否连接成功
        client.postMessage(GsonUtil.GsonString(map), new TCPClient.ResponseListerner() {
            @Override
            public void onAccept(NetWorkCode code, PacketData data) {
                if (code == NetWorkCode.RESULT_CONNECT_OK) {
                    homeView.delPlayList(code.getResult_Code(), code.getResult_Msg());

                } else {
                    homeView.onServerFailure(code.getResult_Msg(), code.getResult_Code());
                }
            }

            @Override
            public void noError(NetWorkCode code, String content) {
                homeView.onServerFailure(code.getResult_Msg(), code.getResult_Code());
            }
        });
    }


    /**
     * 发送软件键值
     **/
    public void sendKeyEvent(int keyEventCode) {
        // The key code is logged before the request is built, so it is recorded whatever the reply
        // turns out to be.
        LogUtils.e("keyEventCode==>" + keyEventCode);
        Map<String, String> map = new HashMap<>();
        map.put("InstructionCode", "32");
        map.put("data", keyEventCode + "");

        client = TCPClient.createTCPClient();
        client.postMessage(GsonUtil.GsonString(map), new TCPClient.ResponseListerner() {
            @Override
            public void onAccept(NetWorkCode code, PacketData data) {
                if (code == NetWorkCode.RESULT_CONNECT_OK) {
                    // Success is reported through onKeyEvent, the one callback here whose name
                    // differs from the command method's.
                    homeView.onKeyEvent(code.getResult_Code(), code.getResult_Msg());

                } else {
                    homeView.onServerFailure(code.getResult_Msg(), code.getResult_Code());
                }
            }

            @Override
            public void noError(NetWorkCode code, String content) {
                homeView.onServerFailure(code.getResult_Msg(), code.getResult_Code());
            }
        });

    }
}
