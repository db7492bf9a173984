/*
 * Calls WebViewActivity.closeActivity on the activity given at construction, whichever dialog
 * button is pressed.
 */
package app.webview;

import android.content.DialogInterface;

import kr.co.cytavo.letsgo.coursebook.activity.WebViewActivity;

/**
 * Class Name : WebViewConfirmListener.
 */
public class WebViewConfirmListener implements DialogInterface.OnClickListener {
    public final WebViewActivity activity;

    public WebViewConfirmListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        WebViewActivity.closeActivity(activity);
    }
}
