package com.pelverix.android.common.http;

/**
 * 请求体的内容类型
 */
public enum ContentType {
    /**
     * Each value is a full Content-Type header value, charset included.
     */
    FORM_UTF_8("application/x-www-form-urlencoded; charset=utf-8"),
    TEXT_UTF_8("text/plain; charset=utf-8"),
    JSON_UTF_8("application/json; charset=utf-8");

    private final String type;

    ContentType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
