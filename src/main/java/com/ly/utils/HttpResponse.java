package com.ly.utils;

/**
 * The answer to a request: its HTTP status code.
 */
public class HttpResponse {
    private final int code;

    public HttpResponse(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
