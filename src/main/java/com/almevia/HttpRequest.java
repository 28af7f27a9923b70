package com.almevia;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {

	/**
	 * Blocks the calling thread. param is appended after "?" as-is. onFinish fires only on status
	 * 200. A failing status usually makes getInputStream throw, which reaches onError. listener
	 * must be non-null.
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

			// 8 s each for connect and read.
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
	 * Runs on a new background thread, and callbacks arrive on that thread. qs is written as the
	 * raw body. A non-200 status calls neither callback.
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

                    if (connection.getResponseCode() == 200) {
                    	String str = changeInputStream(connection.getInputStream(), "UTF-8");
                    	listener.onFinish(str);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(String.format("%s", e.getMessage()));
                }
            }
        }).start();
    }
	
	/**
	 * Collects all bytes before decoding, so multibyte characters split across 1024-byte reads
	 * decode correctly. Closes the stream.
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
