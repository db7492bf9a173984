/*
 * Wraps Android's Log under one fixed tag, and reads back the login cookie that is kept encrypted
 * in private preferences.
 */
package common.util;

import android.content.Context;
import android.util.Log;

import app.crypto.CookieCipher;

/**
 * Class Name : AppLog.
 * Description : The app's log, and the saved login cookie that WebViewActivity.saveCookie writes.
 */
public class AppLog {
    public static final String tag = "letsgo";

    public static void debug(String message) {
        Log.d(tag, message);
    }

    public static void info(String message) {
        Log.i(tag, message);
    }

    public static void error(String message) {
        Log.e(tag, message);
    }

    public static String loadCookie(Context context, char[] pwdKey) {
        // With nothing saved yet, this returns null without building a cipher.
        String data = context.getSharedPreferences("prefData", Context.MODE_PRIVATE).getString("data1", null);
        if (data == null)
            return null;
        try {
            // Any failure, such as a wrong key or bad Base64, is logged and treated like no saved
            // cookie, so callers only have to handle null.
            return CookieCipher.create(String.copyValueOf(pwdKey), "Salt", new byte[16]).decrypt(data);
        } catch (Exception e) {
            error("Can't load cookie =>" + e.getMessage());
            return null;
        }
    }
}
