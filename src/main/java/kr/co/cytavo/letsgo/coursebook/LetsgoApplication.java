/*
 * Holds application-wide helpers: it sorts the device screen into one of three layout types by
 * aspect ratio, and it reports on the active network.
 */
package kr.co.cytavo.letsgo.coursebook;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class LetsgoApplication extends Application {

    public static final boolean DEBUG = false;

    // 화면 구분값 (7: 4:3 비율, 26: 16:10 비율, 25: 그 외)
    public int getCoursebookType(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        // The long side is divided by the short side, so orientation does not matter. 1024x768
        // gives 1.33 and type 7, 1280x800 gives exactly 1.6 and type 26, and 1920x1080 gives 1.78
        // and type 25.
        double screenRatio = (double) Math.max(metrics.widthPixels, metrics.heightPixels)
                / Math.min(metrics.widthPixels, metrics.heightPixels);
        if (screenRatio < 1.6) {
            return 7;
        } else if (screenRatio == 1.6) {
            return 26;
        }
        return 25;
    }

    public boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork();
        // No active network, as in airplane mode, counts as not connected.
        return info != null && info.isConnected();
    }

    public boolean isConnectedWifi() {
        NetworkInfo info = activeNetwork();
        // This checks only the network type, not whether that network is connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public NetworkInfo activeNetwork() {
        return ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
