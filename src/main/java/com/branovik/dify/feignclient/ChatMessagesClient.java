/*
 * Declares the Dify HTTP calls made through Feign: a chat message post and a multipart file
 * upload, both decoded into ChatCompletionResponse. The client name comes from dify.client-name
 * and the base URL from dify.client-url, with defaults of ht-dify and an empty string.
 */
package com.branovik.dify.feignclient;

import com.branovik.dify.config.DifyFeignConfig;
import com.branovik.dify.dto.ChatCompletionResponse;
import com.branovik.dify.dto.ChatMessageRequest;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.multipart.MultipartFile;

@FeignClient(name = "${dify.client-name:ht-dify}",  url = "${dify.client-url:}", configuration = DifyFeignConfig.class)
public interface ChatMessagesClient {
    @RequestMapping(value = "/v1/chat-messages", method = RequestMethod.POST)
    ChatCompletionResponse sendChatMessage(ChatMessageRequest chatMessageRequest);

    /**
     * The body is multipart form data, sending the file and the user string as separate named
     * parts.
     */
    @RequestMapping(value = "/v1/files/upload", method = RequestMethod.POST ,  consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    ChatCompletionResponse fileUpload(@RequestPart("file") MultipartFile file, @RequestPart("user") String user);

}
