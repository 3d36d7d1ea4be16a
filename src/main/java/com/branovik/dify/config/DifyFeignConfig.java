/*
 * Supplies the Feign settings for the Dify client: full request and response logging, Spring MVC
 * annotation parsing, connect and read timeouts, and an interceptor. The interceptor adds a bearer
 * token from the bound properties and sets the body type to JSON when none is given.
 * ChatMessagesClient names this class as its configuration, so these beans shape that client's
 * requests.
 */
package com.branovik.dify.config;

import com.branovik.dify.properties.DifyProperty;

import feign.Logger;
import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.cloud.openfeign.clientconfig.FeignClientConfigurer;
import org.springframework.cloud.openfeign.support.SpringMvcContract;
import org.springframework.context.annotation.Bean;

public class DifyFeignConfig implements FeignClientConfigurer {

    /**
     * Injected Dify properties, read on every request, so the key is looked up each time rather
     * than captured once.
     */
    @Resource
    private DifyProperty difyProperty;


    @Bean
    public Logger.Level feignLoggerLevel() {
        return Logger.Level.FULL;
    }


    @Bean
    @ConditionalOnMissingBean
    public feign.Contract feignContract() {
        return new SpringMvcContract();
    }
    @Bean
    public feign.Request.Options options() {
        // Connect timeout is 10000 ms and read timeout is 15000 ms, so a blocking chat reply
        // slower than 15 seconds fails on the read.
        return new feign.Request.Options(10000, 15000);
    }



    @Bean
    public RequestInterceptor requestInterceptor() {
        return new RequestInterceptor() {
            @Override
            public void apply(RequestTemplate requestTemplate) {
                // This is added before the Content-Type check, so every request carries the API
                // key header.
                requestTemplate.header("Authorization", "Bearer " + difyProperty.getApiKey());
                // 判断是否已经有Content-Type头
                boolean missingContentType = true;
                Map<String, Collection<String>> headers = requestTemplate.headers();
                if (headers != null) {
                    for (String key : headers.keySet()) {
                        // An exact, case-sensitive match clears the flag, so JSON is not forced
                        // over a type already set.
                        if (key.equals("Content-Type")) {
                            missingContentType = false;
                            break;
                        }
                    }
                }

                // 如果没有Content-Type头，添加默认头部
                if (missingContentType) {
                    requestTemplate.header("Content-Type", "application/json");
                }
            }
        };
    }
}
