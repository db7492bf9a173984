/*
 * Dialog click handler that opens this app's store listing and then finishes the splash activity.
 * It first tries a market: scheme intent built from the package name. If no installed app handles
 * that scheme, it falls back to the https store page for the same package.
 */
package app.webview;

import common.util.AppLog;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import kr.co.cytavo.letsgo.coursebook.activity.SplashActivity;

/**
 * Class Name : MarketLaunchListener.
 * Description : Opens the app's store page, then finishes the activity.
 */
public class MarketLaunchListener implements DialogInterface.OnClickListener {
    public final SplashActivity activity;

    public MarketLaunchListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            AppLog.debug("package Url =>" + "market://details?id=" + activity.getPackageName());
            // Throws ActivityNotFoundException when nothing handles the market: scheme, which
            // triggers the fallback below.
            activity.startActivity(
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())
                    )
            );
        } catch (ActivityNotFoundException e) {
            AppLog.debug(new StringBuilder("package url =>https://play.google.com/store/apps/details?id=").append(activity.getPackageName()).toString());
            // The fallback launch is unguarded; if it also finds no handler, the exception leaves
            // onClick and finish is not reached.
            activity.startActivity(
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(new StringBuilder("https://play.google.com/store/apps/details?id=").append(activity.getPackageName()).toString())
                    )
            );
            e.printStackTrace();
        }
        // Reached after either launch succeeds, so the splash closes behind the store page.
        activity.finish();
    }
}
