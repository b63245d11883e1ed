/*
 * Result codes for error responses, serialized in JSON by constant name.
 */
package com.zalmeren.model;

public enum ApiCode {
    UNAUTHORIZED, NOT_PERMISSION, PARAMETER_EXCEPTION, FAIL, SYSTEM_EXCEPTION
}
