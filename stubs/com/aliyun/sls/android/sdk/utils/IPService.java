/*
 * Stand-in for the old log-service client (com.aliyun.sls.android.sdk), which can't be had:
 * fetches the given URL on a background thread and hands the text to the Handler as message.obj.
 * A failed fetch sends nothing.
 */
package com.aliyun.sls.android.sdk.utils;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IPService {
    private static final IPService instance = new IPService();

    public static IPService getInstance() {
        return instance;
    }

    public void AsyncGetIp(final String url, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        text.write(buffer, 0, len);
                    }
                    in.close();
                    handler.obtainMessage(0, text.toString("UTF-8").trim()).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
