package com.pelverix.android.common.routes;

import android.support.annotation.Nullable;

/**
 * Unchecked exception carrying a coded route error.
 */
public class RouteException extends RuntimeException {

    private String message;

    /**
     * The text goes only into the overriding field; super gets no message, so getMessage is what
     * carries it.
     */
    public RouteException(Error error) {
        this.message = format(error);
    }

    /**
     * This constructor leaves the field null, so getMessage returns null even though a message was
     * passed to super.
     */
    public RouteException(String message, Throwable cause) {
        super(message, cause);
    }

    @Nullable
    @Override
    public String getMessage() {
        return message;
    }

    /**
     * Codes 1 to 8 are part of the formatted text, so changing a code changes the messages callers
     * see.
     */
    public enum Error {

        URI_IS_NULL(1, "URI is null"),
        URI_INVALID(2, "URI invalid"),
        INVALID_PARAMS(3, "Invalid parameters"),
        SCHEME_NOT_SUPPORTED(4, "scheme is not supported"),
        TARGET_NOT_FOUND(5, "can't find target"),
        TARGET_UNREACHABLE(6, "target is unreachable"),
        INTERCEPTED(7, "route process has intercepted"),
        TARGET_REFUSED(8, "target refused");

        private int code;
        private String message;

        Error(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Example: TARGET_NOT_FOUND gives "Code:5, message:can't find target".
     */
    public static String format(Error error) {
        return "Code:" + error.getCode() + ", message:" + error.getMessage();
    }
}
