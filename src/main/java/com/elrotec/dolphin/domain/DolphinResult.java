/*
 * Parsed scheduler response; getData casts data to JSONObject and fails on arrays, which callers
 * read through getRawData.
 */
package com.elrotec.dolphin.domain;

import com.alibaba.fastjson2.JSONObject;

import lombok.Data;

/**
 * A scheduler answer: code 0 means done.
 */
@Data
public class DolphinResult {
    private int code;
    private String msg;
    private Object data;

    public JSONObject getData() {
        return (JSONObject) data;
    }

    public Object getRawData() {
        return data;
    }
}
