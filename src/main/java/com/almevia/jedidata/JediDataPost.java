/*
 * Builds one log record from the app and device fields held in JediDataParams plus pairs supplied
 * by the caller. It wraps the record in a log group tagged with a topic and JediData.ip, then
 * posts it to logStore on a new background thread through the aliyun LOGClient. The static
 * deviceADID, deviceIMEI and ismoniqi fields are overwritten on each call, so every caller and
 * thread shares them. getStackMsg is a separate helper that turns a stack trace into text.
 */
package com.almevia.jedidata;

import com.aliyun.sls.android.sdk.LOGClient;
import com.aliyun.sls.android.sdk.Log;
import com.aliyun.sls.android.sdk.LogException;
import com.aliyun.sls.android.sdk.LogGroup;

import java.util.HashMap;
import java.util.Map;

public class JediDataPost {
    public static String ismoniqi = "";
    public static String project = "jedi-logs";
    public static String logStore = "logs-ol";
    public static String project_hw = "jedi-logs-os";
    public static String endpoint = "cn-hangzhou.log.aliyuncs.com";
    public static String endpoint_hw = "us-west-1.log.aliyuncs.com";
    public static String accesskeyID = "YOUR_ACCESS_KEY_ID";
    public static String accessKeySecret = "YOUR_ACCESS_KEY_SECRET";
    public static String deviceADID;
    public static String deviceIMEI;

    public static final int HANDLER_MESSAGE_UPLOAD_FAILED = 9;

    public static final int HANDLER_MESSAGE_UPLOAD_SUCCESS = 10;


    /**
     * All fields are read on the caller's thread and only the upload runs in the background, so
     * the caller never waits and gets no success or failure result.
     */
    public static void postLogWithTopic(String topic, HashMap<String, String> infos) {
        deviceADID = JediDataParams.deviceId;
        deviceIMEI = JediDataParams.imei;
        final LOGClient myClient = new LOGClient(JediDataParams.endpoint, accesskeyID, accessKeySecret, JediDataParams.project);// 写操作
        final LogGroup logGroup = new LogGroup(topic, JediData.ip);
        Log log = new Log();
        if (JediDataParams.Issimulator) {
            ismoniqi = "模拟器";
        } else {
            ismoniqi = "真机";
        }
        // If anything here throws, for example a null appId, the exception is printed and the
        // group is posted anyway, possibly without this log.
        try {
            if (JediDataParams.appId.equals("TW-p24") || JediDataParams.appId.equals("HW-p21")||JediDataParams.appId.equals("HW-dm")
            ||JediDataParams.appId.equals("HW-zstf")) {
                // For these four appIds both device fields come from getDeviceADID rather than
                // from deviceId and imei.
                deviceADID = JediDataParams.getDeviceADID();
                deviceIMEI = JediDataParams.getDeviceADID();
            }
            log.PutContent("appId", JediDataParams.appId);
            if (JediDataParams.appId.equals("CN-p20n")) {
                log.PutContent("planId", JediData.getPlanId());
                log.PutContent("adChannel", JediData.getAdChannel());
            }
            log.PutContent("channelId", JediDataParams.channelId);
            log.PutContent("deviceId", deviceADID);
            log.PutContent("adid", JediDataParams.getDeviceADID());
            log.PutContent("pushId", JediDataParams.getPushId());
            log.PutContent("deviceName", JediDataParams.deviceName);
            log.PutContent("imei", deviceIMEI);
            log.PutContent("os", JediDataParams.os);
            log.PutContent("packageName", JediDataParams.packageName);
            // The timestamp is in whole seconds, so 12345678 ms becomes "12345".
            log.PutContent("ts", String.valueOf((System.currentTimeMillis() / 1000)));
            log.PutContent("deviceType", ismoniqi);
            log.PutContent("deviceInfo", JediDataParams.deviceInfo);
            // Caller pairs are added after the built-in fields, and a null map adds nothing.
            if (infos != null) {
                for (Map.Entry<String, String> entry : infos.entrySet()) {
                    log.PutContent(entry.getKey(), entry.getValue());
                }
            }
            logGroup.PutLog(log);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each call starts a new thread, and a LogException from the post is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    myClient.PostLog(logGroup, logStore);

                } catch (LogException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Appends each frame's toString plus a newline. The exception message is left out, and an
     * empty trace gives "".
     */
    public static String getStackMsg(Exception e) {
        StringBuffer sb = new StringBuffer();
        StackTraceElement[] stackArray = e.getStackTrace();
        for (int i = 0; i < stackArray.length; i++) {
            StackTraceElement element = stackArray[i];
            sb.append(element.toString() + "\n");
        }
        return sb.toString();

    }
}
