/*
 * Points the log producer at a test project and store, following the same pattern as the regional
 * LogConfig implementations. It has no separate online store: both builders target logStore and
 * differ in nothing but their method names, each reading the current project flag and token when
 * called.
 */
package com.almevia.jedidata.cn.proxy.config;

import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;

public class TestLogConfig implements LogConfig {

    private String endpoint = "https://cn-shanghai.log.aliyuncs.com";
    private String project = "datacenter-log-test";
    private String projectNew = "datacenter-log-test-new";
    private String logStore = "log-ol";
    /**
     * Read by getProject; flipping it with setNewProject selects projectNew for configurations
     * built afterwards.
     */
    private boolean isNew = false;

    private String accesskeyID;
    private String accessKeySecret;

     /**
      * Null until setSecurityToken; each builder forwards whatever value it holds at that moment.
      */
     private String securityToken;


    public TestLogConfig(String accesskeyID, String accessKeySecret) {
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
        // A new LogProducerConfig is created per call, so each caller gets its own instance
        // carrying the topic it passed.
        LogProducerConfig config = new LogProducerConfig(endpoint, getProject(), logStore, accesskeyID, accessKeySecret, securityToken);
        config.setTopic(topic);
        config.setPersistent(0);
        return config;
    }

    @Override
    public LogProducerConfig getLogInfoProducerConfig(String topic) throws LogProducerException {
        LogProducerConfig config = new LogProducerConfig(endpoint, getProject(), logStore, accesskeyID, accessKeySecret, securityToken);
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
