/*
 * Supplies the settings for one regional log-service project and builds producer configurations
 * from them. The key pair is fixed by the constructor, while setSecurityToken and setNewProject
 * change fields that getProject and both builders read on each call, so those setters must run
 * before a configuration is built.
 */
package com.almevia.jedidata.cn.proxy.config;

import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;

public class CNLogConfig implements LogConfig {

    private String endpoint = "https://cn-hangzhou.log.aliyuncs.com";
    private String project = "jedi-logs";
    private String projectNew = "jedi-logs-new";
    private String logStore = "logs-ol";
    private String onlineLogStore = "put-log-test";
    /**
     * Selects projectNew over project in getProject; it starts false, so the older project is used
     * until setNewProject(true) is called.
     */
    private boolean isNew = false;

    private String accesskeyID;
    private String accessKeySecret;

    /**
     * Null until setSecurityToken runs; until then the builders pass null as the token.
     */
    private String securityToken;


    public CNLogConfig(String accesskeyID, String accessKeySecret) {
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
        // Fields are read at this moment, so later setter calls do not change a configuration
        // already returned; records from this one go to logStore.
        LogProducerConfig config = new LogProducerConfig(endpoint, getProject(), logStore, accesskeyID, accessKeySecret, securityToken);
        config.setTopic(topic);
        config.setPersistent(0);
        return config;
    }

    @Override
    public LogProducerConfig getLogInfoProducerConfig(String topic) throws LogProducerException {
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
