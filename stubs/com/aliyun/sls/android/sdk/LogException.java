/*
 * Stand-in for the old log-service client (com.aliyun.sls.android.sdk), which can't be had:
 * a post that the log service did not take.
 */
package com.aliyun.sls.android.sdk;

public class LogException extends Exception {
    public LogException(String message, Throwable cause) {
        super(message, cause);
    }
}
