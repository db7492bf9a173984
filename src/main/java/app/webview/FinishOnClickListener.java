package app.webview;

import android.content.DialogInterface;

import kr.co.cytavo.letsgo.coursebook.activity.SplashActivity;

/**
 * Class Name : FinishOnClickListener.
 * Description : Finishes the activity when the dialog button is clicked.
 */
public class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final SplashActivity activity;

    public FinishOnClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
