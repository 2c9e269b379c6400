/*
 * Discovers devices over UDP on a new background thread: search() sends one two-byte request, then
 * collects replies until a deadline passes or enough distinct hosts have been accepted. Subclasses
 * decode each reply's payload in parseUserData and decide whether it counts, and the class of each
 * created device comes from the constructor. onSearchStart runs first, then either onSearchFinish
 * with the accepted devices or onSearchError. All three run on the search thread, not the
 * caller's.
 */
package com.prilelor.tcp.broadcast;

import com.prilelor.terminal.base.MyApplication;
import com.prilelor.terminal.utils.SharedPreferencesUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * UDP设备搜索: 发送0x10请求到DEVICE_FIND_PORT, 收集各设备的0x11应答
 */
public abstract class SearcherHost {

    /**
     * Sent as the request's second byte; parseUserData gets the reply's own second byte, not this
     * value.
     */
    private int userDataType;
    /**
     * Needs an accessible no-argument constructor, because each accepted reply builds a device
     * with newInstance; if that fails, the whole search ends in onSearchError.
     */
    private Class<? extends DeviceBean> deviceClass;

    public SearcherHost(int userDataType, Class<? extends DeviceBean> deviceClass) {
        this.userDataType = userDataType;
        this.deviceClass = deviceClass;
    }

    public void search() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onSearchStart();
                Map<String, DeviceBean> devices = new LinkedHashMap<>();
                // try-with-resources closes the socket on both the finish and the error path.
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.setBroadcast(true);
                    // This timeout bounds only a single receive. The deadline below ends the loop,
                    // so a silent network still finishes about one timeout after the deadline at
                    // most.
                    socket.setSoTimeout(SearcherConst.RECEIVE_TIME_OUT);
                    String ip = SharedPreferencesUtil.getSharePrefrencesString(MyApplication.getInstance(),
                            SharedPreferencesUtil.CONFIG_PARAM_IP);
                    // With a saved address the request goes to that one host; otherwise it goes to
                    // the limited broadcast address.
                    if (ip == null || "".equals(ip)) {
                        ip = "255.255.255.255";
                    }
                    byte[] request = {SearcherConst.PACKET_TYPE_FIND_DEVICE_REQ_10, (byte) userDataType};
                    socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(ip),
                            SearcherConst.DEVICE_FIND_PORT));
                    printLog("send search request to " + ip + ":" + SearcherConst.DEVICE_FIND_PORT);
                    // One buffer is reused for every packet, so each reply is copied out with
                    // copyOfRange before the next receive overwrites it.
                    byte[] buf = new byte[1024];
                    long endTime = System.currentTimeMillis() + SearcherConst.DEVICE_RECEIVE_DEFAULT_TIME_OUT;
                    // Stops at the deadline or once RESPONSE_DEVICE_MAX distinct devices have been
                    // accepted, whichever comes first.
                    while (System.currentTimeMillis() < endTime && devices.size() < SearcherConst.RESPONSE_DEVICE_MAX) {
                        DatagramPacket packet = new DatagramPacket(buf, buf.length);
                        try {
                            socket.receive(packet);
                        } catch (SocketTimeoutException e) {
                            // A timeout only sends control back to recheck the deadline and the
                            // count.
                            continue;
                        }
                        int length = packet.getLength();
                        // A usable reply is the response type byte, then a user-data type byte,
                        // then the payload; shorter packets or other type bytes are ignored.
                        if (length < 2 || buf[0] != SearcherConst.PACKET_TYPE_FIND_DEVICE_RSP_11) {
                            continue;
                        }
                        String host = packet.getAddress().getHostAddress();
                        printLog("answer from " + host + ", " + length + " bytes");
                        // Repeat replies from an accepted address are dropped, so the first
                        // accepted one wins; a reply that parseUserData rejected doesn't block a
                        // later one from that host.
                        if (devices.containsKey(host)) {
                            continue;
                        }
                        DeviceBean device = deviceClass.newInstance();
                        device.setIp(host);
                        // Example: a 10-byte reply passes buf[1] as the type and bytes 2 to 9 (8
                        // bytes) as the payload; only a true result keeps the device.
                        if (parseUserData(buf[1], device, Arrays.copyOfRange(buf, 2, length))) {
                            devices.put(host, device);
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including a send error or an exception from a subclass
                    // callback, drops the devices found so far.
                    onSearchError(e.getMessage());
                    return;
                }
                // Devices come out in the order their first accepted reply arrived.
                onSearchFinish(new LinkedHashSet<>(devices.values()));
            }
        }).start();
    }

    public abstract void printLog(String log);

    public abstract boolean parseUserData(byte type, DeviceBean device, byte[] userData);

    public abstract void onSearchStart();

    public abstract void onSearchFinish(Set<DeviceBean> devices);

    public abstract void onSearchError(String error);

    /**
     * 搜索到的设备, state 1为已连接
     */
    public static class DeviceBean {
        private String ip;
        private String deviceName;
        private int state;

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }
}
