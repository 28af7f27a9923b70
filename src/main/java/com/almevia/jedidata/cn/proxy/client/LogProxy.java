/*
 * Process-wide entry point that holds the active config, the whitelist flag and a per-topic client
 * cache, all in static fields. getInstance initializes state only on its first call; config and
 * data params passed to later calls are ignored. postData queues each post on one worker thread,
 * so posts run one at a time in submission order. postDataSync runs the post on the caller's
 * thread instead.
 */
package com.almevia.jedidata.cn.proxy.client;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.almevia.jedidata.cn.LocalLogUtils;
import com.almevia.jedidata.cn.proxy.config.LogConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogProxy {
	/**
	 * volatile because getInstance uses it as the double-checked marker for completed
	 * initialization.
	 */
	private static volatile LogPoster LOG_POSTER;
	private final ExecutorService executorService;
	private static LogConfig LOG_CONFIG;
	private static final LogProxy LOG_PROXY = new LogProxy();
	/**
	 * Wrapped so that LogPoster and clearClients can touch it from different threads without
	 * corrupting the map.
	 */
	private static Map<String, LogProducerClient> CLIENTS = Collections.synchronizedMap(new HashMap<>());
	private static Boolean IN_WHITE_LIST = false;

	private LogProxy() {
		this.executorService = Executors.newSingleThreadExecutor();
	}

	/**
	 * Share.setDataParams and the config must be set before LOG_POSTER is assigned, because a
	 * non-null LOG_POSTER is what lets later callers skip the lock.
	 */
	public static LogProxy getInstance(final LogConfig logConfig, final DataParams dataParams) {
		if (LOG_POSTER == null) {
			synchronized (LogProxy.class) {
				if (LOG_POSTER == null) {
					Share.setDataParams(dataParams);
					LOG_CONFIG = logConfig;
					LOG_POSTER = new LogPoster();
				}
			}
		}
		return LOG_PROXY;
	}

	public static void clearClients() {
		CLIENTS.clear();
	}

	public static LogProducerClient getClient(String topic) {
		return CLIENTS.get(topic);
	}

	public static void putClient(LogProducerClient client, String topic) {
		CLIENTS.put(topic, client);
	}

	public static LogConfig getLogConfig() {
		return LOG_CONFIG;
	}

	public static void setLogConfig(LogConfig logConfig) {
		LocalLogUtils.doLogger(LOG_PROXY, "setLogConfig: white list");
		LOG_CONFIG = logConfig;
	}

	public static boolean isInWhiteList() {
		return IN_WHITE_LIST;
	}

	/**
	 * Only a data.is_in_whitelist value of exactly 1 sets the flag. A missing data object, a
	 * missing key or a non-numeric value falls to 0 and clears it.
	 */
	public static void setInWhiteList(JSONObject json) {
		LocalLogUtils.doLogger(LOG_PROXY, "white list result: " + json.toJSONString());
		int whiteListFlag;
		try {
			JSONObject data = json.getJSONObject("data");
			whiteListFlag = data.getInteger("is_in_whitelist");
		} catch (Exception ignored) {
			whiteListFlag = 0;
		}
		if (whiteListFlag == 1) {
			IN_WHITE_LIST = true;
		} else {
			IN_WHITE_LIST = false;
		}
	}

	public void postData(final String topic, final Map<String, String> param) {
		Runnable runnable = () -> {
			LocalLogUtils.doLogger(LOG_PROXY, "enter execute");
			LOG_POSTER.post(topic, param);
		};

		// With a single worker, the first post's latch wait of up to 4 seconds also delays every
		// post queued behind it.
		executorService.execute(runnable);
	}

	public void postDataSync(String topic, Map<String, String> data) {
		LOG_POSTER.post(topic, data);
	}
}
