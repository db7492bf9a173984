/*
 * Exposes methods to page JavaScript through @JavascriptInterface and passes almost every call
 * straight to the PageHost. Several script names share one host action: logout, directLogout and
 * loginExpired all call requestLogout, and closeApp and directCloseApp both call finishActivity.
 * Calls arrive on the WebView's JavaScript thread, not the main thread.
 */
package app.webview;

import common.util.AppLog;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class JsBridge {
    public PageHost host = null;

    /**
     * The context argument is accepted but not stored.
     */
    public JsBridge(PageHost host, Context context) {
        this.host = host;
    }

    @JavascriptInterface
    public boolean directLogout() {
        AppLog.debug("directLogout");
        return host.requestLogout();
    }

    @JavascriptInterface
    public boolean isConnectedWIFI() {
        AppLog.debug("isConnectedWIFI");
        return host.isConnectedWifi();
    }

    @JavascriptInterface
    public boolean toggleDimLayer(boolean visible) {
        return host.setPopupOpen(visible);
    }

    @JavascriptInterface
    public void directCloseApp() {
        AppLog.debug("instantExitApplication");
        host.finishActivity();
    }

    @JavascriptInterface
    public boolean logout() {
        AppLog.debug("logout");
        return host.requestLogout();
    }


    @JavascriptInterface
    public void loginExpired() {
        AppLog.debug("loginExpired");
        // Unlike logout, the host's boolean result is discarded here.
        host.requestLogout();
    }

    @JavascriptInterface
    public void closeApp() {
        AppLog.debug("closeApp exitApplication");
        host.finishActivity();
    }

    @JavascriptInterface
    public boolean closeDialog() {
        return host.onPopupDismissed();
    }

    @JavascriptInterface
    public boolean openVideo(String videoUrl) {
        AppLog.debug("openVideo =>" + videoUrl);
        return host.openVideo(videoUrl);
    }

    @JavascriptInterface
    public long getTime() {
        AppLog.debug("getTime");
        // Milliseconds since the epoch, from the device clock.
        return System.currentTimeMillis();
    }

    @JavascriptInterface
    public String getVersion() {
        AppLog.debug("getVersionName");
        return host.getVersionName();
    }
}
