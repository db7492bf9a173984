/*
 * Starts the app's launcher activity under Robolectric the way the home screen would. It then
 * prints which activity came up and, if a dialog is showing, that dialog's message and positive
 * button text. Nothing is asserted, so the test is a way to look at start-up rather than a check.
 */
package kr.co.cytavo.letsgo.coursebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Starts the app as the launcher does and prints what the screen then shows (mvn -q test -Dtest=LaunchApp). */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher intent names the start activity, so no activity class is hard-coded here.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // A second of looper time lets messages posted with delays up to that long run before the
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("Started: " + activity.getClass().getSimpleName());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog is printed only if it is still showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getMessage());
            System.out.println("Button: " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        }
    }
}
