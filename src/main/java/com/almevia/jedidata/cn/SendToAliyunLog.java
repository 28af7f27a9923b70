/*
 * Singleton sender that turns topic and map pairs into posts on a shared LogProxy. The first
 * getInstance call with a non-null config creates the proxy and registers a producer client for
 * the quitGame topic; later calls return the same object unchanged. The send methods stamp a ts
 * field in seconds and delegate to the proxy's async or sync post. uploadOaidEvent pairs a stored
 * start time with the current time.
 */
package com.almevia.jedidata.cn;

import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.almevia.jedidata.cn.proxy.client.DataParams;
import com.almevia.jedidata.cn.proxy.client.LogProxy;
import com.almevia.jedidata.cn.proxy.config.LogConfig;

import java.util.HashMap;
import java.util.Map;

public class SendToAliyunLog {
    private static LogConfig LOG_CONFIG;
    private static LogProxy LOG_PROXY;
    private static final SendToAliyunLog INSTANCE = new SendToAliyunLog();

    public static SendToAliyunLog getInstance(LogConfig config, DataParams param) {
        // The outer null check skips locking once the proxy exists; the inner check stops a thread
        // that waited on the lock from building it again.
        if (config != null && LOG_PROXY == null) {
            synchronized (SendToAliyunLog.class) {
                LOG_CONFIG = config;
                if (LOG_PROXY == null) {
                    LOG_PROXY = LogProxy.getInstance(config, param);
                    putClient("quitGame");
                    LocalLogUtils.doWarningLogger(INSTANCE, "init LOG_PROXY inited");
                }
            }
        }
        return INSTANCE;
    }

    private static void putClient(String inithTopic) {
        try {
            // Runs right after LogProxy.getInstance inside getInstance; any exception while
            // building the client is only logged, and the topic then gets no client.
            LogProducerConfig config = LogProxy.getLogConfig().getLogProducerConfig(inithTopic);
            LogProxy.putClient(new LogProducerClient(config, new LogProducerCallback() {
                @Override
                public void onCall(int result, String errorCode, String errorMessage, int logBytes, int compressedBytes) {
                    String log = String.format("%s %s %s %s %s",
                            LogProducerResult.fromInt(result),
                            errorCode, errorMessage, logBytes, compressedBytes);
                    LocalLogUtils.doLogger(INSTANCE, log);
                }
            }), inithTopic);
        } catch (Exception e) {
            LocalLogUtils.doErrorLogger(INSTANCE, "putClient: topic init error --> " + inithTopic);
        }
    }

    public static LogConfig getLogConfig() {
        return LOG_CONFIG;
    }

    protected void sendLogWithTopic(String topic, Map<String, String> data) {
        if (data != null) {
            // Whole seconds, e.g. 12345678 ms gives 12345; written into the caller's map, while a
            // null map is passed on without a stamp.
            String tsV = String.valueOf(System.currentTimeMillis() / 1000);
            data.put("ts", tsV);
        }
        // LOG_PROXY is null until getInstance has run with a non-null config.
        LOG_PROXY.postData(topic, data);
    }

    protected void sendLogWithTopicSycn(String topic, Map<String, String> data) {
        if (data != null) {
            String tsV = String.valueOf(System.currentTimeMillis() / 1000);
            data.put("ts", tsV);
        }
        LOG_PROXY.postDataSync(topic, data);
    }

    private String oaidStart;

    protected void uploadOaidEvent() throws LogProducerException {
        HashMap<String, String> oaidEvent = new HashMap<>();
        // oaidStart is null if setOaidStart was never called; JediDataCenter.init sets it.
        oaidEvent.put("oaidStart", oaidStart);
        oaidEvent.put("oaidFind", String.valueOf(System.currentTimeMillis() / 1000));
        sendLogWithTopic("oaidLog", oaidEvent);
    }

    private SendToAliyunLog() {

    }

    public void setOaidStart(String oaidStart) {
        this.oaidStart = oaidStart;
    }
}
