/*
 * Captures what printStackTrace prints, including any causes, as one String; a null throwable
 * throws NullPointerException.
 */
package com.zalmeren.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ThrowableUtil {
    /**
     * 获取完整的异常堆栈信息
     */
    public static String getStackTrace(Throwable throwable) {
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
