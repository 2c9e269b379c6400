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

/**
 * Sends device commands as JSON maps with an "InstructionCode" and a string payload over
 * TCPClient, and passes each reply to HomeView; only the upgrade check goes through Biz.
 */
public class HomePresenter {
    private HomeView homeView;
    private Biz biz;
    /**
     * Reassigned from TCPClient.createTCPClient() on every command, so it only ever refers to the
     * client used by the latest call.
     */
    private TCPClient client;

    public HomePresenter(HomeView homeView) {
        this.homeView = homeView;
        biz = new BizImpl();
    }


    public void postAppUpgrade(String packageName, String versionCode) {

        Map<String, String> map = new HashMap<>();
        map.put("packageName", packageName);
        map.put("versionCode", versionCode);

        biz.getAppUpgrade(map, new OnBaseListener() {
            @Override
            public void onResponse(String json) {
                // A response that is not JSON is reported as a busy server with code 0 and is
                // never parsed.
                if (GsonUtil.isJson(json)) {
                    try {
                        LogUtils.e("postAppUpgrade==>" + GsonUtil.GsonString(json));
                        AppUpgradeBean bean = GsonUtil.GsonToBean(json, AppUpgradeBean.class);
                        // 1000 is the only code taken as success; any other code goes to
                        // onViewFailureString with the server's code and message.
                        if (bean.getCode() == 1000) {
                            homeView.onAppUpgrade(bean);
                        } else {
                            homeView.onViewFailureString(bean.getCode(), bean.getMsg());
                        }
                    } catch (Exception e) {
                        // This also catches exceptions thrown inside onAppUpgrade, not only parse
                        // errors; all are reported with code 0.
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
        Map map = new HashMap();
        // Instruction 1 plays the resource at once; the id goes into "data" as a string, like
        // every value in these maps.
        map.put("InstructionCode", "1");
        map.put("data", bean.getResourcesId() + "");
        client = TCPClient.createTCPClient();
        //判断是否连接成功
        client.postMessage(GsonUtil.GsonString(map), new TCPClient.ResponseListerner() {
            @Override
            public void onAccept(NetWorkCode bean, PacketData data) {
                // Only RESULT_CONNECT_OK counts as a reply; any other NetWorkCode goes to
                // onServerFailure with that code's message and number.
                if (bean == NetWorkCode.RESULT_CONNECT_OK) {
                    String body = data.getBody();
                    homeView.selectPlaySong(bean.getResult_Code(), body);

                } else {
                    homeView.onServerFailure(bean.getResult_Msg(), bean.getResult_Code());
                }
            }

            // Error path of the listener; the IP argument is not used here.
            @Override
            public void noError(NetWorkCode bean, String IP) {
                homeView.onServerFailure(bean.getResult_Msg(), bean.getResult_Code());

            }
        });
    }

    /**
     * 播放模式切换
     */
    public void chagePlayModel(int modlePos) {
        Map map = new HashMap();
        map.put("InstructionCode", "2");
        map.put("data", modlePos + "");
        client = TCPClient.createTCPClient();
        //判断是否连接成功
        client.postMessage(GsonUtil.GsonString(map), new TCPClient.ResponseListerner() {
            @Override
            public void onAccept(NetWorkCode bean, PacketData data) {
                if (bean == NetWorkCode.RESULT_CONNECT_OK) {
                    String body = data.getBody();
                    homeView.chagePlayModel(bean.getResult_Code(), body);

                } else {
                    homeView.onServerFailure(bean.getResult_Msg(), bean.getResult_Code());
                }
            }

            @Override
            public void noError(NetWorkCode bean, String IP) {
                homeView.onServerFailure(bean.getResult_Msg(), bean.getResult_Code());

            }
        });
    }

    /**
     * 播放列表排序
     */
    public void sortPlaylist(int oldPosition, int newPosition) {

        // Payload is "old,new" in that order, e.g. moving item 2 to position 5 sends "2,5".
        String oldAndnew = oldPosition + "," + newPosition;
        Map map = new HashMap();
        map.put("InstructionCode", "3");
        map.put("data", oldAndnew);

        client = TCPClient.createTCPClient();
        //判断是否连接成功
        client.postMessage(GsonUtil.GsonString(map), new TCPClient.ResponseListerner() {
            @Override
            public void onAccept(NetWorkCode bean, PacketData data) {
                if (bean == NetWorkCode.RESULT_CONNECT_OK) {
                    String body = data.getBody();
                    homeView.sortPlaylist(bean.getResult_Code(), body);

                } else {
                    homeView.onServerFailure(bean.getResult_Msg(), bean.getResult_Code());
                }
            }

            @Override
            public void noError(NetWorkCode bean, String IP) {
                homeView.onServerFailure(bean.getResult_Msg(), bean.getResult_Code());

            }
        });

    }


    /**
     * 播放列表同步
     */
    public void syncPlaylist() {
        Map map = new HashMap();
        map.put("InstructionCode", "4");
        map.put("data", "all");

        client = TCPClient.createTCPClient();
        //判断是否连接成功
        client.postMessage(GsonUtil.GsonString(map), new TCPClient.ResponseListerner() {
            @Override
            public void onAccept(NetWorkCode bean, PacketData data) {
                if (bean == NetWorkCode.RESULT_CONNECT_OK) {
                    // The reply body is the playlist as JSON and is parsed into MediaInfosBean
                    // before it reaches the view.
                    String body = data.getBody();
                    LogUtils.e("syncPlaylist===>" + body);
                    MediaInfosBean mediaInfosBean = GsonUtil.GsonToBean(body, MediaInfosBean.class);
                    homeView.syncPlaylist(bean.getResult_Code(), bean.getResult_Msg(), mediaInfosBean);

                } else {
                    LogUtils.e("msg");
                    homeView.onServerFailure(bean.getResult_Msg(), bean.getResult_Code());
                }
            }

            @Override
            public void noError(NetWorkCode bean, String IP) {
                homeView.onServerFailure(bean.getResult_Msg(), bean.getResult_Code());
            }
        });

    }

    /**
     * 删除播放列表
     */
    public void deleteDeviceRes(MediaInfosBean.DataBean bean) {

        Map map = new HashMap();
        map.put("InstructionCode", "5");
        // Instruction 5 removes a single resource, chosen by its id.
        map.put("data", bean.getResourcesId() + "");
        client = TCPClient.createTCPClient();
        client.postMessage(GsonUtil.GsonString(map), new TCPClient.ResponseListerner() {
            @Override
            public void onAccept(NetWorkCode bean, PacketData data) {
                if (bean == NetWorkCode.RESULT_CONNECT_OK) {
                    String body = data.getBody();
                    homeView.deleteDeviceRes(bean.getResult_Code(), body);

                } else {
                    homeView.onServerFailure(bean.getResult_Msg(), bean.getResult_Code());
                }
            }

            @Override
            public void noError(NetWorkCode bean, String IP) {
                homeView.onServerFailure(bean.getResult_Msg(), bean.getResult_Code());
            }
        });

    }

    /**
     * 启动/关闭设备
     *
     * @param power
     */
    public void powerDevice(int power) {
        Map map = new HashMap();
        map.put("InstructionCode", "6");
        map.put("data", power + "");
        client = TCPClient.createTCPClient();
        client.postMessage(GsonUtil.GsonString(map), new TCPClient.ResponseListerner() {
            @Override
            public void onAccept(NetWorkCode bean, PacketData data) {
                if (bean == NetWorkCode.RESULT_CONNECT_OK) {
                    // Commands 6, 16, 25 and 32 pass the result message to the view, not the reply
                    // body.
                    homeView.powerDevice(bean.getResult_Code(), bean.getResult_Msg());

                } else {
                    LogUtils.e("msg");
                    homeView.onServerFailure(bean.getResult_Msg(), bean.getResult_Code());
                }
            }

            @Override
            public void noError(NetWorkCode bean, String IP) {
                homeView.onServerFailure(bean.getResult_Msg(), bean.getResult_Code());
            }
        });

    }

    /**
     * 设置设备声音
     *
     * @param volume
     */
    public void setDeviceVolume(int volume) {

        Map map = new HashMap();
        map.put("InstructionCode", "16");
        map.put("data", volume + "");

        client = TCPClient.createTCPClient();
        //判断是否连接成功
        client.postMessage(GsonUtil.GsonString(map), new TCPClient.ResponseListerner() {
            @Override
            public void onAccept(NetWorkCode bean, PacketData data) {
                if (bean == NetWorkCode.RESULT_CONNECT_OK) {
                    homeView.setDeviceVolume(bean.getResult_Code(), bean.getResult_Msg());

                } else {
                    homeView.onServerFailure(bean.getResult_Msg(), bean.getResult_Code());
                }
            }

            @Override
            public void noError(NetWorkCode bean, String IP) {
                homeView.onServerFailure(bean.getResult_Msg(), bean.getResult_Code());
            }
        });
    }

    /**
     * 清空播放列表
     */
    public void delPlayList() {
        Map map = new HashMap();
        map.put("InstructionCode", "25");
        map.put("data", "ALL");

        client = TCPClient.createTCPClient();
        //判断是否连接成功
        client.postMessage(GsonUtil.GsonString(map), new TCPClient.ResponseListerner() {
            @Override
            public void onAccept(NetWorkCode bean, PacketData data) {
                if (bean == NetWorkCode.RESULT_CONNECT_OK) {
                    homeView.delPlayList(bean.getResult_Code(), bean.getResult_Msg());

                } else {
                    homeView.onServerFailure(bean.getResult_Msg(), bean.getResult_Code());
                }
            }

            @Override
            public void noError(NetWorkCode bean, String IP) {
                homeView.onServerFailure(bean.getResult_Msg(), bean.getResult_Code());
            }
        });
    }


    /**
     * 发送软件键值
     **/
    public void sendKeyEvent(int keyEventCode) {
        // The code is sent as a decimal string under instruction 32.
        LogUtils.e("keyEventCode==>" + keyEventCode);
        Map map = new HashMap();
        map.put("InstructionCode", "32");
        map.put("data", keyEventCode + "");

        client = TCPClient.createTCPClient();
        client.postMessage(GsonUtil.GsonString(map), new TCPClient.ResponseListerner() {
            @Override
            public void onAccept(NetWorkCode bean, PacketData data) {
                if (bean == NetWorkCode.RESULT_CONNECT_OK) {
                    homeView.onKeyEvent(bean.getResult_Code(), bean.getResult_Msg());

                } else {
                    homeView.onServerFailure(bean.getResult_Msg(), bean.getResult_Code());
                }
            }

            @Override
            public void noError(NetWorkCode bean, String IP) {
                homeView.onServerFailure(bean.getResult_Msg(), bean.getResult_Code());
            }
        });

    }
}
