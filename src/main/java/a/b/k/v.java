package a.b.k;

import common.util.AppLog;

/**
 * Short log calls: g debug, h error, i info.
 */
public class v {

    public static void g(String message) {
        AppLog.debug(message);
    }

    public static void h(String message) {
        AppLog.error(message);
    }

    public static void i(String message) {
        AppLog.info(message);
    }
}
