/*
 * Probes a fixed intro page over HTTP and branches on the result. On status 200 it calls
 * SplashActivity.runVersionCheck. On any other status or any exception it posts message 102 to the
 * activity's handler after 500 ms. It blocks on network I/O, so it must run off the main thread.
 */
package app.webview;

import common.util.AppLog;

import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.cytavo.letsgo.coursebook.activity.SplashActivity;

/**
 * Checks that the intro page answers; otherwise asks the activity's handler to try again.
 */
public class NetworkCheckTask implements Runnable {
    public final SplashActivity activity;

    public NetworkCheckTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://aca.publisher.example/letsgo/coursebook/intro.aspx");
            conn = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set to 10 seconds; no read timeout is set.
            conn.setConnectTimeout(10000);
            conn.connect();
            AppLog.debug("conn.getResponseCode =>" + conn.getResponseCode());
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                SplashActivity.runVersionCheck(activity);
            } else {
                activity.handler.sendEmptyMessageDelayed(102, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.handler.sendEmptyMessageDelayed(102, 500);
        } finally {
            // Runs on every path, so the connection is released whether the check passed, failed
            // or threw.
            if (conn != null)
                conn.disconnect();
        }
    }
}
