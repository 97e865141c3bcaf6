package com.pelverix.android.common.http;

/**
 * 一次请求的状态：加载中、成功或异常（带错误码和错误信息）
 */
public class HttpResponseStatus {
    private final Status status;
    private final int code;
    private final String errorMessage;

    public HttpResponseStatus(Status status) {
        // Without error data, the code is 0 and the message is null.
        this(status, 0, null);
    }

    public HttpResponseStatus(Status status, int code, String errorMessage) {
        this.status = status;
        this.code = code;
        this.errorMessage = errorMessage;
    }

    public Status getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
