/*
 * Works as a started service. onStartCommand resets the static progress and hands the work to a
 * new thread. That thread streams the URL into a file named after the URL's last path segment,
 * updates progress as bytes arrive, and opens the installer through the app's FileProvider. The
 * service stops itself afterwards; onBind returns null, so it is never bound.
 */
package com.prilelor.terminal.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.prilelor.terminal.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the upgrade package from the "URL" extra, publishing the percentage in progress (100
 * only once the whole file is written), then hands the file to Android's installer.
 */
public class AppInstallService extends Service {

    /**
     * Percentage from 0 to 100, written by the worker thread. Being public and static, it can be
     * read without a binding.
     */
    public static int progress;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String url = intent.getStringExtra("URL");
        progress = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Uses the app-specific Downloads folder, or the internal files folder when
                    // external storage gives null.
                    File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    if (dir == null) {
                        dir = getFilesDir();
                    }
                    File file = new File(dir, Uri.parse(url).getLastPathSegment());
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // This is -1 when the server sends no length. Then progress stays 0 until the
                    // whole file is written.
                    int length = conn.getContentLength();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        long read = 0;
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            read += n;
                            if (length > 0) {
                                // Capped at 99 while bytes are still arriving. For example,
                                // 2,500,000 of 10,000,000 bytes gives 25, and the final chunk
                                // would give 100 but reads 99 until the streams close.
                                progress = (int) Math.min(99, read * 100 / length);
                            }
                        }
                    }
                    conn.disconnect();
                    progress = 100;
                    // The authority must match the FileProvider declared as package name plus
                    // ".fileprovider". NEW_TASK is needed to start an activity from a service, and
                    // the read grant lets the installer open the content uri.
                    Uri uri = FileProvider.getUriForFile(AppInstallService.this, getPackageName() + ".fileprovider", file);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(install);
                } catch (Exception e) {
                    // On failure progress stays below 100 and only a log line records it.
                    LogUtils.e("download failed: " + e.getMessage());
                }
                // Reached after success and after a logged failure alike.
                stopSelf();
            }
        }).start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
