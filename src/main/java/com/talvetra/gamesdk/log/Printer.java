/*
 * Contract for the level-based log methods: each receives a tag, the caller's stack frame for
 * position output, and the object or JSON text to print.
 */
package com.talvetra.gamesdk.log;

/**
 * 输出log接口
 *
 */
interface Printer {
    void d(String tag, StackTraceElement traceElement, Object object);
    void e(String tag, StackTraceElement traceElement, Object object);
    void i(String tag, StackTraceElement traceElement, Object object);
    void json(String tag, StackTraceElement traceElement, String jsonStr);
    void v(String tag, StackTraceElement traceElement, Object object);
    void w(String tag, StackTraceElement traceElement, Object object);
}
