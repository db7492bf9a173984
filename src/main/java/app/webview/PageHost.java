package app.webview;

/**
 * Interface Name : PageHost.
 * Description : What the page's JavaScript bridge asks of the activity that shows it.
 */
public interface PageHost {

    boolean finishActivity();

    boolean requestLogout();

    boolean openVideo(String url);

    boolean setPopupOpen(boolean open);

    boolean isConnectedWifi();

    boolean onPopupDismissed();

    String getPageUrl();

    boolean isCloseConfirmed();

    boolean isPopupLocked();

    boolean shouldClose();

    String getVersionName();
}
