package com.branovik.dify.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Dify的配置属性，绑定 dify.* 设置。
 */
@ConfigurationProperties(prefix = "dify")
public class DifyProperty {
    /** API密钥，以Bearer头发送 (dify.api-key) */
    private String apiKey;
    /** Dify服务的地址 (dify.client-url) */
    private String clientUrl;

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getClientUrl() {
        return clientUrl;
    }

    public void setClientUrl(String clientUrl) {
        this.clientUrl = clientUrl;
    }
}
