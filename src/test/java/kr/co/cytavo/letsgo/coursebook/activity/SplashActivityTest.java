/*
 * Robolectric tests for the splash screen's start-up checks: screen type and background, refusing
 * a rooted device, the network probe that leads to the version check, the version and signing-key
 * checks, the store-page fallback and the version-check timeout. Tests feed version data through a
 * JSON file named by a system property. They sign the package with a fixed certificate. Work on
 * other threads is joined, and then the main looper is idled so the dialogs it posts appear.
 */
package kr.co.cytavo.letsgo.coursebook.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;

import javax.net.ssl.SSLContext;

import app.webview.NetworkCheckTask;
import kr.co.cytavo.letsgo.coursebook.R;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * This is the signing certificate given to the package. The Base64 SHA-256 of it, from
     * certHash, is what a matching version entry carries as skey.
     */
    static final Signature CERT = new Signature("3082010a0282010100c0ffee");

    @After
    public void clearDatabase() {
        System.clearProperty("firebase.database.file");
    }

    /** A created splash, signed as a store build is; the device checks of onResume are not run. */
    SplashActivity splash() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The package's signatures are replaced before create, so the activity sees CERT whenever
        // it reads its own signatures.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).signatures = new Signature[]{CERT};
        return Robolectric.buildActivity(SplashActivity.class).create().get();
    }

    static String certHash() throws Exception {
        // Base64 flag 0 is DEFAULT, which ends with a line break. trim drops it so the hash can
        // sit inside the JSON string.
        return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(CERT.toByteArray()), 0).trim();
    }

    static void database(String json) throws Exception {
        // Each call writes a new temporary file, and the property then names the newest one.
        File file = File.createTempFile("database", ".json");
        Files.write(file.toPath(), json.getBytes("UTF-8"));
        System.setProperty("firebase.database.file", file.getPath());
    }

    static AlertDialog shownDialog() {
        // Idling a full second runs delayed posts as well as pending ones. A null latest dialog
        // fails here with a NullPointerException, and a closed one fails the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling after the click lets the button's handler, and anything it posts, take effect
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static void versionCheck(SplashActivity activity) throws Exception {
        // The check runs on its own thread, and join waits until it has finished. Its dialog
        // appears only once the main looper is idled.
        Thread check = new Thread(() -> SplashActivity.runVersionCheck(activity));
        check.start();
        check.join();
    }

    @Test
    public void backgroundFollowsScreenType() {
        // 1024x768 dp is 4:3, so the type-7 background and the tablet flag are expected. 1280x800
        // dp below is 16:10 and expects the type-26 background.
        RuntimeEnvironment.setQualifiers("w1024dp-h768dp");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).create().get();
        ImageView bg = activity.findViewById(R.id.imageView_bg);
        assertEquals(R.drawable.coursebook_7_bg_1, shadowOf(bg.getDrawable()).getCreatedFromResId());
        assertTrue(activity.isTablet);

        RuntimeEnvironment.setQualifiers("w1280dp-h800dp");
        activity = Robolectric.buildActivity(SplashActivity.class).create().get();
        bg = activity.findViewById(R.id.imageView_bg);
        assertEquals(R.drawable.coursebook_26_bg_1, shadowOf(bg.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rootedDeviceIsRefused() {
        // This machine has su on its path, which the root checks find.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // setup runs through onResume, so unlike splash() the root checks run. The refusal
        // dialog's OK button must close the activity.
        AlertDialog dialog = shownDialog();
        assertEquals(activity.getString(R.string.alert_error_device_rooted), message(dialog));
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void networkCheckRunsVersionCheckOnlyWhenIntroAnswers200() throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        // A one-element array lets the handler lambda read a status that the test changes later.
        int[] status = {200};
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(status[0], -1);
            exchange.close();
        });
        server.start();
        try {
            // The version entry's skey matches CERT's hash, so the version check passes and hands
            // on its key.
            database("{\"version\":{\"1\":{\"code\":1,\"key\":\"k3y\",\"skey\":\"" + certHash() + "\"}}}");
            SplashActivity activity = splash();
            // The task runs on a thread and is joined. The looper is then idled so the
            // WebViewActivity start it leads to is recorded.
            Thread task = new Thread(new NetworkCheckTask(activity));
            task.start();
            task.join();
            shadowOf(Looper.getMainLooper()).idle();
            Intent web = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            // The entry's key reaches the web view as a char array extra named key.
            assertArrayEquals("k3y".toCharArray(), web.getCharArrayExtra("key"));

            // With a 500 answer, the task, now run directly on the test thread, must report the
            // device offline instead of going on.
            status[0] = 500;
            activity = splash();
            new NetworkCheckTask(activity).run();
            assertEquals(activity.getString(R.string.alert_error_device_offline), message(shownDialog()));
        } finally {
            server.stop(0);
        }
        // After the server stops nothing answers, which must give the same offline message.
        SplashActivity activity = splash();
        new NetworkCheckTask(activity).run();
        assertEquals(activity.getString(R.string.alert_error_device_offline), message(shownDialog()));
    }

    @Test
    public void versionWithoutEntryOrPackageGivesConnectionError() throws Exception {
        // The database holds only an entry keyed 2, and the expected message carries the suffix
        // [1].
        database("{\"version\":{\"2\":{\"code\":2}}}");
        SplashActivity activity = splash();
        versionCheck(activity);
        assertEquals(activity.getString(R.string.alert_error_version_connection_splash) + "[1]", message(shownDialog()));
        // The timeout thread is interrupted so that it does not go on to the timeout dialog that
        // silentDatabaseTimesOutAfter20Seconds waits for.
        activity.timeoutThread.interrupt();

        activity = splash();
        // With the app's own package removed, the check is expected to end with the suffix [-10].
        shadowOf(activity.getPackageManager()).removePackage(activity.getPackageName());
        versionCheck(activity);
        assertEquals(activity.getString(R.string.alert_error_version_connection_splash) + "[-10]", message(shownDialog()));
    }

    @Test
    public void otherSigningKeyAsksForUpdate() throws Exception {
        // This skey cannot equal certHash, so the update dialog is expected.
        database("{\"version\":{\"1\":{\"code\":1,\"key\":\"k3y\",\"skey\":\"other\"}}}");
        SplashActivity activity = splash();
        versionCheck(activity);
        AlertDialog dialog = shownDialog();
        assertEquals(activity.getString(R.string.alert_guide_lastest_version), message(dialog));
        // The positive button must open the store page through a market: URI and close the splash.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), store.getData());
        assertTrue(activity.isFinishing());

        // The database property set at the start of the test still holds, so a second splash gets
        // the same dialog, and its negative button also closes it.
        activity = splash();
        versionCheck(activity);
        click(shownDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storePageFallsBackToHttpsWhereNothingHandlesMarket() {
        SplashActivity activity = splash();
        // checkActivities(true) makes startActivity throw for intents that nothing resolves. The
        // market: URI therefore fails, and only the https page registered below can open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Uri https = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, https), browser);
        // Message 104 is sent straight to the activity's handler. The dialog it shows must send
        // its positive click to the https store page.
        activity.handler.sendEmptyMessage(104);
        click(shownDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(https, shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void silentDatabaseTimesOutAfter20Seconds() throws Exception {
        // No database file is set here, so the version check gets no answer.
        SplashActivity activity = splash();
        versionCheck(activity);
        // Joining the timeout thread waits out its full delay before the timeout dialog is read,
        // so the test takes that long to run.
        activity.timeoutThread.join();
        assertEquals(activity.getString(R.string.alert_error_version_loading_timeout_splash) + "[-220]", message(shownDialog()));
    }
}
