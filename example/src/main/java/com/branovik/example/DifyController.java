package com.branovik.example;

import com.branovik.dify.dto.ChatCompletionResponse;
import com.branovik.dify.feignclient.ChatMessagesClient;
import com.branovik.dify.utils.DifyApiUtil;

import java.io.IOException;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 通过HTTP调用 starter 的聊天、文件上传和语音转文字。
 */
@RestController
public class DifyController {

    @Resource
    private ChatMessagesClient chatMessagesClient;

    @PostMapping("/chat")
    public String chat(@RequestParam String question) {
        return DifyApiUtil.sendChatMessageAndGetAnswer(question);
    }

    @PostMapping("/upload")
    public ChatCompletionResponse upload(@RequestParam MultipartFile file, @RequestParam String user) {
        return chatMessagesClient.fileUpload(file, user);
    }

    @PostMapping("/audio")
    public String audio(@RequestParam MultipartFile file, @RequestParam String user) throws IOException {
        return DifyApiUtil.convertAudioToText(file, user);
    }
}
