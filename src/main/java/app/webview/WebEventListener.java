package app.webview;

import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebView;

/**
 * Interface Name : WebEventListener.
 * Description : Receives page and window events from the web view clients.
 */
public interface WebEventListener {

    void onWindowClosed(WebView window);

    void onProgressChanged(WebView view, int newProgress);

    void onWindowCreated(WebView window, Message resultMsg);

    void onPageFinished(WebView view, String url, int errorCode, String errorDescription);

    void onPageStarted(WebView view, String url, Bitmap faviconBitmap);
}
