/*
 * Handles the WebView's JavaScript dialogs, extra windows, console output and progress. JavaScript
 * confirm and alert calls become native AlertDialogs whose buttons or cancellation settle the
 * pending JsResult. A window-open request gets a new child WebView, handed to the engine through
 * the WebViewTransport message and then to the listener. Console messages go to logcat by level,
 * and window-close and progress events go to the WebEventListener given at construction. The
 * activity supplies the context for child windows, and webView is read only for its id in progress
 * logs.
 */
package app.webview;

import common.util.AppLog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Class Name : CustomWebChromeClient.
 * Description : Shows JS dialogs and forwards window and progress events to the listener.
 */
public class CustomWebChromeClient extends WebChromeClient {
    /**
     * Must be non-null before the first progress event, because onProgressChanged reads its id
     * without a check.
     */
    public WebView webView = null;
    public Activity activity = null;
    /**
     * onCloseWindow and onCreateWindow call this without a null check, so it must be set before
     * they fire; only onProgressChanged tolerates null.
     */
    public WebEventListener listener = null;

    public CustomWebChromeClient(Activity activity, WebView webView, WebEventListener listener) {
        this.activity = activity;
        this.webView = webView;
        this.listener = listener;
    }

    @Override
    public void onCloseWindow(WebView window) {
        listener.onWindowClosed(window);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result) {
        // Returning true tells the WebView the app shows the dialog itself, so the page's
        // confirm() waits until result is settled exactly once by confirm or cancel.
        new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Back press or an outside tap cancels the dialog, and this maps that to
                    // cancel, so the script's confirm() returns false rather than hanging.
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                })
                .create()
                .show();
        // True suppresses the WebView's own confirm dialog.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // An alert has only one outcome, so a dismissed alert is confirmed just like
                    // the OK button, releasing the waiting script.
                    public void onCancel(DialogInterface dialog) {
                        result.confirm();
                    }
                })
                .create()
                .show();
        return true;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        AppLog.debug("=================================");
        AppLog.debug("============>" + view.getOriginalUrl());
        // requestFocusNodeHref fills this message's data bundle with the focused link under "url";
        // the value is only logged and not used to open the window.
        Message href = view.getHandler().obtainMessage();
        view.requestFocusNodeHref(href);
        AppLog.debug("===========urlurlurlurlurlurl=>" + href.getData().getString("url"));

        // Uses the application context, so the child view does not hold the activity.
        WebView childWebview = new WebView(activity.getApplicationContext());
        // The framework puts a WebViewTransport in resultMsg.obj; the child must be set on it
        // before sendToTarget, which lets the engine load the new window's content into that
        // child.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(childWebview);

        resultMsg.sendToTarget();
        // The listener receives the child only after it is attached, so it can add the view to the
        // layout.
        listener.onWindowCreated(childWebview, resultMsg);
        return true;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {
        // Produces lines like "[app.js:12](ERROR)x is undefined", with errors at error level and
        // every other level at info level.
        if (cm.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            Log.e("console", new StringBuilder("[").append(cm.sourceId()).append(":").append(cm.lineNumber()).append("](").append(cm.messageLevel()).append(")").append(cm.message()).toString());
        } else {
            Log.i("console", new StringBuilder("[").append(cm.sourceId()).append(":").append(cm.lineNumber()).append("](").append(cm.messageLevel()).append(")").append(cm.message()).toString());
        }
        // True marks the message handled, so the WebView's default console logging is skipped.
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Logs both the reporting view's id and the main webView's id, so progress from a child
        // window can be told apart from the main page.
        AppLog.info(new StringBuilder("onProgressChanged[").append(view.getId()).append("][").append(webView.getId()).append("]:").append(String.valueOf(newProgress)).append(" page=>").append(view.getOriginalUrl()).toString());
        if (listener != null)
            listener.onProgressChanged(view, newProgress);
    }

}
