package app.webview;

import android.content.DialogInterface;

import kr.co.cytavo.letsgo.coursebook.activity.SplashActivity;

/**
 * Class Name : SplashActionListener.
 * Description : Dialog click listener that hands the activity's dialog back to it.
 */
public class SplashActionListener implements DialogInterface.OnClickListener {
    public final SplashActivity activity;

    public SplashActionListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.dismissDialog(activity.alertDialog);
    }
}
