/*
 * Builds a form body from the given parameters, sends it as an HTTP POST on a worker thread and
 * reads the whole reply as UTF-8 text. The server settings are checked on the caller's thread
 * before any work starts. Every outcome goes through the main-thread handler, so each call posts
 * exactly one onResponse or onFailure.
 */
package com.prilelor.terminal.api.biz.bizimpl;

import android.os.Handler;
import android.os.Looper;

import com.prilelor.terminal.api.biz.Biz;
import com.prilelor.terminal.api.biz.OnBaseListener;
import com.prilelor.terminal.base.MyApplication;
import com.prilelor.terminal.utils.SharedPreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts requests to the upgrade server saved under CONFIG_PARAM_IP / CONFIG_PARAM_PORT and
 * answers the listener on the main thread.
 */
public class BizImpl implements Biz {

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whichever thread posts
     * them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void getAppUpgrade(final Map<String, String> params, final OnBaseListener listener) {
        MyApplication app = MyApplication.getInstance();
        String ip = SharedPreferencesUtil.getSharePrefrencesString(app, SharedPreferencesUtil.CONFIG_PARAM_IP);
        int port = SharedPreferencesUtil.getSharePrefrencesInteger(app, SharedPreferencesUtil.CONFIG_PARAM_PORT);
        if (ip == null || "".equals(ip) || port == 0) {
            onFailure(listener, "upgrade server not set", 0);
            return;
        }
        final String url = "http://" + ip + ":" + port + "/upgrade";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder form = new StringBuilder();
                    // Pairs are joined with & in the map's iteration order, and an empty map sends
                    // an empty body. A null key or value makes URLEncoder throw, which ends in
                    // onFailure with code 0.
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        // Example: key a with value "x y" becomes a=x+y, since URLEncoder turns
                        // spaces into plus signs.
                        form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setRequestMethod("POST");
                    // Connecting and reading each give up after five seconds with an exception,
                    // which is reported as onFailure with code 0.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // Writing the body sends the request, and the stream is closed before the
                    // status is read.
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(form.toString().getBytes("UTF-8"));
                    }
                    int code = conn.getResponseCode();
                    // Any status other than 200, other 2xx codes included, is a failure carrying
                    // the server's status message and code.
                    if (code != 200) {
                        onFailure(listener, conn.getResponseMessage(), code);
                        return;
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            body.write(buf, 0, n);
                        }
                    }
                    conn.disconnect();
                    // Decoded only after the whole stream is buffered, so a multi-byte character
                    // split across two reads stays intact.
                    final String json = body.toString("UTF-8");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The reply text is handed over unparsed.
                            listener.onResponse(json);
                        }
                    });
                } catch (Exception e) {
                    // Code 0 sets local errors (no server set, encoding, network or I/O
                    // exceptions) apart from HTTP status failures; the message may be null.
                    onFailure(listener, e.getMessage(), 0);
                }
            }
        }).start();
    }

    /**
     * All failure paths use this helper, so onFailure is always called on the main thread.
     */
    private void onFailure(final OnBaseListener listener, final String message, final int code) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(message, code);
            }
        });
    }
}
