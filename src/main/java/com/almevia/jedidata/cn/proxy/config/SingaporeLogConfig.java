/*
 * Describes a second regional log-service target with the same structure as the other LogConfig
 * implementations: fixed names and endpoint, a key pair from the constructor, and a token and
 * project flag set later. Each builder call creates a new producer configuration from the current
 * field values and the caller's topic.
 */
package com.almevia.jedidata.cn.proxy.config;

import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;

public class SingaporeLogConfig implements LogConfig {

    private String endpoint = "https://ap-southeast-1.log.aliyuncs.com";
    private String project = "jedi-logs-sg";
    private String projectNew = "jedi-logs-sg-new";
    private String logStore = "logs-ol";
    private String onlineLogStore = "put_log_test";
    /**
     * When true, getProject, and therefore both builders, use projectNew.
     */
    private boolean isNew = false;

    private String accesskeyID;
    private String accessKeySecret;

    /**
     * Not set by the constructor; it remains null unless setSecurityToken is called before
     * building.
     */
    private String securityToken;

    public SingaporeLogConfig(String accesskeyID, String accessKeySecret) {
        this.accesskeyID = accesskeyID;
        this.accessKeySecret = accessKeySecret;
    }

    @Override
    public String getEndpoint() {
        return endpoint;
    }

    @Override
    public String getAccesskeyID() {
        return accesskeyID;
    }

    @Override
    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    @Override
    public String getProject() {
        return isNew ? projectNew : project;
    }

    @Override
    public String getLogStore() {
        return logStore;
    }


    @Override
    public LogProducerConfig getLogProducerConfig(String topic) throws LogProducerException {
        LogProducerConfig config = new LogProducerConfig(endpoint, getProject(), logStore, accesskeyID, accessKeySecret, securityToken);
        config.setTopic(topic);
        // 0 leaves disk persistence off in the producer, so buffered records are held only in
        // memory.
        config.setPersistent(0);
        return config;
    }

    @Override
    public LogProducerConfig getLogInfoProducerConfig(String topic) throws LogProducerException {
        // Differs from getLogProducerConfig only in writing to onlineLogStore instead of logStore.
        LogProducerConfig config = new LogProducerConfig(endpoint, getProject(), onlineLogStore, accesskeyID, accessKeySecret, securityToken);
        config.setTopic(topic);
        config.setPersistent(0);
        return config;
    }

    @Override
    public void setSecurityToken(String token) {
        this.securityToken = token;
    }

    @Override
    public void setNewProject(boolean isNew) {
        this.isNew = isNew;
    }

}
