package com.branovik.dify.dto;

/**
 * @description:Dify AI服务使用情况数据传输对象类。
 * 该类用于封装Dify AI服务的使用详情，包括令牌数量、价格等信息。
 */
public class Usage {
    /** 提示部分的令牌数量 */
    int prompt_tokens;
    /** 提示部分的单位价格 */
    String prompt_unit_price;
    /** 提示部分的价格单位 */
    String prompt_price_unit;
    /** 提示部分的总价格 */
    String prompt_price;
    /** 完成部分的令牌数量 */
    int completion_tokens;
    /** 完成部分的单位价格 */
    String completion_unit_price;
    /** 完成部分的价格单位 */
    String completion_price_unit;
    /** 完成部分的总价格 */
    String completion_price;
    /** 总令牌数量 */
    int total_tokens;
    /** 总价格 */
    String total_price;
    /** 货币类型 */
    String currency;
    /** 延迟时间 */
    double latency;

    /**
     * 获取提示部分的令牌数量
     * @return 提示部分的令牌数量
     */
    public int getPrompt_tokens() {
        // Accessor names keep the snake-case JSON keys, so bean-based mapping binds them directly.
        // Renaming a getter or setter changes the mapped key.
        return prompt_tokens;
    }

    /**
     * 设置提示部分的令牌数量
     * @param prompt_tokens 提示部分的令牌数量
     */
    public void setPrompt_tokens(int prompt_tokens) {
        this.prompt_tokens = prompt_tokens;
    }

    /**
     * 获取提示部分的单位价格
     * @return 提示部分的单位价格
     */
    public String getPrompt_unit_price() {
        // Prices are strings, so the decimal text is held exactly as received, with no
        // floating-point rounding. Parse it before doing arithmetic.
        return prompt_unit_price;
    }

    /**
     * 设置提示部分的单位价格
     * @param prompt_unit_price 提示部分的单位价格
     */
    public void setPrompt_unit_price(String prompt_unit_price) {
        this.prompt_unit_price = prompt_unit_price;
    }

    /**
     * 获取提示部分的价格单位
     * @return 提示部分的价格单位
     */
    public String getPrompt_price_unit() {
        return prompt_price_unit;
    }

    /**
     * 设置提示部分的价格单位
     * @param prompt_price_unit 提示部分的价格单位
     */
    public void setPrompt_price_unit(String prompt_price_unit) {
        this.prompt_price_unit = prompt_price_unit;
    }

    /**
     * 获取提示部分的总价格
     * @return 提示部分的总价格
     */
    public String getPrompt_price() {
        return prompt_price;
    }

    /**
     * 设置提示部分的总价格
     * @param prompt_price 提示部分的总价格
     */
    public void setPrompt_price(String prompt_price) {
        this.prompt_price = prompt_price;
    }

    /**
     * 获取完成部分的令牌数量
     * @return 完成部分的令牌数量
     */
    public int getCompletion_tokens() {
        // Token counts are primitive ints, so an absent key leaves 0 and cannot be told apart from
        // a real zero.
        return completion_tokens;
    }

    /**
     * 设置完成部分的令牌数量
     * @param completion_tokens 完成部分的令牌数量
     */
    public void setCompletion_tokens(int completion_tokens) {
        this.completion_tokens = completion_tokens;
    }

    /**
     * 获取完成部分的单位价格
     * @return 完成部分的单位价格
     */
    public String getCompletion_unit_price() {
        return completion_unit_price;
    }

    /**
     * 设置完成部分的单位价格
     * @param completion_unit_price 完成部分的单位价格
     */
    public void setCompletion_unit_price(String completion_unit_price) {
        this.completion_unit_price = completion_unit_price;
    }

    /**
     * 获取完成部分的价格单位
     * @return 完成部分的价格单位
     */
    public String getCompletion_price_unit() {
        return completion_price_unit;
    }

    /**
     * 设置完成部分的价格单位
     * @param completion_price_unit 完成部分的价格单位
     */
    public void setCompletion_price_unit(String completion_price_unit) {
        this.completion_price_unit = completion_price_unit;
    }

    /**
     * 获取完成部分的总价格
     * @return 完成部分的总价格
     */
    public String getCompletion_price() {
        return completion_price;
    }

    /**
     * 设置完成部分的总价格
     * @param completion_price 完成部分的总价格
     */
    public void setCompletion_price(String completion_price) {
        this.completion_price = completion_price;
    }

    /**
     * 获取总令牌数量
     * @return 总令牌数量
     */
    public int getTotal_tokens() {
        // The total is stored as received. Nothing here recomputes it from the prompt and
        // completion counts or checks that the three agree.
        return total_tokens;
    }

    /**
     * 设置总令牌数量
     * @param total_tokens 总令牌数量
     */
    public void setTotal_tokens(int total_tokens) {
        this.total_tokens = total_tokens;
    }

    /**
     * 获取总价格
     * @return 总价格
     */
    public String getTotal_price() {
        return total_price;
    }

    /**
     * 设置总价格
     * @param total_price 总价格
     */
    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    /**
     * 获取货币类型
     * @return 货币类型
     */
    public String getCurrency() {
        // Currency is free text and the price fields carry no currency of their own, so read them
        // together with this value.
        return currency;
    }

    /**
     * 设置货币类型
     * @param currency 货币类型
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * 获取延迟时间
     * @return 延迟时间
     */
    public double getLatency() {
        // Latency is a double and this class fixes no unit for it.
        return latency;
    }

    /**
     * 设置延迟时间
     * @param latency 延迟时间
     */
    public void setLatency(double latency) {
        this.latency = latency;
    }
}
