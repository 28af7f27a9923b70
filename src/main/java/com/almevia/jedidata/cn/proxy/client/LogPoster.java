/*
 * Sends one log record per call to a per-topic client, after a one-time wait for startup signals.
 * post first waits up to 4 seconds on the latch in Share and then discards it, so only the
 * earliest posts can be delayed. It then builds the record from the shared DataParams. While
 * whitelisted, it switches the global config to a TestLogConfig and empties the client cache, so
 * clients are rebuilt from the new config. Clients are created lazily and cached in LogProxy. A
 * failure to create a client or to add a record is reported through HttpPoster.sendPost.
 */
package com.almevia.jedidata.cn.proxy.client;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerCallback;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.almevia.jedidata.cn.LocalLogUtils;
import com.almevia.jedidata.cn.proxy.config.TestLogConfig;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LogPoster {
	/**
	 * Kept as a logging tag because inside the anonymous callback in getClient, this would refer
	 * to the callback rather than the poster.
	 */
	private LogPoster instance = this;

	public void post(String topic, Map<String, String> param) {
		// Blocks until countDownLatch has been called four times or 4 seconds pass. abortLATCH
		// then sets the latch to null, so later awaits fail on the null latch and return at once.
		Share.await(4, TimeUnit.SECONDS);
		Share.abortLATCH();

		Map<String, String> data = Share.getDataParams().getLog(param);
		String source = Share.getDataParams().getIp();
		// The instanceof check makes the swap happen only once; the access key pair is carried
		// over to the new config.
		if (LogProxy.isInWhiteList() && !(LogProxy.getLogConfig() instanceof TestLogConfig)) {
			LogProxy.setLogConfig(
					new TestLogConfig(LogProxy.getLogConfig().getAccesskeyID(), LogProxy.getLogConfig().getAccessKeySecret())
			);
			// Cached clients were built from the old config, so they are dropped and getClient
			// rebuilds them on demand.
			LogProxy.clearClients();
		}

		LogProducerClient client = null;
		try {
			client = getClient(topic);
		} catch (LogProducerException le) {
			// Without a client the record cannot be queued, so only the error report is sent.
			sendErrorMsg(topic, source, data, "client init faild", "500");
			return;
		}
		LocalLogUtils.doLogger(instance, "post: " + JSONObject.toJSONString(data));

		Log log = new Log();
		log.putContents(data);
		log.putContent("__source__", source);

		LogProducerResult result;
		try {
			result = client.addLog(log, 0);
			if (!result.isLogProducerResultOk()) {
				LocalLogUtils.doLogger(instance, "post: error" + JSONObject.toJSONString(data));
				// A rejected add is reported with the fixed text "not 200" and code "500",
				// whatever the actual result value was.
				sendErrorMsg(topic, source, data, "not 200", "500");
			}
		} catch (Exception e) {
			LocalLogUtils.doLogger(instance, e.getLocalizedMessage());
			sendErrorMsg(topic, source, data, e.getLocalizedMessage(), "500");
		}
	}

	private void sendErrorMsg(String topic, String source, Map<String, String> data, String response, String responseCode) {
		// 将发送失败的日志上报到错误收集接口
		JSONObject json = new JSONObject();
		// This changes the caller's map: the topic and source keys stay in data after the report
		// is sent.
		data.put("topic", topic);
		data.put("source", source);
		json.put("log", data);
		json.put("response", response);
		json.put("responseCode", responseCode);
		// The values go into a form-style body through String.format as they are, without URL
		// encoding, and the send runs on HttpPoster's own thread.
		HttpPoster.sendPost("http://datahub.example/datahub/errorCatcher.php",
				String.format("log=%s&response=%s&responseCode=%s",
						json.toJSONString(),
						response,
						responseCode)
		);
	}

	/**
	 * synchronized on this poster, which LogProxy creates only once, so the check and insert on
	 * the cache cannot create two clients for one topic.
	 */
	private synchronized LogProducerClient getClient(String topic) throws LogProducerException {
		LocalLogUtils.doLogger(instance, "getClient: logConfig -> " + LogProxy.getLogConfig().getEndpoint());
		if (LogProxy.getClient(topic) == null) {
			LogProducerConfig config = LogProxy.getLogConfig().getLogProducerConfig(topic);
			LogProducerClient client = new LogProducerClient(config, new LogProducerCallback() {
				/**
				 * 记录发送结果。
				 */
				@Override
				public void onCall(int logProducerResult, String errorCode, String errorMessage, int logCount, int sendBytes) {
					LogProducerResult result = LogProducerResult.fromInt(logProducerResult);
					String s = String.format("%s %s %s %s %s", result, errorCode, errorMessage, logCount, sendBytes);
					LocalLogUtils.doLogger(instance, s);
				}
			});

			LogProxy.putClient(client, topic);
		}
		// Reading back from the cache returns whatever is stored for the topic, whether it was
		// just created or created earlier.
		return LogProxy.getClient(topic);
	}
}
