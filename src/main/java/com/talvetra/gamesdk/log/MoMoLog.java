/*
 * Static logging front end: every method forwards to one shared Logger. Each passes either the
 * given tag or "MoMo", along with the stack frame of the code that called it.
 */
package com.talvetra.gamesdk.log;

public class MoMoLog {
    private static Logger logger;
    private static String defaultTag = "MoMo";
    public static boolean DEBUG = true;
    static {
        // logger is still null when this block runs, so the check always passes; reading
        // HolderClass.instance creates the single Logger used by all methods.
        if (logger == null) {
            logger = HolderClass.instance;
        }
    }

    public static void i(String tag, Object object) {
        logger.i(tag, getStackTrace(), object);
    }

    public static void i(Object object){
        logger.i(defaultTag, getStackTrace(), object);
    }

    public static void e(String tag, Object object) {
        logger.e(tag, getStackTrace(), object);
    }
    public static void e(Object object) {
        logger.e(defaultTag, getStackTrace(), object);
    }
    public static void w(String tag, Object object) {
        logger.w(tag, getStackTrace(), object);
    }
    public static void w(Object object) {
        logger.w(defaultTag, getStackTrace(), object);
    }
    public static void v(String tag, Object object) {
        logger.v(tag, getStackTrace(), object);
    }
    public static void v(Object object) {
        logger.v(defaultTag, getStackTrace(), object);
    }

    public static void d(String tag, Object object) {
        logger.d(tag, getStackTrace(), object);
    }
    public static void d(Object object) {
        logger.d(defaultTag, getStackTrace(), object);
    }

    public static void json(String tag, String jsonStr) {
        logger.json(tag, getStackTrace(), jsonStr);
    }
    public static void json(String jsonStr) {
        logger.json(defaultTag, getStackTrace(), jsonStr);
    }


    private static StackTraceElement getStackTrace() {
        // The fixed index 4 assumes getStackTrace is called directly from a public MoMoLog method;
        // another wrapper between them would shift which caller frame is reported.
        return Thread.currentThread().getStackTrace()[4];
    }

    private static class HolderClass {
        private final static Logger instance = new Logger();
    }
}
