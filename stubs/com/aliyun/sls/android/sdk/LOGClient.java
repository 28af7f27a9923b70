/*
 * Stand-in for the old log-service client (com.aliyun.sls.android.sdk), which can't be had:
 * posts each log group as JSON over HTTP to http://<project>.<endpoint>/logstores/<logStore>/track.
 * The access keys are kept for the caller's sake; this way of posting does not sign requests.
 */
package com.aliyun.sls.android.sdk;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LOGClient {
    private final String endpoint;
    private final String project;

    public LOGClient(String endpoint, String accessKeyID, String accessKeySecret, String project) {
        this.endpoint = endpoint;
        this.project = project;
    }

    public void PostLog(LogGroup logGroup, String logStore) throws LogException {
        try {
            byte[] body = logGroup.toJson().getBytes("UTF-8");
            URL url = new URL("http://" + project + "." + endpoint + "/logstores/" + logStore + "/track");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("x-log-apiversion", "0.6.0");
            connection.setRequestProperty("x-log-bodyrawsize", String.valueOf(body.length));
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code != 200) {
                throw new LogException("log service answered " + code, null);
            }
        } catch (LogException e) {
            throw e;
        } catch (Exception e) {
            throw new LogException(String.valueOf(e.getMessage()), e);
        }
    }
}
