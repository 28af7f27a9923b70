/*
 * Contract for a regional log-service setting: credentials, project and store names, and two
 * builders that produce configurations tagged with a given topic.
 */
package com.almevia.jedidata.cn.proxy.config;

import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;

public interface LogConfig {
    String getEndpoint();
    String getAccesskeyID();
    String getAccessKeySecret();
    String getProject();
    String getLogStore();
    LogProducerConfig getLogProducerConfig(String topic) throws LogProducerException;
    LogProducerConfig getLogInfoProducerConfig(String topic) throws LogProducerException;

    void setSecurityToken(String token);

    /**
     * Switches getProject to the alternate project name.
     */
    void setNewProject(boolean bool);
}
