/*
 * Sends records to a single client built from the "OnlineLog" producer config, separately from the
 * per-topic clients in LogProxy. init must run before post. Until then the client is null, and
 * post's catch block only logs the resulting exception. Send results and failures are only written
 * to the local error log; nothing is sent on to the HTTP error endpoint.
 */
package com.almevia.jedidata.cn.proxy.client;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.almevia.jedidata.cn.LocalLogUtils;
import com.almevia.jedidata.cn.proxy.config.LogConfig;

import java.util.Map;

public class OnlineLogProxy {

	/**
	 * Shared by all callers and created at most once, so later init calls with a different config
	 * keep the first client.
	 */
	private static LogProducerClient client;
	private static OnlineLogProxy instance = new OnlineLogProxy();

	private OnlineLogProxy() {
	}

	public static void init(LogConfig config) throws LogProducerException {
		// A failure to build the client is passed to the caller, and the client stays null.
		setClient(config);
	}

	public static void post(Map<String, String> param) {
		LocalLogUtils.doLogger(instance, "post: " + JSONObject.toJSONString(param));
		Log log = new Log();
		log.putContents(param);
		LogProducerResult result;
		try {
			// The record holds only the caller's fields; no source or DataParams fields are added,
			// unlike LogPoster.
			result = client.addLog(log, 0);
			if (!result.isLogProducerResultOk()) {
				LocalLogUtils.doLogger(instance, "post: error" + JSONObject.toJSONString(param));
			}
		} catch (Exception e) {
			LocalLogUtils.doLogger(instance, e.getLocalizedMessage());
		}

	}

	private static void setClient(LogConfig logConfig) throws LogProducerException {
		LocalLogUtils.doErrorLogger(instance, "getClient: logConfig -> " + logConfig.getEndpoint());
		if (client == null) {
			LogProducerConfig config = logConfig.getLogInfoProducerConfig("OnlineLog");
			// Callback that logs each send result as the result name, error code, message, record
			// count and byte count.
			client = new LogProducerClient(config, (logProducerResult, errorCode, errorMessage, logCount, sendBytes) -> {
				LogProducerResult result = LogProducerResult.fromInt(logProducerResult);
				String s = String.format("%s %s %s %s %s", result, errorCode, errorMessage, logCount, sendBytes);
				LocalLogUtils.doErrorLogger(instance, s);
			});
		}
	}


}
