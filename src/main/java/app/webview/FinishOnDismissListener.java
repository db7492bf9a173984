package app.webview;

import android.content.DialogInterface;

import kr.co.cytavo.letsgo.coursebook.activity.SplashActivity;

/**
 * Class Name : FinishOnDismissListener.
 * Description : Finishes the activity when the dialog is dismissed.
 */
public class FinishOnDismissListener implements DialogInterface.OnDismissListener {
    public final SplashActivity activity;

    public FinishOnDismissListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.finish();
    }
}
