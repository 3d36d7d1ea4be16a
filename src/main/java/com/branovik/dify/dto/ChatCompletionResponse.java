package com.branovik.dify.dto;

/**
 * 聊天完成响应数据传输对象类，也用作文件上传的响应。
 */
public class ChatCompletionResponse {
    /** 消息ID；文件上传时为文件ID */
    String id;
    /** AI的回答 */
    String answer;
    /** 元数据，包含使用情况 */
    Metadata metadata;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    /**
     * 响应的元数据。
     */
    public static class Metadata {
        /** 令牌使用情况 */
        Usage usage;

        public Usage getUsage() {
            return usage;
        }

        public void setUsage(Usage usage) {
            this.usage = usage;
        }
    }
}
