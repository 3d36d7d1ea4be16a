/*
 * Binds the Dify settings as configuration properties and enables the Feign client for chat
 * messages when Spring Boot applies this auto-configuration.
 */
package com.branovik.dify.autoconfigure;

import com.branovik.dify.feignclient.ChatMessagesClient;
import com.branovik.dify.properties.DifyProperty;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.openfeign.EnableFeignClients;

@EnableConfigurationProperties({DifyProperty.class})
@EnableFeignClients(clients = {ChatMessagesClient.class})
@AutoConfiguration
public class DifyAutoConfiguration {
    // Prints one line to standard output each time Spring creates this configuration.
    public DifyAutoConfiguration() {
        System.out.println("DifyAutoConfiguration is loaded");
    }
}
