/*
 * Sends form-encoded POST requests through one shared OkHttp client, returns each result to a
 * caller-supplied HttpRequestCallback, and signs parameter maps with an MD5 digest. doPostAsyn
 * builds the call via basePostCall, which forces getInstance to create both the client and the
 * single shared OkHttp Callback. It then records the caller's callback against that call and
 * enqueues it. The shared Callback later looks up the caller's callback by call, removes it, and
 * delivers the result on the UI thread when init has supplied an Activity. BaseSign, set by init,
 * is the suffix mixed into getRequestSign.
 */
package com.almevia.utils;

import android.app.Activity;
import android.os.Looper;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpHelper {

    /**
     * Appended after the sorted parameter string in getRequestSign. init replaces it, and the
     * value in force at signing time is the one used.
     */
    public static String BaseSign = "YOUR_BASE_SIGN";

    /**
     * Timeouts are in milliseconds (5 s each). The pool keeps up to 5 idle connections for
     * keepAliveDuration minutes.
     */
    private static int readTimeout = 5 * 1000;
    private static int writeTimeout = 5 * 1000;
    private static int connectTimeout = 5 * 1000;
    private static int maxIdleConnection = 5;
    private static long keepAliveDuration = 5;


    /**
     * Each doPostAsyn keeps its callback here under its call, so every result reaches the callback
     * of the call that it answers.
     */
    private static Map<Call, HttpRequestCallback> requestCallbacks = new ConcurrentHashMap<>();

    private static volatile OkHttpClient client;
    /**
     * One Callback instance serves every call. It is created inside getInstance and stays null
     * until the client is first built.
     */
    private static Callback callback;


    /**
     * When non-null, results are posted to this Activity's UI thread. It stays in this static
     * field until init replaces it.
     */
    public static Activity mActivity;


    public static void init(Activity activity,String BaseSign){
        HttpHelper.mActivity=activity;
        HttpHelper.BaseSign=BaseSign;
    }



    public static OkHttpClient getInstance() {
        if (client == null) {
            synchronized (HttpHelper.class) {
                if (client == null) {
                    // The callback is set before the client, so a thread that sees the client
                    // also sees the callback. OkHttp invokes this on a worker thread. With an
                    // Activity set, results are handed to the UI thread; otherwise they are
                    // delivered on the current thread.
                    callback =new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {
                            // Removing the entry both finds the caller's callback and keeps the
                            // map from growing with finished calls.
                            final HttpRequestCallback requestCallback = requestCallbacks.remove(call);
                            if (mActivity!=null&&Looper.getMainLooper()!=Looper.myLooper()){
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestCallback.onError(e.getMessage());
                                    }
                                });
                            }else {
                                requestCallback.onError(e.getMessage());
                            }
                        }

                        @Override
                        public void onResponse(final Call call, final Response response) throws IOException {
                            final HttpRequestCallback requestCallback = requestCallbacks.remove(call);
                            if (mActivity!=null&&Looper.getMainLooper()!=Looper.myLooper()){
                                // The body can be read only once, and here it is read on OkHttp's
                                // worker thread; a failed read is handed on as its error.
                                String body = null;
                                IOException readError = null;
                                try {
                                    body = response.code()==200 ? response.body().string() : null;
                                } catch (IOException e) {
                                    readError = e;
                                } finally {
                                    // Closing here returns the connection to the pool. The
                                    // Runnable below still calls response.code(), which needs no
                                    // open body.
                                    response.close();
                                }
                                final String responseData = body;
                                final IOException error = readError;
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A non-200 code takes precedence over a read error, which
                                        // takes precedence over success; for example, a 404
                                        // reports "response error: 404".
                                        if (response.code()!=200){
                                            requestCallback.onError("response error: "+response.code());
                                        }else if (error != null) {
                                            error.printStackTrace();
                                            requestCallback.onError("response error: "+error.getLocalizedMessage());
                                        }else {
                                            requestCallback.onSuccess(responseData);
                                        }

                                    }
                                });
                            }else {
                                // Off the UI path, the result is delivered synchronously on
                                // OkHttp's thread. For a 200, string() reads and closes the body,
                                // and an IOException it throws leaves onResponse through its
                                // throws clause without calling requestCallback.
                                if (response.code()!=200){
                                    response.close();
                                    requestCallback.onError("response error: "+response.code());
                                }else {
                                    String responseData= response.body().string();
                                    requestCallback.onSuccess(responseData);
                                }

                            }
                        }
                    };
                    // retryOnConnectionFailure lets OkHttp retry a request after a
                    // connection-level failure before onFailure fires.
                    client = new OkHttpClient.Builder()
                            .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                            .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                            .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                            .connectionPool(new ConnectionPool(maxIdleConnection, keepAliveDuration, TimeUnit.MINUTES))
                            .retryOnConnectionFailure(true)
                            .build();
                }
            }
        }
        return client;
    }

    /**
     * Parameters become a form-encoded body, which is empty when params is null. Calling
     * getInstance here is what guarantees callback exists before doPostAsyn enqueues.
     */
    private static Call basePostCall(String url, Map<String, String> header, Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            Set<String> keySet = params.keySet();
            for (String key : keySet) {
                builder.add(key, params.get(key));
            }
        }
        okhttp3.Request.Builder reBuilder = new okhttp3.Request.Builder();
        reBuilder.url(url);
        if (header != null) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                reBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        reBuilder.post(builder.build());
        Request request = reBuilder.build();
        return getInstance().newCall(request);
    }

    public static void doPostAsyn(String url, Map<String, String> header, Map<String, String> params, HttpRequestCallback cb) {
        Call call = basePostCall(url, header, params);
        // The callback is stored before enqueue, so even a fast response finds its entry in the
        // map.
        requestCallbacks.put(call, cb);
        call.enqueue(callback);
    }

    /**
     * Entries are sorted by String.compareTo (case-sensitive, so "B" precedes "a"), joined as
     * key=value with &, given BaseSign as a suffix, then hashed; for example, {b=2, a=1} hashes
     * "a=1&b=2" followed by BaseSign. Values are not URL-encoded, and an empty map hashes BaseSign
     * alone.
     */
    public static String getRequestSign(HashMap<String, String> paramsHashMap) {
        StringBuilder signStr = new StringBuilder();
        TreeMap<String, String> treeMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });

        for (Map.Entry<String, String> entry : paramsHashMap.entrySet()) {
            treeMap.put(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, String> entry : treeMap.entrySet()) {
            if (signStr.toString().equals("")) {
                signStr.append(entry.getKey()).append("=").append(entry.getValue());
            } else {
                signStr.append("&").append(entry.getKey()).append("=").append(entry.getValue());
            }
        }
        return strToMD5(signStr.append(BaseSign).toString());
    }

    /**
     * Returns 32 lowercase hex digits, or "" if hashing throws. str.getBytes() uses the platform
     * default charset.
     */
    public static String strToMD5(String str) {
        try {
            // 得到一个信息摘要器
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] result = digest.digest(str.getBytes());
            StringBuffer buffer = new StringBuffer("");
            for (int i = 0; i < result.length; i++) {
                // Bytes are signed, so -1 becomes 255 and prints "ff", while 10 is padded to "0a".
                int number = result[i];
                if (number < 0)
                    number += 256;
                if (number < 16)
                    buffer.append("0");
                buffer.append(Integer.toHexString(number));
            }
            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
