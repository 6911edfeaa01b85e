package com.vallevel.tools.systrace;

/**
 * Stack helpers for traces.
 */
public final class StackTools {

    private StackTools() {
    }

    /** The calling method, as class.method(file:line). */
    public static String getCaller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        return stack.length > 1 ? stack[1].toString() : "";
    }
}
