/*
 * Provides the log-service settings for another region and builds producer configurations from
 * them, one new instance per call. The endpoint, names and keys are protected so a subclass can
 * replace them, and both builders read those fields, so a subclass change takes effect on the next
 * build.
 */
package com.almevia.jedidata.cn.proxy.config;

import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;

public class WestAmericaLogConfig implements LogConfig {

    protected String endpoint = "https://us-west-1.log.aliyuncs.com";
    protected String project = "jedi-logs-os";
    protected String projectNew = "jedi-logs-os-new";
    protected String logStore = "logs-ol";
    protected String onlineLogStore = "put-log-test";
    /**
     * Private, unlike the name fields, so a subclass changes it only through setNewProject.
     */
    private boolean isNew = false;

    protected String accesskeyID;
    protected String accessKeySecret;


    /**
     * Also private; subclasses set it through setSecurityToken, and it stays null otherwise.
     */
    private String securityToken;

    public WestAmericaLogConfig(String accesskeyID, String accessKeySecret) {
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
        // getProject is called rather than reading project directly, so the isNew switch is
        // honoured; records go to logStore.
        LogProducerConfig config = new LogProducerConfig(endpoint, getProject(), logStore, accesskeyID, accessKeySecret, securityToken);
        config.setTopic(topic);
        config.setPersistent(0);
        return config;
    }

    @Override
    public LogProducerConfig getLogInfoProducerConfig(String topic) throws LogProducerException {
        // Same settings as above but aimed at onlineLogStore.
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
