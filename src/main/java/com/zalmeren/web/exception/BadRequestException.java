/*
 * Unchecked business exception whose message reaches the client unchanged in the response body.
 */
package com.zalmeren.web.exception;

/**
 * 业务异常，由 GlobalExceptionHandler 转为 ApiCode.FAIL
 */
public class BadRequestException extends RuntimeException {
    public BadRequestException(String message) {
        super(message);
    }
}
