/*
 * Static HTTP helpers built on HttpURLConnection. sendGet fetches synchronously on the caller's
 * thread, reports through an HttpCallbackListener and also returns the body. The string doPost
 * sends a prepared body from a new thread and calls its listener there. The Activity overload
 * form-encodes a map, posts it through the string doPost, reads a JSON code and moves each outcome
 * onto the UI thread, toasting errors.
 */
package com.almevia;

import android.app.Activity;
import android.widget.Toast;

import com.almevia.platform.IRequestCallback;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {

	/**
	 * Always appends "?" and param to url without encoding param. Body lines are joined with no
	 * separator, and onFinish runs only for status 200. The text read so far is returned in every
	 * case, or "" if nothing was read.
	 */
	public static String sendGet(String url, String param,  HttpCallbackListener listener) {
		String result = "";
		BufferedReader in = null;
		try {
			String urlNameString = url + "?" + param;
			URL realUrl = new URL(urlNameString);
			// 打开和URL之间的连接
			HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
			// 设置通用的请求属性
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection
					.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");

			// A connect or read taking over 8 seconds throws and ends in onError.
			connection.setConnectTimeout(8000);
			connection.setReadTimeout(8000);
			// 建立实际的连接
			connection.connect();

			// 定义 BufferedReader输入流来读取URL的响应
			in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				result += line;
			}

			if(connection.getResponseCode()==200){
				listener.onFinish(result);
			}
		} catch (Exception e) {
			// getMessage can be null, so onError may receive null.
			listener.onError(e.getMessage());
			e.printStackTrace();
		} finally {// 使用finally块来关闭输入流
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * For reports that want no answer: a failure is only printed.
	 */
	public static String sendGet(String url, String param) {
		return sendGet(url, param, new HttpCallbackListener() {
			@Override
			public void onFinish(String response) {
			}

			@Override
			public void onError(String error) {
			}
		});
	}
	

	/**
	 * Each call starts its own thread, and the listener runs on it. The body is written as given,
	 * so qs must already be encoded; any status other than 200 calls neither listener method.
	 */
	public static void doPost(final String URL_Verify, final String qs, final HttpCallbackListener listener) {
		new Thread(new Runnable() {
            @Override
            public void run() {

            	HttpURLConnection connection;

                try {
                    URL url = new URL(URL_Verify);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST"); // 设置请求方式
                    connection.setDoOutput(true);

                    connection.setConnectTimeout(12000);
                    connection.setReadTimeout(12000);

					PrintWriter out = new PrintWriter(connection.getOutputStream());
					out.print(qs);
					out.flush();
					out.close();

                    if (connection.getResponseCode() == 200) {
                    	String str = changeInputStream(connection.getInputStream(), "UTF-8");
                    	listener.onFinish(str);
                    }
                    connection.disconnect();

                } catch (Exception e) {
                    e.printStackTrace();
                    // String.valueOf turns a null message into "null".
                    listener.onError(String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }
	
	/**
	 * Posts params form-encoded. The answer is JSON: code 1 hands the whole object to onSuccess;
	 * otherwise its msg, or the failure, is shown as a toast and passed to onError. Callbacks run
	 * on the activity's UI thread.
	 */
	public static void doPost(final Activity activity, String url, Map<String, String> params, final IRequestCallback callback) {
		// Builds key=value pairs joined by &, each side URL-encoded as UTF-8 in the map's
		// iteration order; {"a": "x y"} becomes "a=x+y".
		StringBuilder qs = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				qs.append(qs.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		doPost(url, qs.toString(), new HttpCallbackListener() {
			@Override
			public void onFinish(final String response) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String msg;
						try {
							JSONObject jo = new JSONObject(response);
							// A missing code reads as 0 and a missing msg as "", so both are
							// handled as failures.
							if (jo.optInt("code") == 1) {
								callback.onSuccess(jo);
								return;
							}
							msg = jo.optString("msg");
						} catch (JSONException e) {
							msg = e.getMessage();
						}
						showError(activity, msg, callback);
					}
				});
			}

			@Override
			public void onError(final String error) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showError(activity, error, callback);
					}
				});
			}
		});
	}

	/**
	 * Must run on the UI thread because it shows a toast, which is why both callers above go
	 * through runOnUiThread.
	 */
	private static void showError(Activity activity, String msg, IRequestCallback callback) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		callback.onError(msg);
	}

	/**
	 * Collects all bytes in 1024-byte chunks before decoding, so a multi-byte character split
	 * across chunks still decodes correctly; the stream is closed after reading.
	 */
	private static String changeInputStream(InputStream inputStream,  
            String encode) throws IOException {  
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();  
        String result = "";  
        byte[] data = new byte[1024];  
        int len = 0;  
        while ((len = inputStream.read(data)) != -1) {  
        	outputStream.write(data, 0, len);  
        }  
        result = new String(outputStream.toByteArray(), encode);  
        
        inputStream.close();
        
        return result;  
	}  

}
