package com.branovik.dify.dto;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天消息请求数据传输对象类，字段名与JSON键一致。
 */
public class ChatMessageRequest {
    /** 用户的问题 */
    String query;
    /** 用户标识 */
    String user;
    /** 响应模式，blocking 或 streaming */
    String response_mode;
    /** 应用定义的变量值，默认为空 */
    Map<String, Object> inputs = new HashMap<>();

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getResponse_mode() {
        return response_mode;
    }

    public void setResponse_mode(String response_mode) {
        this.response_mode = response_mode;
    }

    public Map<String, Object> getInputs() {
        return inputs;
    }

    public void setInputs(Map<String, Object> inputs) {
        this.inputs = inputs;
    }
}
