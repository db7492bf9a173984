package app.webview;

import a.b.k.v;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class JsBridge {
    public PageHost host = null;

    public JsBridge(PageHost host, Context context) {
        this.host = host;
    }

    @JavascriptInterface
    public boolean directLogout() {
        v.g("directLogout");
        return host.requestLogout();
    }

    @JavascriptInterface
    public boolean isConnectedWIFI() {
        v.g("isConnectedWIFI");
        return host.isAppReady();
    }

    @JavascriptInterface
    public boolean toggleDimLayer(boolean visible) {
        return host.setPopupOpen(visible);
    }

    @JavascriptInterface
    public void directCloseApp() {
        v.g("instantExitApplication");
        host.finishActivity();
    }

    @JavascriptInterface
    public boolean logout() {
        v.g("logout");
        return host.requestLogout();
    }


    @JavascriptInterface
    public void loginExpired() {
        v.g("loginExpired");
        host.requestLogout();
    }

    @JavascriptInterface
    public void closeApp() {
        v.g("closeApp exitApplication");
        host.finishActivity();
    }

    @JavascriptInterface
    public boolean closeDialog() {
        return host.onPopupDismissed();
    }

    @JavascriptInterface
    public boolean openVideo(String videoUrl) {
        v.g("openVideo =>" + videoUrl);
        return host.openVideo(videoUrl);
    }

    @JavascriptInterface
    public long getTime() {
        v.g("getTime");
        return System.currentTimeMillis();
    }

    @JavascriptInterface
    public String getVersion() {
        v.g("getVersionName");
        return host.getVersionName();
    }
}
