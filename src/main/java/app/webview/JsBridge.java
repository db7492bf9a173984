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
        return host.directLogout();
    }

    @JavascriptInterface
    public boolean isConnectedWIFI() {
        v.g("isConnectedWIFI");
        return host.isConnectedWifi();
    }

    @JavascriptInterface
    public boolean toggleDimLayer(boolean visible) {
        return host.toggleDimLayer(visible);
    }

    @JavascriptInterface
    public void directCloseApp() {
        v.g("instantExitApplication");
        host.instantExitApplication();
    }

    @JavascriptInterface
    public boolean logout() {
        v.g("logout");
        return host.logout();
    }


    @JavascriptInterface
    public void loginExpired() {
        v.g("loginExpired");
        host.loginExpired();
    }

    @JavascriptInterface
    public void closeApp() {
        v.g("closeApp exitApplication");
        host.exitApplication();
    }

    @JavascriptInterface
    public boolean closeDialog() {
        return host.closeDialog();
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
