/*
 * Static helpers that reach Dify without injection, looking up the Feign client or the properties
 * bean from the Spring context on each call. A text question goes through ChatMessagesClient in
 * blocking mode, and only the answer is returned. An uploaded audio file is copied to a temporary
 * file and posted as multipart form data to the transcription endpoint with the bearer key. The
 * text field of the JSON reply is returned and the temporary file is then removed. Failures are
 * printed and turned into a fallback value, except an IOException while copying the upload, which
 * propagates.
 */
package com.branovik.dify.utils;

import cn.hutool.extra.spring.SpringUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.branovik.dify.dto.ChatCompletionResponse;
import com.branovik.dify.dto.ChatMessageRequest;
import com.branovik.dify.feignclient.ChatMessagesClient;
import com.branovik.dify.properties.DifyProperty;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.springframework.web.multipart.MultipartFile;

public class DifyApiUtil {

    /**
     * 发送聊天信息并获取AI的回答
     *
     * 本函数通过调用聊天机器人API，发送一个问题字符串作为用户输入，然后获取AI的回答字符串。
     * 主要步骤包括获取聊天机器人客户端、构造聊天消息请求、发送请求并获取响应，最后返回AI的回答。
     *
     * @param question 用户的问题字符串
     * @return 包含AI回答的字符串，出错时返回错误信息的JSON字符串
     */
    public static String sendChatMessageAndGetAnswer(String question) {
        // Any exception, whether from the bean lookup, the remote call or a null response, is
        // caught and yields a JSON object with status error and a retry-later message, so the
        // caller always gets a String.
        try {
            // 从Spring上下文中获取聊天机器人客户端的实例
            ChatMessagesClient chatMessagesClient = SpringUtil.getBean(ChatMessagesClient.class);

            // 创建聊天消息请求实例，并设置请求的问题和用户标识
            ChatMessageRequest chatMessageRequest = new ChatMessageRequest();
            chatMessageRequest.setQuery(question);
            // The same fixed user value is sent with every chat, and blocking mode asks for the
            // whole answer in one response.
            chatMessageRequest.setUser("ht-user-123");
            chatMessageRequest.setResponse_mode("blocking");

            // 发送聊天消息请求，并接收聊天完成响应
            ChatCompletionResponse chatCompletionResponse = chatMessagesClient.sendChatMessage(chatMessageRequest);

            // 返回AI的回答
            return chatCompletionResponse.getAnswer();
        } catch (Exception e) {
            // 发生异常时打印堆栈信息
            e.printStackTrace();

            // 构造错误响应
            JSONObject rtnJson = JSONUtil.createObj();
            rtnJson.set("status", "error");
            rtnJson.set("msg", "服务器有点忙，请稍后再试");
            return JSONUtil.toJsonStr(rtnJson);
        }
    }

    /**
     * 将音频文件转换为文本
     *
     * 本函数通过将音频文件转换为File对象，然后调用另一个重载的convertAudioToText函数来
     * 最终完成音频到文本的转换过程。
     *
     * @param audioFile 音频文件的MultipartFile表示
     * @param user 用户标识
     * @return 转换后的文本
     * @throws IOException 如果文件转换过程中出现异常
     */
    public static String convertAudioToText(MultipartFile audioFile, String user) throws IOException {
        // The temporary copy goes to the File overload, which deletes it after the request,
        // whether it succeeded or failed.
        File file = convertToFile(audioFile);
        return convertAudioToText(file);
    }

    /**
     * 将音频文件转换为文本，完成后删除该文件。
     *
     * @param audioFile 音频文件，File类型。
     * @return 转换后的文本，出错时返回空字符串。
     */
    public static String convertAudioToText(File audioFile) {
        // 获取DIFY的配置属性
        DifyProperty difyProperty = SpringUtil.getBean(DifyProperty.class);

        // 准备发送请求，构建POST请求
        HttpRequest httpRequest = HttpUtil.createPost(difyProperty.getClientUrl()+"/v1/audio/transcriptions")
                .header("Authorization", "Bearer " + difyProperty.getApiKey())
                .header("Content-Type", "application/json")
                .contentType("multipart/form-data")
                .form("file", audioFile);

        // A non-success status is thrown inside the try, so it reaches the same catch as network
        // and parse errors, and every failure returns an empty string.
        try (HttpResponse response = httpRequest.execute()) {
            // 检查请求是否成功，如果不成功则抛出异常
            if (!response.isOk()) {
                throw new RuntimeException("请求失败，状态码：" + response.getStatus());
            }
            // 获取响应体，并解析成文本
            String responseBody = response.body();
            return parseTextFromJson(responseBody);
        } catch (Exception e) {
            // 打印异常堆栈，返回空字符串
            e.printStackTrace();
            return "";
        } finally {
            // 最终删除临时文件
            audioFile.delete();
        }
    }

    /**
     * 将上传的MultipartFile转换为File对象。
     *
     * @param multipartFile 用户上传的文件对象，MultipartFile类型。
     * @return 转换后的临时File对象。
     * @throws IOException 如果在文件操作过程中发生错误。
     */
    public static File convertToFile(MultipartFile multipartFile)
            throws IOException {
        // 创建临时文件，用于保存上传的文件内容
        String tempFilePrefix = "temp-";
        // The suffix keeps the upload's extension, e.g. voice.mp3 gives a temp- file ending in
        // .mp3; with no extension, the suffix is a bare dot.
        File tempFile = File.createTempFile(tempFilePrefix, "." + getFileExtension(multipartFile.getOriginalFilename()));
        // 使用try-with-resources语句确保多部分文件流在操作完成后被关闭
        try (InputStream inputStream = multipartFile.getInputStream()) {
            // 复制文件内容到临时文件
            Files.copy(inputStream, tempFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // 返回临时文件对象
        return tempFile;
    }

    /**
     * 获取文件的扩展名。
     *
     * @param fileName 文件名，包含扩展名的字符串。
     * @return 文件的扩展名字符串。
     */
    private static String getFileExtension(String fileName) {
        // 检查文件名是否有效，然后从文件名中提取扩展名
        if (fileName != null && fileName.contains(".")) {
            // This takes the text after the last dot, so archive.tar.gz yields gz, and a name
            // ending in a dot yields an empty string.
            return fileName.substring(fileName.lastIndexOf(".") + 1);
        } else {
            // 文件名不包含扩展名或文件名为空，返回空字符串
            return "";
        }
    }

    /**
     * 从JSON字符串中解析出文本内容。
     *
     * @param jsonString JSON格式的字符串。
     * @return JSON中text字段的内容。
     */
    private static String parseTextFromJson(String jsonString) {
        // 将JSON字符串解析为JSONObject对象
        return JSONUtil.parseObj(jsonString).getStr("text");
    }

}
