/*
 * Hosts the coursebook web app in a full-screen WebView and acts as the native side for its page
 * and window events. onCreate configures the view, picks a background from the screen's aspect
 * ratio, restores a saved login cookie when the launching intent carries a key, and loads either
 * the intro page or the main book page. Page callbacks drive the loading overlay, orientation,
 * backgrounds, popup windows and the encrypted saving of the UserInfo cookie. Interface methods
 * such as openVideo, setPopupOpen and requestLogout post numbered messages to ActivityHandler,
 * which carries them out on the thread that created the activity.
 */
package kr.co.cytavo.letsgo.coursebook.activity;

import common.util.AppLog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.config.UrlConfig;
import app.crypto.CookieCipher;

import app.webview.CustomWebChromeClient;
import app.webview.CustomWebViewClient;
import app.webview.JsBridge;
import app.webview.PageHost;
import app.webview.ScreenStateReceiver;
import app.webview.TouchBlockListener;
import app.webview.WebEventListener;
import app.webview.WebViewCloseListener;
import app.webview.WebViewConfirmListener;
import app.webview.WebViewReloadListener;

import java.io.File;
import java.util.HashMap;

import kr.co.cytavo.letsgo.coursebook.LetsgoApplication;
import kr.co.cytavo.letsgo.coursebook.R;

/**
 * Passed to CustomWebViewClient and CustomWebChromeClient in configureWebView, so onPageStarted,
 * onPageFinished, onWindowCreated and onWindowClosed here react to page and window events of both
 * the main and popup views.
 */
public class WebViewActivity extends Activity  implements WebEventListener , PageHost {

    /**
     * define variable
     *
     */
    public LinearLayout alertLayer;
    /**
     * Set to this activity in onCreate and used wherever an explicit Context is passed, such as
     * the cookie sync setup and doLogout's file paths.
     */
    public Context context = null;
    /**
     * The main page view, and the default target of executeJavascript when no view is given.
     */
    public WebView
        webView = null
        ;
    public ImageView backgroundImage = null;
    /**
     * Created during construction, so its messages are handled on the looper of the thread that
     * built the activity, which is the main thread.
     */
    public Handler handler = new ActivityHandler(this);
    /**
     * Once this reaches 3, showLoadingError offers only CLOSE instead of RETRY and CLOSE.
     */
    public int  loadErrorCount = 0;
    // 화면 구분값 (7: 4:3 비율, 26: 16:10 비율, 25: 그 외)
    public int screenCategory = 25;
    /**
     * errorLayer is looked up lazily in showLoadingError, which is why onKeyDown and
     * onPageFinished test it for null before use.
     */
    public LinearLayout errorLayer = null, webViewLayer = null;
    public LetsgoApplication app = null;
    /**
     * Tracks whether the page's own popup was opened through togglePopup; flipped there and reset
     * by onPopupDismissed.
     */
    public boolean				popupOpen = false;
    /**
     * Key characters taken from the launching intent's "key" extra; used both to load the saved
     * cookie in onCreate and to encrypt it again in saveCookie.
     */
    public char[] cookieKey = null;
    public FrameLayout loadingLayer = null;
    public CheckBox
        skipCheckBox = null
        ;
    /**
     * URL of the last page the main view finished loading; onWindowClosed checks it to decide
     * whether to go back to landscape.
     */
    public String currentUrl = null;
    public BroadcastReceiver screenReceiver = null;
    /**
     * Captured from the main view at the first page start, so each later page start can restore
     * the original layout before any full-screen override.
     */
    public ViewGroup.LayoutParams webViewLayoutParams = null;
    //팝업관련
    public LinearLayout popupLayer = null;
    /**
     * Window opened by page script through onWindowCreated; set back to null in onWindowClosed.
     */
    public WebView popupWebView = null;


