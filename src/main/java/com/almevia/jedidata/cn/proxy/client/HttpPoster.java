/*
 * Runs each HTTP request on a new background thread, so callers never block on the network.
 * sendPost writes a raw body through a URLConnection and reads the reply, but only prints
 * failures. sendGet reads the body of a 200 response, parses it with fastjson and passes it to the
 * callback's onSuccess. Any failure in sendGet, such as a non-200 status, an I/O error or a parse
 * error, passes the fixed ERROR object through that same onSuccess method. The ERROR constant is
 * the only state shared by the two methods.
 */
package com.almevia.jedidata.cn.proxy.client;

import com.alibaba.fastjson.JSON;
import com.almevia.jedidata.cn.LocalLogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpPoster {

	/**
	 * Fallback reply for sendGet; its code of -1 is how callers can tell a failed request apart
	 * from a parsed one.
	 */
	private static String ERROR = "{\"code\":-1, \"data\":\"0.0.0.0\"}";

	public static void sendPost(final String url, final String jsonString) {
		// Each call starts its own unpooled thread, so many calls in a row start many threads.
		new Thread(() -> {
			PrintWriter out = null;
			BufferedReader in = null;
			String result = "";
			try {
				URL realUrl = new URL(url);
				// 打开和URL之间的连接
				URLConnection conn = realUrl.openConnection();
				// 设置通用的请求属性
				conn.setRequestProperty("accept", "*/*");
				// Only a connect timeout is set here, so a server that accepts the connection and
				// then stalls keeps this thread waiting on the read.
				conn.setRequestProperty("connection", "Keep-Alive");
				conn.setRequestProperty("user-agent",
						"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
				// 连接超时配置
				conn.setConnectTimeout(5000);
				// 发送POST请求必须设置如下两行
				conn.setDoOutput(true);
				// The body is written through a PrintWriter with the platform default charset and
				// no explicit Content-Type header.
				conn.setDoInput(true);
				// 获取URLConnection对象对应的输出流
				out = new PrintWriter(conn.getOutputStream());
				// 发送请求参数
				out.print(jsonString);
				// flush输出流的缓冲
				out.flush();
				// 定义BufferedReader输入流来读取URL的响应
				in = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				String line;
				// readLine drops line terminators, so a multi-line reply is joined into one string
				// without breaks.
				while ((line = in.readLine()) != null) {
					result += line;
				}
			} catch (Exception e) {
				// Failures are only printed to stdout and the stack trace; the caller is never
				// told.
				System.out.println("发送 POST 请求出现异常！" + e);
				e.printStackTrace();
			}
			//使用finally块来关闭输出流、输入流
			finally {
				// The streams are closed here, but the connection itself is not explicitly
				// disconnected.
				try {
					if (out != null) {
						out.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}).start();
	}

	public static void sendGet(String url, HttpCallback callback) {
		new Thread(() -> {
			String line;
			StringBuilder result = new StringBuilder();
			try {
				URL realUrl = new URL(url);
				HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
				connection.setRequestMethod("GET");
				//设置连接和读取的超时时间，单位毫秒
				connection.setConnectTimeout(8000);
				// The connect timeout limits opening the socket; the read timeout limits each
				// blocking read of the body.
				connection.setReadTimeout(10000);
				// Any status other than 200 skips reading and ends in the ERROR branch below.
				if (connection.getResponseCode() == 200) {
					// try-with-resources closes the stream, and the finally block disconnects even
					// when a read fails partway.
					try (InputStream is = connection.getInputStream()) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(is));
						while ((line = reader.readLine()) != null) {
							result.append(line);
						}
					} finally {
						connection.disconnect();
					}
					LocalLogUtils.doLogger("request result " + result.toString());
				} else {
					connection.disconnect();
					throw new IOException("response not 200");
				}
				// If onSuccess itself throws, the catch below also catches that exception and
				// calls onSuccess a second time with ERROR.
				callback.onSuccess(JSON.parseObject(result.toString()));
			} catch (Exception ignored) {
				callback.onSuccess(JSON.parseObject(ERROR));
			}
		}).start();
	}

}
