/*
 * On any button, posts a reload of the activity's current URL to the UI thread and adds one to the
 * activity's load error count.
 */
package app.webview;

import android.content.DialogInterface;

import kr.co.cytavo.letsgo.coursebook.activity.WebViewActivity;

/**
 * Class Name : WebViewReloadListener.
 * Description : Reloads the current page and counts the retry.
 */
public class WebViewReloadListener implements DialogInterface.OnClickListener {
    public final WebViewActivity activity;

    public WebViewReloadListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // currentUrl is read when the runnable runs, not when the button is pressed.
                activity.webView.loadUrl(activity.currentUrl);
            }
        });
        // Incremented at once on the calling thread, so the count rises even before the reload
        // starts.
        activity.loadErrorCount++;
    }
}