    /**
     * Asks before playing over mobile data unless the user chose to skip the question. The flag
     * "showDataCheckDialog" in prefData defaults to false, so the dialog appears until the
     * checkbox was ticked when a button was pressed; both buttons store the checkbox state, but
     * only the confirm button starts the video. Example: tick the box and press cancel, and the
     * next call plays straight away without asking.
     */
    public void confirmAndPlayVideo(final String url){

        boolean showDataCheckDialog = getSharedPreferences("prefData", Context.MODE_PRIVATE).getBoolean(
                "showDataCheckDialog", false);

        AppLog.debug("isChecked =>" + showDataCheckDialog);

        if (showDataCheckDialog == false) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);


            LayoutInflater inflater = LayoutInflater.from(WebViewActivity.this);
            // The inflated checkbox is kept in skipCheckBox so the button listeners can read its
            // state after the dialog closes.
            View view = inflater.inflate(R.layout.checkbox,
                    null);
            skipCheckBox = (CheckBox) view.findViewById(R.id.skip);

            alertDialog.setView(view);
            alertDialog
                    .setMessage("이동통신망을 이용하여 파일을 재생하시면\n별도의 데이터 통화료가 발생할 수 있습니다.\n\n파일을 재생하시겠습니까?");

            alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    boolean showDataCheckDialog = skipCheckBox
                            .isChecked();
                    SharedPreferences.Editor ed = getSharedPreferences("prefData", Context.MODE_PRIVATE).edit();

                    ed.putBoolean("showDataCheckDialog", showDataCheckDialog);
                    // commit writes synchronously, so the stored flag is in place before the video
                    // screen starts.
                    ed.commit();

                    startVideoActivity(url);

