/*
 * Stand-in for the old log-service client (com.aliyun.sls.android.sdk), which can't be had:
 * the logs that are posted together under one topic and source.
 */
package com.aliyun.sls.android.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LogGroup {
    private final String topic;
    private final String source;
    private final List<Log> logs = new ArrayList<Log>();

    public LogGroup(String topic, String source) {
        this.topic = topic;
        this.source = source;
    }

    public void PutLog(Log log) {
        logs.add(log);
    }

    /** {"__topic__": ..., "__source__": ..., "__logs__": [{field: value, ...}, ...]} */
    String toJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (Log log : logs) {
            JSONObject fields = new JSONObject();
            for (Map.Entry<String, String> entry : log.contents.entrySet()) {
                fields.put(entry.getKey(), entry.getValue());
            }
            array.put(fields);
        }
        JSONObject group = new JSONObject();
        group.put("__topic__", topic);
        group.put("__source__", source);
        group.put("__logs__", array);
        return group.toString();
    }
}
