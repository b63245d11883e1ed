/*
 * Turns exceptions thrown from Spring MVC controllers into ApiResult bodies. Spring picks the
 * handler whose exception type is closest to the thrown one, so the Exception handler only catches
 * what the others do not. The specific handlers reply with HTTP 200, so clients must read the
 * ApiResult code to see the failure. Only the fallback replies with 500 and logs the error.
 */
package com.zalmeren.web.exception;

import cn.hutool.core.util.StrUtil;

import com.zalmeren.model.ApiCode;
import com.zalmeren.model.ApiResult;
import com.zalmeren.utils.ThrowableUtil;

import java.util.ArrayList;
import java.util.List;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.pac4j.core.exception.http.ForbiddenAction;
import org.pac4j.core.exception.http.UnauthorizedAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@ControllerAdvice
public class GlobalExceptionHandler {
    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    /**
     * 未授权 异常捕获处理
     */
    @ExceptionHandler(UnauthorizedAction.class)
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public ApiResult error(UnauthorizedAction e) {
        // The action's details are not used, so every unauthorized case gets the same fixed code
        // and message.
        return ApiResult.fail(ApiCode.UNAUTHORIZED, "未授权");
    }

    /**
     * 没有权限 异常捕获处理
     */
    @ExceptionHandler(ForbiddenAction.class)
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public ApiResult error(ForbiddenAction e) {
        return ApiResult.fail(ApiCode.NOT_PERMISSION, "无权限");
    }

    /**
     * 参数校验 异常捕获处理，多条校验信息以分号拼接
     */
    @ExceptionHandler(ConstraintViolationException.class)
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public ApiResult handleConstraintViolationException(ConstraintViolationException e) {
        List<String> msgList = new ArrayList<>();
        // getConstraintViolations returns a Set, so the order of messages in the joined text is
        // not guaranteed.
        for (ConstraintViolation<?> constraintViolation : e.getConstraintViolations()) {
            msgList.add(constraintViolation.getMessage());
        }
        // For example, the messages "must not be null" and "size too long" become "must not be
        // null;size too long". An empty set gives an empty string.
        String messages = StrUtil.join(";", msgList.toArray());
        return ApiResult.fail(ApiCode.PARAMETER_EXCEPTION, messages);
    }

    /**
     * 服务异常
     */
    @ExceptionHandler(BadRequestException.class)
    @ResponseStatus(HttpStatus.OK)
    @ResponseBody
    public ApiResult badRequestException(BadRequestException e) {
        // The exception's own message is passed through as the response text.
        return ApiResult.fail(ApiCode.FAIL, e.getMessage());
    }

    /**
     * 全局异常捕获
     */
    @ExceptionHandler(Exception.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    @ResponseBody
    public ApiResult allError(Exception e) {
        // The whole stack trace is logged as one string at error level. This is the only handler
        // that logs anything.
        log.error(ThrowableUtil.getStackTrace(e));
        return ApiResult.fail(ApiCode.SYSTEM_EXCEPTION, e.getMessage());
    }

}