                    return;
                }
            });
            alertDialog.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    boolean showDataCheckDialog = skipCheckBox.isChecked();
                    SharedPreferences.Editor ed = getSharedPreferences("prefData", Context.MODE_PRIVATE).edit();

                    ed.putBoolean("showDataCheckDialog", showDataCheckDialog);
                    ed.commit();

                    return;
                }
            });
            alertDialog.show();
        } else {
            startVideoActivity(url);

        }

    }

    /**
     * Launches VideoViewActivity with the stream address in the "videoUrl" extra.
     */
    public final void startVideoActivity(String url) {

        AppLog.debug("startVideoActivity =>" + url);
        Intent intent = new Intent(this, VideoViewActivity.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("videoUrl", url);
        this.startActivity(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        app = (LetsgoApplication) getApplication();

        setContentView(R.layout.activity_web_view);
        // Keeps the display on while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Set internal references.
        CookieSyncManager.createInstance(context);
        webView = (WebView) findViewById(R.id.mainWebView);
        backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
        webViewLayer = (LinearLayout) findViewById(R.id.webViewLayer);

        HashMap<String, String> headerMap = new HashMap<String, String>();
        // Exposes JsBridge to page script under the name "letsgo"; it is registered before
        // configureWebView enables JavaScript and before the first load.
        webView.addJavascriptInterface(new JsBridge(this, context), "letsgo");
        configureWebView(webView);

        // The listener only logs each touch action and returns false, so every touch still reaches
        // the WebView.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        AppLog.info("onTouch ACTION_DOWN [" + event.getX() + " : " + event.getY());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        AppLog.info("onTouch ACTION_MOVE [" + event.getX() + " : " + event.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                        AppLog.info("onTouch ACTION_UP [" + event.getX() + " : " + event.getY());
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        AppLog.info("onTouch ACTION_CANCEL [" + event.getX() + " : " + event.getY());
                        break;
                    default:
                        AppLog.info("onTouch ACTION_UNDEFINE [" + event.getX() + " : " + event.getY());
                        break;
                }

                return false;
            }
        });

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes the system bar areas, so the ratio reflects the whole panel.
        display.getRealMetrics(metrics);

        int realWidth = metrics.widthPixels;
        int realHeight = metrics.heightPixels;


        AppLog.debug("realWidth =>" + realWidth + " : " + realHeight);

        double screenRatio = 0;

        // Worked examples: 2048x1536 gives 1.333 and category 7, 2560x1600 gives exactly 1.6 and
        // category 26, 1920x1080 gives 1.778 and category 25.
        screenRatio = (double) realWidth / realHeight;

        if (screenRatio < 1.6) {
            //타블렛 4:3비율
            screenCategory = 7;
        } else if (screenRatio == 1.6) {
            //타블렛 16:10비율
            screenCategory = 26;
        } else {
            //스마트폰
            screenCategory = 25;
        }

        // Only the two tablet categories show a background image; category 25 hides the view, and
        // onPageStarted checks that visibility before switching backgrounds later.
        if (screenCategory == 7) {
            setBackgroundImage(R.drawable.coursebook_7_bg_1);
        } else if (screenCategory == 26) {
            setBackgroundImage(R.drawable.coursebook_26_bg_1);
        } else {
            //스마트폰은 백그라운드 이미지 적용안함
            backgroundImage.setVisibility(View.GONE);
        }

        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // All cookies are dropped at start-up, so a session exists only if the saved cookie below
        // is restored.
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().startSync();

        String url = "https://study.example/letsgo/coursebook/intro.aspx";

        Intent it = getIntent();

        if (it != null) {
            cookieKey = it.getCharArrayExtra("key");
            AppLog.debug("key==========>" + cookieKey);

            if (cookieKey != null) {
                // When no cookie text comes back for this key, the intro page stays as the start
                // URL.
                String cookieData = AppLog.loadCookie(context, cookieKey);
                AppLog.debug("cookieData =>" + (cookieData != null));

                if (cookieData != null) {

                    CookieSyncManager.createInstance(context);
                    CookieSyncManager.getInstance().startSync();
                    // The restored cookie is set for the study host and synced before loading, so
                    // the main book page opens already signed in.
                    CookieManager.getInstance().setCookie("study.example", cookieData);
                    CookieSyncManager.getInstance().sync();

                    url = "https://study.example/letsgo/coursebook/book_main.aspx";
                }
            }

            // headerMap is empty, so no extra request headers are sent.
            webView.loadUrl(url, headerMap);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
        // The receiver is registered only once; screenReceiver stays non-null until onDestroy
        // unregisters it, so repeated resumes add no duplicates.
        if (screenReceiver == null) {
            IntentFilter screenFilter = new IntentFilter();
            screenFilter.addAction(Intent.ACTION_SCREEN_ON);
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);

            screenReceiver = new ScreenStateReceiver(this);
            registerReceiver(screenReceiver, screenFilter);
        }
    }

    /**
     * Binds the image view lazily if it is not yet set, then swaps its drawable.
     */
    public final void setBackgroundImage(int resource) {
        if (backgroundImage == null) {
            backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
        }
        backgroundImage.setImageResource(resource);
    }

    /**
     * Static helper so ActivityHandler can finish the activity it holds.
     */
    public static void closeActivity(WebViewActivity activity) {
        activity.finish();
    }

    /**
     * Shows a non-cancelable dialog with the error code appended, then replaces the page with the
     * error layer. Example: with code -2 and loadErrorCount at 1 the retry text ends in " [-2]"
     * and offers RETRY and CLOSE; at 3 or more the close text is used and only CLOSE is offered.
     */
    public final void showLoadingError(int code) {
        String message = getString(R.string.webview_loading_error_retry_landscape);

        message += " [" + code + "]";

        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        alert.setCancelable(false);

        if (loadErrorCount >= 3) {

            message = getString(R.string.webview_loading_error_close_landscape);

            message += " [" + code + "]";

            alert.setMessage(message);
            alert.setPositiveButton("CLOSE", new WebViewConfirmListener(this));
        } else {
            alert.setMessage(message);
            alert.setPositiveButton("RETRY",
                    new WebViewReloadListener(this)).setNegativeButton("CLOSE",
                    new WebViewCloseListener(this));
        }
        alert.show();

        if (errorLayer == null) {
            errorLayer = (LinearLayout) findViewById(R.id.errorImageLayer);
        }
        // The error layer stays up until a later successful onPageFinished hides it; while it is
        // shown, onKeyDown swallows the back key.
        errorLayer.setVisibility(View.VISIBLE);
        webViewLayer.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies one shared set of settings to each view given, covering the main view at creation
     * and each popup view in onWindowCreated.
     */
    public final void configureWebView(WebView... webViews) {

        AppLog.debug("BuildConfig.DEBUG =>false");

        for(WebView webView: webViews) {
            if (LetsgoApplication.DEBUG) {
                // setWebContentsDebuggingEnabled is static and affects every WebView in the
                // process, so the latest call wins.
                WebView.setWebContentsDebuggingEnabled(true);
            } else {
                WebView.setWebContentsDebuggingEnabled(false);
            }

            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

            webView.getSettings().setDefaultTextEncodingName("UTF-8"); //인코딩 설정

            webView.getSettings().setJavaScriptEnabled(true);
            // LOAD_NO_CACHE makes each load fetch from the network instead of reusing cached
            // responses.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

            webView.getSettings().setAppCacheEnabled(true);    //캐시 가능 설정
            webView.getSettings().setLoadsImagesAutomatically(true);

            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setDisplayZoomControls(false);

            // Each view gets its own client instances, both bound to this activity, so their
            // events arrive in the listener methods here.
            webView.setWebViewClient(new CustomWebViewClient(this));

            webView.setWebChromeClient(new CustomWebChromeClient(this,webView,this));
            webView.setVerticalScrollBarEnabled(false);

            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setAllowFileAccess(true);

            // Web databases are stored in the app-private "databases" directory.
            String dir = webView.getContext().getDir("databases", Context.MODE_PRIVATE).getPath();
            webView.getSettings().setDatabaseEnabled(true);
            webView.getSettings().setDatabasePath(dir);

            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // With multiple windows supported, a script's window.open goes to the chrome client's
            // onCreateWindow instead of loading in the same view.
            webView.getSettings().setSupportMultipleWindows(true);

        }
    }

    /**
     * Dispatches numbered requests to the activity it holds: 11 logs out, 12 stops loading, 14 and
     * 15 show and hide the loading layer, 16 sets the alert layer from a Boolean, 17 hides it, 18
     * plays the video URL in obj and 19 stops page audio. Any other code finishes the activity.
     */
    public static class ActivityHandler extends Handler {

        public final WebViewActivity topContext;

        public ActivityHandler(WebViewActivity context) {
            topContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11 :
                    logout(topContext);
                    break;
                case 12 :
                    AppLog.debug("delayed =>" + msg.obj);
                    topContext.webView.stopLoading();
                    break;
                case 14 :
                    setLoadingVisible(topContext, true);
                    break;
                case 15 :
                    setLoadingVisible(topContext, false);
                    break;
                case 16 :
                    // msg.obj must be a Boolean here, as setPopupOpen posts it; another type would
                    // fail the cast.
                    boolean open = (Boolean) msg.obj;
                    setAlertLayerVisible(topContext, open);
                    break;
                case 17 :
                    setAlertLayerVisible(topContext, false);
                    break;
                case 18 :
                    String url = (String) msg.obj;
                    AppLog.debug("PAGE_OPEN_VIDEO================= >" + url);
                    topContext.confirmAndPlayVideo(url);
                    break;
                case 19 :
                    // A null view makes executeJavascript target the main view.
                    runJavascript(topContext, "audioStop();", null);
                    break;
                default :
                    closeActivity(topContext);
                    break;
            }
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        // Cookie syncing pauses while the screen is not in front and restarts in onResume.
        CookieSyncManager.getInstance().stopSync();
    }

    /**
     * Called when the user leaves for another app; posts code 19 so page audio stops.
     */
    @Override
    public void onUserLeaveHint() {   //최근 실행앱 호출시 동작
        super.onUserLeaveHint();
        handler.sendEmptyMessage(19);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Back key rules, checked in order: a visible popup goes back in its own history or is hidden;
     * a visible error layer swallows the key; the login page goes back if it can; the main book
     * and intro pages toggle the page popup instead of leaving; any other page goes back in
     * history. Only when none applies is the alert layer hidden and the key passed on to default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLog.debug("onKeyDown!!!!!!!!!! =>" + keyCode + "   url =>" + webView.getUrl());

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String url = webView.getUrl();
            AppLog.debug("onKeyDown =>" + url);

            if (popupLayer != null && popupLayer.getVisibility() == View.VISIBLE) {
                if (popupWebView != null && popupWebView.canGoBack()) {
                    popupWebView.goBack();
                } else {
                    popupWebView.clearHistory();
                    popupWebView.clearCache(true);
                    popupWebView.clearFocus();
                    // The popup view is hidden but stays attached; onWindowClosed is what removes
                    // it.
                    popupLayer.setVisibility(View.INVISIBLE);

                    // Landscape is restored unless the main page is still on the login host, which
                    // stays portrait.
                    if (!url.startsWith("https://login.example")) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                }
                return true;
            }

            if (errorLayer != null && errorLayer.isShown()) {
                return true;
            }

            if (url.startsWith("https://login.example")) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
            } else if (url.contains("book_main.aspx")) {
                // Clearing history on these top pages means a later back press cannot return to
                // earlier pages.
                webView.clearHistory();
                togglePopup();
                return true;
            }

            if (url.contains("intro.aspx")) {
                webView.clearHistory();
                togglePopup();
                return true;
            }

            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }

            // No page rule handled back, so any open alert layer is closed before the default
            // handling runs.
            applyAlertLayerVisibility(false);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unregisters the receiver added in onResume; the null check and reset keep it from being
     * unregistered twice.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {

    }

    /**
     * Runs at every page start of either view: shows the loading layer through code 14, picks a
     * tablet background for the page type and resets the main view's layout.
     */
    @Override
    public void onPageStarted(WebView view, final String url, Bitmap favicon) {

        AppLog.debug("onPageStarted [" + view.getId() + "] " +url);

        handler.sendEmptyMessage(14);

        if (backgroundImage.getVisibility() == View.VISIBLE) {
            // List pages, audio pages and video pages each map to a numbered background for the
            // current tablet category; any other page sets a white background colour behind the
            // current image. Example: an audio_list.aspx address on a 16:10 tablet gets
            // coursebook_26_bg_3.
            if (url.contains("intro.aspx")
                    || url.contains("book_main.aspx")
                    || url.contains("activity_list.aspx")
                    || url.contains("course_main.aspx")
                    || url.contains("unit_list.aspx")) {  //기본 배경

                if (screenCategory == 7) {
                    setBackgroundImage(R.drawable.coursebook_7_bg_1);
                } else if (screenCategory == 26) {
                    setBackgroundImage(R.drawable.coursebook_26_bg_1);
                }

            } else if (url.contains("audio_list.aspx")) {
                if (screenCategory == 7) {
                    setBackgroundImage(R.drawable.coursebook_7_bg_3);
                } else if (screenCategory == 26) {
                    setBackgroundImage(R.drawable.coursebook_26_bg_3);
                }
            } else if (url.contains("video_list.aspx")) {
                if (screenCategory == 7) {
                    setBackgroundImage(R.drawable.coursebook_7_bg_2);
                } else if (screenCategory == 26) {
                    setBackgroundImage(R.drawable.coursebook_26_bg_2);
                }
            } else {
                backgroundImage.setBackgroundColor(Color.WHITE);
            }
        }

        // Restore, then override: the original layout params go back first, and full-size
        // MATCH_PARENT params replace them if the URL contains any entry of UrlConfig.urls.
        if (webViewLayoutParams == null) {
            webViewLayoutParams = webView.getLayoutParams();
        }
        webView.setLayoutParams(webViewLayoutParams);

        for (String myUrl : UrlConfig.urls){
            if (url.contains(myUrl)) {
                webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

    }

    @Override
    public void onPageFinished(WebView view, String url, final int error, String description) {

        AppLog.debug("onPAgeFinished ==============>" + url);

        // A negative error shows the error dialog and returns early, leaving the loading layer and
        // orientation as they were.
        if (error < 0) {
            showLoadingError(error);
            return;
        }

        // Views are told apart by id, so currentUrl tracks only the main view.
        if (view.getId() == webView.getId()) {
            currentUrl = url;
        }

        //팝업 페이지 로딩이 끝나면 popup layout 보여주기
        if(popupWebView != null){
            // The popup layer becomes visible only after the popup's page has loaded, not when the
            // window is created.
            if(view.getId() == popupWebView.getId()){
                popupLayer.setVisibility(View.VISIBLE);
            }
        }

        // Login pages force portrait; while a popup is visible the orientation set by
        // onWindowCreated is kept; otherwise landscape follows the sensor.
        if (url != null && url.startsWith("https://login.example/")) {
            //login페이지
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (popupLayer != null && popupLayer.getVisibility() == View.VISIBLE) {
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // Hides the loading layer shown by the matching onPageStarted.
        handler.sendEmptyMessage(15);

        if (errorLayer != null && errorLayer.getVisibility() == View.VISIBLE) {
            errorLayer.setVisibility(View.INVISIBLE);
        }

        // Reaching the main book page wipes history so back cannot return to intro or login.
        if (url.contains("book_main.aspx"))
            view.clearHistory();

        // The cookie check for this page URL only gates the save; the UserInfo value itself is
        // always read for the study host.
        String cookies = CookieManager.getInstance().getCookie(url);

        AppLog.debug("cookies =>" + (cookies != null));


        String userInfo = null;
        if (cookies != null) {
            // flush persists in-memory cookies before the UserInfo entry is read and encrypted.
            CookieManager.getInstance().flush();
            userInfo = findCookieValue("study.example", "UserInfo=");
            AppLog.debug("getCookie UserInfo =>" + (userInfo != null));

            // Stores the whole "UserInfo=..." segment as findCookieValue returns it.
            if (userInfo != null)
                saveCookie(userInfo, cookieKey);
        }
    }

    /**
     * When the screen turns off, page audio is stopped by running audioStop on the main view;
     * runOnUiThread runs it at once on the UI thread and posts it from any other thread.
     */
    public void onScreenStateChanged(boolean isScreenState) {
        AppLog.debug("isScreenState =>" + isScreenState);
        AppLog.debug("isScreenState =>" + isScreenState);
        AppLog.debug("isScreenState =>" + isScreenState);
        AppLog.debug("isScreenState =>" + isScreenState);
        AppLog.debug("isScreenState =>" + isScreenState);
        AppLog.debug("isScreenState =>" + isScreenState);


        if (!isScreenState) {     //현재 스크린 상태 on/off
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runJavascript(WebViewActivity.this, "audioStop();", webView);
                }
            });


        }
    }


    /**
     * Finishes directly rather than through the handler, and always reports true.
     */
    @Override
    public boolean finishActivity() {
        super.finish();

        return true;
    }

    /**
     * Logout is posted as code 11 so doLogout runs on the handler's thread.
     */
    @Override
    public boolean requestLogout() {
        handler.sendEmptyMessage(11);
        return true;
    }

    /**
     * Posts code 18 with the URL; the handler then runs the data-usage confirmation.
     */
    @Override
    public boolean openVideo(String url) {
        AppLog.debug("openVideo =>" + url);
        Message msg = new Message();
        msg.what = 18;
        msg.obj = url;
        handler.sendMessage(msg);

        return true;
    }

    /**
     * The flag is boxed into msg.obj for code 16, which sets the alert layer; popupOpen itself is
     * not changed here.
     */
    @Override
    public boolean setPopupOpen(boolean open) {
        Message msg = new Message();
        msg.obj = open;
        msg.what = 16;
        handler.sendMessage(msg);
        return true;

    }

    /**
     * Delegates to the application object.
     */
    @Override
    public boolean isConnectedWifi() {
        return app.isConnectedWifi();
    }

    /**
     * Hides the alert layer through code 17 and marks the page popup closed, so the next
     * togglePopup opens it again.
     */
    @Override
    public boolean onPopupDismissed() {
        handler.sendEmptyMessage(17);
        popupOpen = false;
        return true;
    }

    /**
     * Always returns null.
     */
    @Override
    public String getPageUrl() {
        return null;
    }

    /**
     * Reads versionName from the package manager; returns null, after logging, if this package
     * cannot be found.
     */
    @Override
    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.error("versionName =>" + e.getMessage());
            return null;
        }
    }

    /**
     * Tears down a script-opened popup only while its layer is visible: clears its history and
     * cache, drops the reference, empties and hides the layer, then returns to sensor landscape
     * unless the main page is on the login host. The closing view passed in is only logged.
     */
    @Override
    public void onWindowClosed(WebView view) {
        AppLog.debug("onCloseWindow !!!!!!!!! =>" + currentUrl);

        AppLog.debug("onCloseWindow !!!!!!!!! =>" + view.getUrl());

        if (popupLayer != null && popupLayer.getVisibility() == View.VISIBLE) {
            popupWebView.clearHistory();
            popupWebView.clearCache(true);
            popupWebView = null;
            popupLayer.removeAllViews();
            popupLayer.setVisibility(View.INVISIBLE);

            if (currentUrl != null && !currentUrl.startsWith("https://login.example")) {

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }

        }
    }

    /**
     * Prepares a new script window: applies the shared settings, fixes its user agent, makes it
     * the current popup, places it in the popup layer and switches to portrait. The layer stays
     * hidden until onPageFinished sees this view finish a load.
     */
    @Override
    public void onWindowCreated(WebView popupWebView, Message resultMsg) {
        //웹팝업 레이아웃 처리부분

        if(popupLayer == null) {
            popupLayer = (LinearLayout) findViewById(R.id.popupLayer);
        }

        configureWebView(popupWebView);

        popupWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19");


        this.popupWebView = popupWebView;

        // Clearing first leaves only the newest popup view in the layer.
        popupLayer.removeAllViews();
        popupLayer.addView(popupWebView);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * This and the next two checks always return false.
     */
    @Override
    public boolean isCloseConfirmed() {
        return false;
    }

    @Override
    public boolean isPopupLocked() {
        return false;
    }

    @Override
    public boolean shouldClose() {
        return false;
    }

    /**
     * Flips popupOpen and mirrors it in two places: the native alert layer, which blocks touches
     * on the page layer, and the page script through popup_func with 'open' or 'close'. Example:
     * the first back press on book_main opens both, and the second closes both.
     */
    public final void togglePopup() {
        String command;
        if (!popupOpen) {
            popupOpen = true;
            applyAlertLayerVisibility(true);
            command = "popup_func('open');";
        } else {
            popupOpen = false;
            applyAlertLayerVisibility(false);
            command = "popup_func('close');";
        }
        executeJavascript(command, webView);
    }


    /**
     * Wipes local state: every preference file is deleted, each named preference set is cleared
     * and committed, and after a 100 ms pause the files are deleted again, since commit writes
     * them back. prefData is then cleared, session cookies removed and the intro page reloaded
     * without history. Each block catches its own exceptions, so a failure in the file cleanup
     * still lets the cookie and page reset run.
     */
    public final void doLogout() {
        AppLog.debug("doLogout!!!!!!!!!");
        try {

            File dir = new File(context.getFilesDir().getParent() + "/shared_prefs/");
            File[] files = dir.listFiles();

            String[] children = dir.list();
            for (File file : files)
                AppLog.debug("sharedPreferenceFile file =>" + file.getAbsolutePath() + " / "
                        + file.delete());
            for (int i = 0; i < files.length; i++) {
                // Stripping ".xml" from each listed file name gives the preference set name that
                // getSharedPreferences expects.
                context.getSharedPreferences(children[i].replace(".xml", ""), Context.MODE_PRIVATE)
                        .edit()
                        .clear()
                        .commit();
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException je) {
                AppLog.error("1e =>" + je.getMessage());
            }

            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        } catch (Exception e) {
            AppLog.error("2e =>" + e.getMessage());
            e.printStackTrace();
        }
        // Clearing prefData also resets the data-usage flag and drops the encrypted cookie, so the
        // video prompt returns and no login is restored at the next start.
        getSharedPreferences("prefData", Context.MODE_PRIVATE).edit().clear().commit();

        try {
            // Log Out
            CookieSyncManager cookies = CookieSyncManager.createInstance(this);
            CookieManager manager = CookieManager.getInstance();

            manager.setAcceptCookie(true);
            // Only session cookies are removed here; persistent cookies stay in the cookie store.
            manager.removeSessionCookie();

            cookies.sync();

            webView.clearHistory();
            webView.loadUrl("https://study.example/letsgo/coursebook/intro.aspx");

            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            AppLog.error("e =>" + e.getMessage());
            e.printStackTrace();
        }

    }

    public static void logout(WebViewActivity ctx) {
        ctx.doLogout();
    }

    /**
     * Shows or hides the alert layer and swaps webViewLayer's touch listener: while the layer is
     * shown the listener returns true, consuming touches that reach that layer; when hidden it
     * returns false so touches pass on.
     */
    public final void applyAlertLayerVisibility(boolean visible) {
        if (alertLayer == null) {
            alertLayer = (LinearLayout) findViewById(R.id.alertDialogLayer);
        }
        if (visible) {
            alertLayer.setVisibility(View.VISIBLE);
            webViewLayer.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

        } else {
            alertLayer.setVisibility(View.GONE);
            webViewLayer.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
        }
    }

    /**
     * Static entry point for ActivityHandler.
     */
    public static void setAlertLayerVisible(WebViewActivity ctx, boolean b) {
        ctx.applyAlertLayerVisibility(b);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Binds the loading layer on first use and gives it a TouchBlockListener, then shows or hides
     * it.
     */
    private void setLoadingVisible(boolean state) {
        if (loadingLayer == null) {
            loadingLayer = (FrameLayout) findViewById(R.id.loadingCircularLayout);
            loadingLayer.setOnTouchListener(new TouchBlockListener(this));
        }

        loadingLayer.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    public static void setLoadingVisible(WebViewActivity ctx, boolean state) {
        ctx.setLoadingVisible(state);
    }

    /**
     * Returns the first semicolon-separated segment of the host's cookie string that contains
     * cookieName, trimmed and including the name, or null if the host has no cookies or none
     * match. Example: "a=1; UserInfo=abc; b=2" with "UserInfo=" gives "UserInfo=abc".
     */
    public String findCookieValue(String url, String cookieName) {
        String cookie = CookieManager.getInstance().getCookie(url);
        AppLog.debug("cookies =>" + (cookie != null));

        String result = null;

        if (cookie == null)
            return result;

        String ar[] = cookie.split(";");

        for (String ar1 : ar) {
            AppLog.debug("ar1 ==============>" + ar1.trim().split("=", 2)[0]);

            if (ar1.trim().contains(cookieName)) {
                result = ar1.trim();
                break;
            }
        }

        return result;
    }

    /**
     * Runs a snippet in the given view, or in the main view when view is null; the "javascript:"
     * prefix is added before evaluateJavascript, and the returned value is only logged. A null cmd
     * is logged but not run.
     */
    public final void executeJavascript(String cmd,  WebView view){

        if (view == null) {
            view = webView;
        }
        AppLog.debug("javascriptCommand [" + view.getId() + "] : " + cmd);


        String javascriptCommand = "javascript:" + cmd;

        if (cmd != null) {
            AppLog.debug("command =>" + javascriptCommand);

            view.evaluateJavascript(javascriptCommand, new ValueCallback() {
                @Override
                public void onReceiveValue(Object s) {
                    AppLog.debug("onReceiveValue evaluateJavascript =>" + s);
                }
            });
        }
    }
    /**
     * Static wrapper for ActivityHandler; the second argument is passed on as the script text.
     */
    public static void runJavascript(WebViewActivity topContext, String url, WebView wv) {

        topContext.executeJavascript(url, wv);

    }

    /**
     * Encrypts the cookie with a CookieCipher built from the key characters and stores the result
     * under "data1" in prefData. Any exception, including the one String.copyValueOf throws when
     * pwdKey is null, is logged and nothing is stored.
     */
    public void saveCookie(String cookie, char[] pwdKey) {
        try {
            CookieCipher cc = CookieCipher.create(String.copyValueOf(pwdKey), "Salt", new byte[16]);
            SharedPreferences pref = getSharedPreferences("prefData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("data1", cc.encrypt(cookie));
            editor.commit();
        } catch (Exception e) {
            AppLog.error("Can't save cookie =>" + e.getMessage());
        }
    }


}
