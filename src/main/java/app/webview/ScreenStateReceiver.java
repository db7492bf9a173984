/*
 * Receives screen broadcasts, reporting SCREEN_OFF as onScreenStateChanged(false) and SCREEN_ON as
 * true, and ignores other actions. These two actions reach only receivers registered in code, not
 * in the manifest.
 */
package app.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kr.co.cytavo.letsgo.coursebook.activity.WebViewActivity;

/**
 * Class Name : ScreenStateReceiver.
 * Description : Forwards screen on/off broadcasts to the web view activity.
 */
public class ScreenStateReceiver extends BroadcastReceiver {

    public final WebViewActivity activity;

    public ScreenStateReceiver(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction is dereferenced directly, so an intent without an action would throw.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            activity.onScreenStateChanged(false);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            activity.onScreenStateChanged(true);
        }
    }
}
