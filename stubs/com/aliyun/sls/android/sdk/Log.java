/*
 * Stand-in for the old log-service client (com.aliyun.sls.android.sdk), which can't be had:
 * one log, its fields in the order they were put.
 */
package com.aliyun.sls.android.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class Log {
    final Map<String, String> contents = new LinkedHashMap<String, String>();

    public void PutContent(String key, String value) {
        contents.put(key, value);
    }
}
