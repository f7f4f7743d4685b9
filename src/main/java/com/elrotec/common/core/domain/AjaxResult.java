/*
 * Builds the map returned by a service call, holding code and msg entries; success always sets
 * code to 200.
 */
package com.elrotec.common.core.domain;

import java.util.HashMap;

/**
 * Answer of a service call: a code (200 on success), a message and optional data.
 */
public class AjaxResult extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public static final String CODE_TAG = "code";
    public static final String MSG_TAG = "msg";
    public static final int SUCCESS = 200;

    public AjaxResult(int code, String msg) {
        put(CODE_TAG, code);
        put(MSG_TAG, msg);
    }

    public static AjaxResult success() {
        return success("操作成功");
    }

    public static AjaxResult success(String msg) {
        return new AjaxResult(SUCCESS, msg);
    }

    public static AjaxResult error(int code, String msg) {
        return new AjaxResult(code, msg);
    }

    public boolean isSuccess() {
        // True only when code holds the Integer 200; a 200 stored as a Long or a String doesn't
        // count.
        return Integer.valueOf(SUCCESS).equals(get(CODE_TAG));
    }
}
