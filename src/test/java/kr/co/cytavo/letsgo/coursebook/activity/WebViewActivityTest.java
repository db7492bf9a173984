/*
 * Robolectric tests for the web view activity that hosts the course pages. The shadow web view
 * only records loads, so page() loads a URL and fires the client's start and finish callbacks by
 * hand. The tests call the chrome client and the registered JavaScript bridge directly. They cover
 * the encrypted login cookie, the background, layout and orientation chosen per page, load-error
 * retries, the bridge's dim layer, Wi-Fi, video, logout and close calls, the back key, popup
 * windows, stopping audio, and page alerts, confirms and console output.
 */
package kr.co.cytavo.letsgo.coursebook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Map;

import app.webview.JsBridge;
import kr.co.cytavo.letsgo.coursebook.R;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * Three pages are on the course host and a login page is on another host. The tests expect
     * cookie saving, orientation and the back key to treat them differently.
     */
    static final String INTRO = "https://study.example/letsgo/coursebook/intro.aspx";
    static final String BOOK_MAIN = "https://study.example/letsgo/coursebook/book_main.aspx";
    static final String COURSE = "https://study.example/letsgo/coursebook/course_main.aspx";
    static final String LOGIN = "https://login.example/login.aspx";
    /**
     * One ACTION_DOWN back event is reused for every onKeyDown call.
     */
    static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    static WebViewActivity start(char[] key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        // The key extra is a char array, the form that AppLog.loadCookie takes as its password.
        if (key != null) {
            intent.putExtra("key", key);
        }
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Loads a page as the web view does: the client hears its start and finish. */
    static void page(WebViewActivity activity, String url) {
        activity.webView.loadUrl(url);
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // The spinner must show between the two callbacks and hide after the finish. Idling in
        // between lets posted view updates apply.
        client.onPageStarted(activity.webView, url, null);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingCircularLayout).getVisibility());
        client.onPageFinished(activity.webView, url);
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.loadingCircularLayout).getVisibility());
    }

    static AlertDialog dialog() {
        idle();
        // This may return null when this test has shown no dialog yet.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("prefData", Context.MODE_PRIVATE);
    }

    static int backgroundRes(WebViewActivity activity) {
        // Gives the resource id the background drawable was made from, for comparing against
        // R.drawable ids.
        return shadowOf(activity.backgroundImage.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void loginCookieIsSavedEncryptedAndRestoredWithTheKey() {
        // With nothing saved yet, the activity opens on the intro page.
        WebViewActivity first = start("k3y".toCharArray());
        assertEquals(INTRO, shadowOf(first.webView).getLastLoadedUrl());
        // a page on another host, while the course host has no cookie yet
        CookieManager.getInstance().setCookie("other.example", "theme=dark");
        page(first, "https://other.example/news.aspx");
        // A page on another host saves nothing, even though that host has a cookie.
        assertNull(prefs().getString("data1", null));
        CookieManager.getInstance().setCookie("study.example", "UserInfo=id=kim");
        // Finishing a course-host page while it has a cookie stores that cookie in the data1
        // preference, encrypted so its plain value does not appear.
        page(first, BOOK_MAIN);
        String saved = prefs().getString("data1", null);
        assertFalse(saved.contains("kim"));

        WebViewActivity second = start("k3y".toCharArray());
        // The same key decrypts it, so the next start restores the cookie and opens the book main
        // page.
        assertEquals(BOOK_MAIN, shadowOf(second.webView).getLastLoadedUrl());
        assertEquals("UserInfo=id=kim", CookieManager.getInstance().getCookie("study.example"));

        // Another key does not yield the saved cookie, so loading falls back to the intro page.
        WebViewActivity wrongKey = start("other".toCharArray());
        assertEquals(INTRO, shadowOf(wrongKey.webView).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void backgroundLayoutAndOrientationFollowThePage() {
        WebViewActivity activity = start(null);
        // 1280x800 dp is 16:10, so the type-26 set of backgrounds is used.
        assertEquals(R.drawable.coursebook_26_bg_1, backgroundRes(activity));
        // Audio list and video list pages each pick their own background and keep the shared
        // webViewLayoutParams. The flashcard page swaps in other params over a white background.
        page(activity, "https://study.example/letsgo/coursebook/audio_list.aspx");
        assertEquals(R.drawable.coursebook_26_bg_3, backgroundRes(activity));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertSame(activity.webViewLayoutParams, activity.webView.getLayoutParams());
        page(activity, "https://study.example/letsgo/coursebook/video_list.aspx");
        assertEquals(R.drawable.coursebook_26_bg_2, backgroundRes(activity));
        page(activity, "https://study.example/letsgo/coursebook/flashcard.aspx");
        assertEquals(Color.WHITE, ((ColorDrawable) activity.backgroundImage.getBackground()).getColor());
        assertNotSame(activity.webViewLayoutParams, activity.webView.getLayoutParams());
        // The login page switches the screen to portrait.
        page(activity, LOGIN);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp")
    public void phoneHidesTheBackground() {
        // 640x360 dp is 16:9, which is type 25, and that screen shows no background image.
        assertEquals(View.GONE, start(null).backgroundImage.getVisibility());
    }

    @Test
    public void loadErrorOffersRetryTwiceThenCloseAlone() {
        WebViewActivity activity = start(null);
        page(activity, INTRO);
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // a style sheet that fails leaves the page loaded
        client.onPageStarted(activity.webView, INTRO, null);
        // The failing request is not for the main frame, so it must neither open a dialog nor show
        // the error layer.
        client.onReceivedError(activity.webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(INTRO + "/style.css"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        }, new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "host lookup"; }
        });
        client.onPageFinished(activity.webView, INTRO);
        assertNull(dialog());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.errorImageLayer).getVisibility());
        // Four main-frame failures come in a row: the first three offer retry and close, and the
        // fourth offers only close.
        for (int retry = 0; retry <= 3; retry++) {
            client.onPageStarted(activity.webView, COURSE, null);
            // This older callback reports only main-frame errors. Code -2 is ERROR_HOST_LOOKUP and
            // shows in the message as [-2].
            client.onReceivedError(activity.webView, -2, "host lookup", COURSE);
            client.onPageFinished(activity.webView, COURSE);
            AlertDialog dialog = dialog();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.errorImageLayer).getVisibility());
            // The back key is consumed while the error dialog is up.
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
            if (retry < 3) {
                assertEquals(activity.getString(R.string.webview_loading_error_retry_landscape) + " [-2]", shadowOf(dialog).getMessage().toString());
                assertEquals("CLOSE", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
                // COURSE is loaded first, so the check below proves that retry goes to the intro
                // page rather than reloading the last URL.
                activity.webView.loadUrl(COURSE);
                click(dialog, AlertDialog.BUTTON_POSITIVE);
                assertEquals(INTRO, shadowOf(activity.webView).getLastLoadedUrl());
            } else {
                assertEquals(activity.getString(R.string.webview_loading_error_close_landscape) + " [-2]", shadowOf(dialog).getMessage().toString());
                // On the last failure the negative button is hidden, leaving close as the only
                // choice.
                assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
                click(dialog, AlertDialog.BUTTON_POSITIVE);
            }
        }
        // Three retries were taken, and the final close finishes the activity.
        assertEquals(3, activity.loadErrorCount);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bridgeTogglesDimLayerAndTellsWifiAndVersion() {
        WebViewActivity activity = start(null);
        // The bridge is the object registered under the interface name letsgo. The test calls it
        // as page script would, then idles for the UI work it posts.
        JsBridge bridge = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("letsgo");
        View dim = activity.findViewById(R.id.alertDialogLayer);
        bridge.toggleDimLayer(true);
        idle();
        assertEquals(View.VISIBLE, dim.getVisibility());
        bridge.closeDialog();
        idle();
        assertEquals(View.GONE, dim.getVisibility());

        // The bridge reports false until the active network is a connected TYPE_WIFI one.
        assertFalse(bridge.isConnectedWIFI());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(bridge.isConnectedWIFI());
        assertEquals("1.0", bridge.getVersion());
    }

    @Test
    public void bridgeOpenVideoAsksAboutMobileDataUntilSkipped() {
        WebViewActivity activity = start(null);
        JsBridge bridge = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("letsgo");
        // The device is not on Wi-Fi, so opening a video first asks about mobile data.
        bridge.openVideo("https://video.example/a.mp4");
        AlertDialog ask = dialog();
        assertTrue(ask.isShowing());
        ((CheckBox) ask.findViewById(R.id.skip)).setChecked(true);
        // The skip box is ticked before OK, so confirming saves showDataCheckDialog as true and
        // starts the video player with the URL.
        click(ask, AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("showDataCheckDialog", false));
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://video.example/a.mp4", video.getStringExtra("videoUrl"));

        // With that flag saved the next video starts at once. The latest dialog is still the first
        // one, so no new question appeared.
        bridge.openVideo("https://video.example/b.mp4");
        idle();
        assertSame(ask, ShadowDialog.getLatestDialog());
        assertEquals("https://video.example/b.mp4", shadowOf(activity).getNextStartedActivity().getStringExtra("videoUrl"));
    }

    @Test
    public void bridgeLogoutClearsLoginAndCloseAppFinishes() {
        WebViewActivity activity = start(null);
        // A saved cookie placed beforehand must be removed by logout, which then returns to the
        // intro page.
        prefs().edit().putString("data1", "saved").commit();
        JsBridge bridge = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("letsgo");
        page(activity, BOOK_MAIN);
        bridge.logout();
        idle();
        assertNull(prefs().getString("data1", null));
        assertEquals(INTRO, shadowOf(activity.webView).getLastLoadedUrl());
        // closeApp finishes the activity directly.
        bridge.closeApp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyTogglesPopupOnMainPagesAndGoesBackElsewhere() {
        WebViewActivity activity = start(null);
        View dim = activity.findViewById(R.id.alertDialogLayer);
        page(activity, BOOK_MAIN);
        // On the book main page, back runs the page's popup_func to open its popup and shows the
        // dim layer. A second back closes both.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals("javascript:popup_func('open');", shadowOf(activity.webView).getLastEvaluatedJavascript());
        assertEquals(View.VISIBLE, dim.getVisibility());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals("javascript:popup_func('close');", shadowOf(activity.webView).getLastEvaluatedJavascript());
        assertEquals(View.GONE, dim.getVisibility());

        // With history available, back on the course page and on the login page both go back in
        // the web view, two goBack calls in all.
        shadowOf(activity.webView).setCanGoBack(true);
        page(activity, COURSE);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        page(activity, LOGIN);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
        assertEquals(2, shadowOf(activity.webView).getGoBackInvocations());
    }

    @Test
    public void popupWindowOpensPortraitAndClosesBackToLandscape() {
        WebViewActivity activity = start(null);
        page(activity, BOOK_MAIN);
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        View popupLayer = activity.findViewById(R.id.popupLayer);
        // Robolectric's web view has no handler of its own; a device's posts to the UI thread.
        WebView opener = new WebView(activity) {
            @Override
            public Handler getHandler() {
                return new Handler(Looper.getMainLooper());
            }
        };
        // The loop runs twice so a second popup opens after the first has closed, once shut by the
        // back key and once by the page.
        for (boolean byBackKey : new boolean[]{true, false}) {
            Message open = Message.obtain(new Handler(Looper.getMainLooper()));
            open.obj = activity.webView.new WebViewTransport();
            // onCreateWindow must put the activity's popupWebView into the transport carried by
            // the message.
            chrome.onCreateWindow(opener, false, true, open);
            WebView popup = activity.popupWebView;
            assertSame(popup, ((WebView.WebViewTransport) open.obj).getWebView());
            // Once the popup's page finishes, its layer shows and the screen turns to portrait.
            shadowOf(popup).getWebViewClient().onPageFinished(popup, "https://study.example/popup.aspx");
            idle();
            assertEquals(View.VISIBLE, popupLayer.getVisibility());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
            if (byBackKey) {
                assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
            } else {
                // Closing from the page also removes the popup view from its layer.
                shadowOf(popup).getWebChromeClient().onCloseWindow(popup);
                assertEquals(0, activity.popupLayer.getChildCount());
            }
            // Either way the layer hides and landscape returns.
            assertEquals(View.INVISIBLE, popupLayer.getVisibility());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        }
    }

    @Test
    public void leavingOrScreenOffStopsAudio() {
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        // Leaving the activity stops page audio through audioStop.
        controller.userLeaving();
        idle();
        assertEquals("javascript:audioStop();", shadowOf(controller.get().webView).getLastEvaluatedJavascript());

        WebViewActivity activity = start(null);
        // A screen-off broadcast does the same for a running activity.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals("javascript:audioStop();", shadowOf(activity.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void pageAlertConfirmAndConsoleReachTheUser() {
        WebViewActivity activity = start(null);
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        // These JsResult receivers do nothing; getResult tells whether the page was answered with
        // confirm or cancel.
        JsResult alert = new JsResult(result -> { });
        chrome.onJsAlert(activity.webView, INTRO, "저장했습니다", alert);
        AlertDialog dialog = dialog();
        assertEquals("저장했습니다", shadowOf(dialog).getMessage().toString());
        // OK on a page alert confirms it.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(alert.getResult());

        JsResult confirm = new JsResult(result -> { });
        chrome.onJsConfirm(activity.webView, INTRO, "삭제할까요?", confirm);
        dialog = dialog();
        // The confirm's dialog replaces the alert's, and its negative button cancels the confirm.
        assertNotEquals("저장했습니다", shadowOf(dialog).getMessage().toString());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(confirm.getResult());

        // back key or a tap outside answers the page too
        boolean[] answered = new boolean[1];
        // An alert dismissed this way must still end confirmed, while a dismissed confirm must end
        // cancelled.
        JsResult dismissedAlert = new JsResult(result -> answered[0] = true);
        chrome.onJsAlert(activity.webView, INTRO, "저장했습니다", dismissedAlert);
        dialog().cancel();
        JsResult dismissedConfirm = new JsResult(result -> { });
        chrome.onJsConfirm(activity.webView, INTRO, "삭제할까요?", dismissedConfirm);
        dialog().cancel();
        idle();
        assertTrue(answered[0] && dismissedAlert.getResult());
        assertTrue(shadowOf(dismissedConfirm).wasCancelled());

        chrome.onConsoleMessage(new ConsoleMessage("boom", "page.js", 7, ConsoleMessage.MessageLevel.ERROR));
        // Console output goes to the console log tag in the form [source:line](LEVEL)message.
        assertEquals("[page.js:7](ERROR)boom", ShadowLog.getLogsForTag("console").get(0).msg);
    }
}
