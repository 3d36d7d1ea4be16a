package com.branovik.dify;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.branovik.dify.dto.ChatCompletionResponse;
import com.branovik.dify.dto.ChatMessageRequest;
import com.branovik.dify.dto.Usage;
import com.branovik.dify.feignclient.ChatMessagesClient;
import com.branovik.dify.properties.DifyProperty;
import com.branovik.dify.utils.DifyApiUtil;

import java.io.File;
import java.nio.file.Files;

import javax.annotation.Resource;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Loads the starter through its AutoConfiguration.imports, with a MockWebServer as the Dify server.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.NONE)
class DifyStarterTest {
    static final MockWebServer server = new MockWebServer();

    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
    }

    @DynamicPropertySource
    static void difySettings(DynamicPropertyRegistry registry) {
        registry.add("dify.client-url", () -> server.url("").toString().replaceAll("/$", ""));
        registry.add("dify.api-key", () -> "test-key");
    }

    @AfterAll
    static void stop() throws Exception {
        server.shutdown();
    }

    @Resource
    ChatMessagesClient chatMessagesClient;

    @Resource
    DifyProperty difyProperty;

    static MockResponse json(int status, String body) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setBody(body);
    }

    @Test
    void contextBindsPropertiesAndRegistersClient() {
        assertEquals("test-key", difyProperty.getApiKey());
        assertEquals(server.url("").toString(), difyProperty.getClientUrl() + "/");
        assertTrue(chatMessagesClient != null);
    }

    @Test
    void chatAnswerIsReturnedFromBlockingRequest() throws Exception {
        server.enqueue(json(200, "{\"id\":\"m1\",\"answer\":\"42\"}"));
        assertEquals("42", DifyApiUtil.sendChatMessageAndGetAnswer("meaning of life?"));

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/v1/chat-messages", request.getPath());
        assertEquals("Bearer test-key", request.getHeader("Authorization"));
        assertEquals("application/json", request.getHeader("Content-Type"));
        JSONObject body = JSONUtil.parseObj(request.getBody().readUtf8());
        assertEquals("meaning of life?", body.getStr("query"));
        assertEquals("ht-user-123", body.getStr("user"));
        assertEquals("blocking", body.getStr("response_mode"));
        assertTrue(body.getJSONObject("inputs").isEmpty());
    }

    @Test
    void chatServerErrorGivesJsonErrorString() throws Exception {
        server.enqueue(json(500, "{\"message\":\"boom\"}"));
        String answer = DifyApiUtil.sendChatMessageAndGetAnswer("hi");
        server.takeRequest();
        assertEquals("error", JSONUtil.parseObj(answer).getStr("status"));
    }

    @Test
    void chatResponseMapsMetadataUsage() throws Exception {
        server.enqueue(json(200, "{\"id\":\"m2\",\"answer\":\"a\",\"conversation_id\":\"c\","
                + "\"metadata\":{\"usage\":{\"total_tokens\":7,\"total_price\":\"0.0001\",\"latency\":1.5}}}"));
        ChatMessageRequest request = new ChatMessageRequest();
        request.setQuery("q");
        ChatCompletionResponse response = chatMessagesClient.sendChatMessage(request);
        server.takeRequest();
        Usage usage = response.getMetadata().getUsage();
        assertEquals("m2", response.getId());
        assertEquals(7, usage.getTotal_tokens());
        assertEquals("0.0001", usage.getTotal_price());
    }

    @Test
    void fileUploadSendsMultipartAndReturnsFileId() throws Exception {
        server.enqueue(json(201, "{\"id\":\"file-1\",\"name\":\"a.txt\",\"size\":5}"));
        MockMultipartFile file = new MockMultipartFile("file", "a.txt", "text/plain", "hello".getBytes());
        ChatCompletionResponse response = chatMessagesClient.fileUpload(file, "u1");
        assertEquals("file-1", response.getId());

        RecordedRequest request = server.takeRequest();
        assertEquals("/v1/files/upload", request.getPath());
        assertEquals("Bearer test-key", request.getHeader("Authorization"));
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = request.getBody().readUtf8();
        assertTrue(body.contains("name=\"file\"; filename=\"a.txt\""));
        assertTrue(body.contains("hello"));
        assertTrue(body.matches("(?s).*name=\"user\".*\r\n\r\nu1\r\n.*"));
    }

    @Test
    void audioIsPostedAsFormFileAndTextReturned() throws Exception {
        server.enqueue(json(200, "{\"text\":\"spoken words\"}"));
        MockMultipartFile audio = new MockMultipartFile("file", "clip.wav", "audio/wav", "RIFF".getBytes());
        assertEquals("spoken words", DifyApiUtil.convertAudioToText(audio, "u1"));

        RecordedRequest request = server.takeRequest();
        assertEquals("/v1/audio/transcriptions", request.getPath());
        assertEquals("Bearer test-key", request.getHeader("Authorization"));
        String body = request.getBody().readUtf8();
        assertTrue(body.contains("name=\"file\"; filename=\"temp-"));
        assertTrue(body.contains("RIFF"));
    }

    @Test
    void audioFailureGivesEmptyTextAndDeletesFile() throws Exception {
        server.enqueue(json(500, "{\"message\":\"boom\"}"));
        File file = File.createTempFile("clip", ".wav");
        assertEquals("", DifyApiUtil.convertAudioToText(file));
        server.takeRequest();
        assertFalse(file.exists());
    }

    @Test
    void convertToFileKeepsBytesAndLastExtension() throws Exception {
        MockMultipartFile upload = new MockMultipartFile("file", "clip.v2.wav", "audio/wav", new byte[] {1, 2, 3});
        File file = DifyApiUtil.convertToFile(upload);
        assertTrue(file.getName().endsWith(".wav") && !file.getName().endsWith(".v2.wav"));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(file.toPath()));
        file.delete();
    }
}
