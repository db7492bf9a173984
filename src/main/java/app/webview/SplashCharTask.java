/*
 * When run, calls the activity's openWebView with its context field and the array passed in. The
 * array reference is kept as given.
 */
package app.webview;

import kr.co.cytavo.letsgo.coursebook.activity.SplashActivity;

/**
 * Hands the given characters to the splash activity.
 */
public class SplashCharTask implements Runnable {
    public final SplashActivity activity;
    public final char[] chars;

    public SplashCharTask(SplashActivity activity, char[] chars) {
        this.activity = activity;
        this.chars = chars;
    }

    @Override
    public void run() {
        activity.openWebView(activity.context, chars);
    }
}
