/*
 * Lazily created singleton that adds the event name and shared base parameters to a caller's event
 * map before posting it through OnlineLogProxy. init must succeed first, because logEvent only
 * posts after that. syncReportData fills the base parameters from a DataParams.
 */
package com.almevia.jedidata.cn;

import com.aliyun.sls.android.producer.LogProducerException;
import com.almevia.jedidata.cn.proxy.client.DataParams;
import com.almevia.jedidata.cn.proxy.client.OnlineLogProxy;
import com.almevia.jedidata.cn.proxy.config.LogConfig;

import java.util.HashMap;
import java.util.Map;

public class JediLogCenter {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object.
     */
    private static volatile JediLogCenter instance;
    private LogConfig logConfig;
    private HashMap<String, String> baseParams = new HashMap<>();
    private boolean isInit = false;

    private JediLogCenter() {
    }

    public static JediLogCenter getInstance() {
        if (instance == null) {
            synchronized (JediLogCenter.class) {
                if (instance == null) {
                    instance = new JediLogCenter();
                }
            }
        }
        return instance;
    }

    public void init(LogConfig logConfig) {
        this.logConfig = logConfig;
        try {
            OnlineLogProxy.init(logConfig);
            // Set only after OnlineLogProxy.init succeeds; a LogProducerException is logged and
            // rethrown unchecked, leaving isInit false.
            isInit = true;
        } catch (LogProducerException e) {
            LocalLogUtils.doLogger(instance, "init error: " + e.getLocalizedMessage());
            throw new RuntimeException(e);
        }
    }

    public void logEvent(String eventName, Map<String, String> logData) {
        if (isInit) {
            // Writes into the caller's map, and base params overwrite any caller keys with the
            // same names.
            logData.put("dev_event", eventName);
            for (Map.Entry<String, String> param : baseParams.entrySet()) {
                logData.put(param.getKey(), param.getValue());
            }
            LocalLogUtils.doLogger(instance, "getClient: logConfig -> " + ((logConfig == null) ? "null" : logConfig.getEndpoint()));
            OnlineLogProxy.post(logData);
        } else {
            LocalLogUtils.doLogger(instance, "not init!!!");
        }
    }

    public void syncReportData (DataParams ms) {
        ms.getLog(baseParams);
    }
}
