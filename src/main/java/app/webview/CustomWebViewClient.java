/*
 * Tracks the load error of the current page and reports it when the page finishes. onPageStarted
 * forwards the event and clears errorCode and errorDescription. Either onReceivedError overload
 * may then record a code and description, unless the failing URL ends with an ignored extension.
 * onPageFinished writes cookies to persistent storage and passes the recorded values to the
 * listener. So the error seen at finish belongs to the load begun by the latest start, with 0 and
 * null meaning none was recorded.
 */
package app.webview;

import common.util.AppLog;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Class Name : CustomWebViewClient.
 * Description : Records load errors and forwards page start/finish events to the listener.
 */
public class CustomWebViewClient extends WebViewClient {
    public WebEventListener listener = null;
    /**
     * 0 means no error recorded for the current load; a later recorded error overwrites an earlier
     * one.
     */
    public int errorCode = 0;
    public String errorDescription = null;
    public final String tag = CustomWebViewClient.class.getSimpleName();

    // Errors on URLs with these endings are not recorded.
    public String[] ignoredExtensions = new String[]{
            ".png",
            ".mp3",
            ".jpg",
    };

    public CustomWebViewClient(WebEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        AppLog.debug(new StringBuilder("onLoadResource [").append(view.getProgress()).append("] ").append(url).toString());
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // flush only exists from API 21, but this test is true only from API 22, so API 21 takes
        // the CookieSyncManager branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
        // The listener is called without a null check, so it must be non-null.
        listener.onPageFinished(view, url, errorCode, errorDescription);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        listener.onPageStarted(view, url, favicon);
        // Cleared after notifying start, so an error from a previous load is not reported for this
        // one.
        errorCode = 0;
        errorDescription = null;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.e(tag, "onReceivedError => errorCode :" + errorCode);
        Log.e(tag, "onReceivedError => description :" + description);
        Log.e(tag, "onReceivedError => failingUrl :" + failingUrl);
        Log.e(tag, new StringBuilder("onReceivedError => view.getOriginalUrl :").append(view.getOriginalUrl()).toString());
        // Matching is a plain suffix test on the whole URL: "a.png" is skipped but "a.png?v=2"
        // does not match and is recorded.
        for (String ext : ignoredExtensions) {
            if (failingUrl.endsWith(ext))
                return;
        }

        this.errorCode = errorCode;
        this.errorDescription = description;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame failures are recorded here; failed images or scripts inside a page leave
        // errorCode unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
            Log.d(tag, new StringBuilder("error.getErrorCode() =>").append(error.getErrorCode()).toString());
            Log.d(tag, new StringBuilder("error.getErrorMEssage =>").append(error.getDescription()).toString());
            Log.d(tag, new StringBuilder("request.getMethod() =>").append(request.getMethod()).toString());
            Log.d(tag, new StringBuilder("request.getUrl() =>").append(request.getUrl()).toString());
            for (String ext : ignoredExtensions) {
                if (request.getUrl().toString().endsWith(ext))
                    return;
            }
            this.errorCode = error.getErrorCode();
            // getDescription returns a CharSequence, cast to String for storage.
            this.errorDescription = (String) error.getDescription();
        }
    }
}
