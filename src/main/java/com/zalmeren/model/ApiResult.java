/*
 * Immutable code-and-message pair sent as the JSON body of error responses.
 */
package com.zalmeren.model;

/**
 * 接口返回结果
 */
public record ApiResult(ApiCode code, String message) {
    public static ApiResult fail(ApiCode code, String message) {
        return new ApiResult(code, message);
    }
}
