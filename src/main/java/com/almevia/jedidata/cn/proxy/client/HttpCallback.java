package com.almevia.jedidata.cn.proxy.client;

import com.alibaba.fastjson.JSONObject;

/**
 * Receives HttpPoster.sendGet's answer, parsed; a failure arrives as the error object (code -1).
 */
public interface HttpCallback {
	void onSuccess(JSONObject result);
}
