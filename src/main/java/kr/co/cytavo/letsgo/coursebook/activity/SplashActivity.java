/*
 * Gates app start-up before the course content opens. On every resume outside DEBUG builds it runs
 * root checks and requires a Play Store installer, then starts a NetworkCheckTask thread if the
 * device is online. checkVersion hashes the installed APK and the signing certificate, then
 * listens at Firebase path version/<versionCode>. A matching server record hands the server's key
 * characters to SplashCharTask on the UI thread; otherwise an alert is raised. Each failure is an
 * integer code sent to MessageHandler, which reuses one non-cancelable AlertDialog, and a
 * TimeoutThread sends code 103 if no data arrives within 20 seconds.
 */
package kr.co.cytavo.letsgo.coursebook.activity;

import common.util.AppLog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.widget.ImageView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.scottyab.rootbeer.RootBeer;
import com.scottyab.rootbeer.util.QLog;

import app.webview.FinishOnClickListener;
import app.webview.FinishOnDismissListener;
import app.webview.MarketLaunchListener;
import app.webview.NetworkCheckTask;
import app.webview.SplashActionListener;
import app.webview.SplashCharTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;

import kr.co.cytavo.letsgo.coursebook.LetsgoApplication;
import kr.co.cytavo.letsgo.coursebook.R;
import kr.co.cytavo.letsgo.coursebook.vo.Version;

public class SplashActivity extends Activity {

    /**
     * Assigned in onCreate; MessageHandler builds its dialog from it, so codes must only be sent
     * after onCreate, as every sender here is.
     */
    public Context context = null;

    public LetsgoApplication app = null;

    public boolean isTablet;

    /**
     * The field initializer runs when the activity is constructed on the main thread, so the
     * no-argument Handler binds to the main Looper and messages sent from TimeoutThread or other
     * threads are handled where a dialog may be shown.
     */
    public Handler handler = new MessageHandler(this);

    /**
     * A single dialog, created lazily by MessageHandler and reused for every code.
     */
    public AlertDialog alertDialog = null;

    public ValueEventListener valueListener = null;
    public DatabaseReference databaseReference = null;
    /**
     * True while the first Firebase answer is pending: set when the timeout starts, cleared in
     * onDataChange and read by TimeoutThread after its sleep.
     */
    public boolean waitingForDatabase = false;

    /**
     * The null check in checkVersion keeps this to one timeout thread per activity instance even
     * if checkVersion runs again.
     */
    public Thread timeoutThread = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_splash);

        app = (LetsgoApplication) getApplicationContext();

        context = this;

        // The ratio is only logged; it does not affect the layout.
        String imageRatio = "16:10";
        int coursebookType = app.getCoursebookType(this);


        ImageView imageViewBg = (ImageView) findViewById(R.id.imageView_bg);

        // Type 7 gets the 4:3 background and type 26 the 16:10 one; any other type keeps the image
        // from the layout.
        if (coursebookType == 7) {
            imageViewBg.setImageResource(R.drawable.coursebook_7_bg_1);
            imageRatio = "4:3";
            AppLog.debug(imageRatio);
        } else if (coursebookType == 26) {
            imageRatio = "16:10";
            AppLog.debug(imageRatio);
            imageViewBg.setImageResource(R.drawable.coursebook_26_bg_1);
        } else {
            imageRatio = "16:9";
            AppLog.debug(imageRatio);
        }


        // Read from a boolean resource and only logged here.
        isTablet = getResources().getBoolean(R.bool.isTablet);

        if (isTablet)
            AppLog.debug("is TABELT!!!!!!!!!!!!!");
        else
            AppLog.debug("is PHONE!!!!!!!!!!!!!!");

    }


    @Override
    public void onResume() {
        super.onResume();

        AppLog.debug("letsgoApplication.DEBUGletsgoApplication.=>" + LetsgoApplication.DEBUG);

        // In DEBUG builds the root and installer gates are skipped and only the network check
        // remains.
        if (!LetsgoApplication.DEBUG) {

            boolean isRooted = false;

            RootBeer beer = new RootBeer(context);
            // silences the root checker's logging
            beer.setLogging(false);
            // LOGGING_LEVEL is static, so this silences QLog output for the whole process, not
            // just this RootBeer instance.
            QLog.LOGGING_LEVEL = QLog.NONE;

            // We check which details of the device to ensure whether is rooted or not here:
            AppLog.debug("beer.detectRootManagementApps(); =>" + beer.detectRootManagementApps());
            AppLog.debug("beer.detectPotentiallyDangerousApps(); =>" + beer.detectPotentiallyDangerousApps());
            AppLog.debug("beer.checkForSuBinary(); =>" + beer.checkForSuBinary());
            AppLog.debug("beer.checkForBusyBoxBinary(); =>" + beer.checkForBusyBoxBinary());

            // looks for debuggable or insecure system properties
            Map<String, String> dangerousProps = new HashMap<>();
            dangerousProps.put("ro.debuggable", "1");
            dangerousProps.put("ro.secure", "0");
            String[] lines = null;
            try {
                // The Scanner with delimiter \A returns the whole output as one token, which is
                // then split into lines; empty output makes next() throw NoSuchElementException,
                // which is caught and leaves lines null.
                Process process = Runtime.getRuntime().exec("getprop");
                InputStream inputStream = process.getInputStream();
                if (inputStream != null) {
                    Scanner scanner = new Scanner(inputStream);
                    lines = scanner.useDelimiter("\\A").next().split("\n");
                    scanner.close();
                }
                process.destroy();
            } catch (IOException | NoSuchElementException e) {
                e.printStackTrace();
            }
            boolean dangerousPropsFound = false;
            if (lines != null) {
                for (String line : lines) {
                    for (String key : dangerousProps.keySet()) {
                        // getprop prints lines such as "[ro.secure]: [0]"; that line contains the
                        // key ro.secure and the value "[0]", so it sets dangerousPropsFound.
                        if (line.contains(key)) {
                            String badValue = "[" + dangerousProps.get(key) + "]";
                            if (line.contains(badValue)) {
                                QLog.v(key + " = " + badValue + " detected!");
                                dangerousPropsFound = true;
                            }
                        }
                    }
                }
            }
            AppLog.debug("beer.checkForDangerousProps(); =>" + dangerousPropsFound);

            AppLog.debug("beer.checkForRWPaths(); =>" + beer.checkForRWPaths());
            AppLog.debug("beer.detectTestKeys(); =>" + beer.detectTestKeys());
            AppLog.debug("beer.checkSuExists(); =>" + beer.checkSuExists());
            AppLog.debug("beer.checkForRootNative(); =>" + beer.checkForRootNative());
            AppLog.debug("beer.checkForMagiskBinary(); =>" + beer.checkForMagiskBinary());

            // isRooted is the OR of eight RootBeer checks; any one true sends code 101 and
            // returns, so neither the installer check nor the network and version checks run.
            isRooted = (beer.detectRootManagementApps() || beer.detectPotentiallyDangerousApps() || beer.checkForSuBinary() || beer.checkForRWPaths()
                    || beer.detectTestKeys() || beer.checkSuExists() || beer.checkForRootNative() || beer.checkForMagiskBinary());

            if (isRooted) {
                AppLog.error("this device is rooted.");
                handler.sendEmptyMessageDelayed(101, 200);

                return;
            }

            // Null when the package was installed without an installer app; anything not starting
            // with the Play Store package name sends code 106.
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

            AppLog.debug("installer =>" + installer);

            boolean isActivated = (installer != null && installer.startsWith("com.android.vending")) ? true : false;

            if (!isActivated) {
                handler.sendEmptyMessageDelayed(106, 200);
                return;
            }

        }

        // This runs on every resume, so each return to the foreground repeats the checks and
        // starts another NetworkCheckTask thread.
        if (app.isNetworkConnected()) {

            Thread thread  = new Thread(new NetworkCheckTask(this));

            thread.start();

        } else {
            handler.sendEmptyMessageDelayed(102, 200);
        }

    }


    /**
     * Builds a local Version from package data and two SHA-256 digests, then registers a Firebase
     * listener and a timeout that decide the next step.
     */
    public final void checkVersion() {

        Version currentVersion = null;
        PackageInfo info = null;
        String versionName = null;
        String skey = null;


        try {

            ApplicationInfo ai = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .applicationInfo;

            // sourceDir is the installed APK; it is hashed in 2048-byte chunks until read returns
            // -1.
            File source = new File(ai.sourceDir);

            FileInputStream fis = null;

            fis = new FileInputStream(source);


            MessageDigest md = null;
            try {
                md = MessageDigest.getInstance("SHA-256");
                md.reset();
                byte[] buf = new byte[2048];
                int read = 0;
                while ((read = fis.read(buf)) != -1) {
                    md.update(buf, 0, read);
                }
                fis.close();

                byte[] digest = md.digest();

                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < digest.length; i++) {
                    // Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
                    // keeping each byte as two digits: 0x0a gives 266, "10a", then "0a".
                    stringBuffer.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
                }

                skey = stringBuffer.toString();

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


        PackageManager pm = this.getPackageManager();
        String packageName = this.getPackageName();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            Signature signatures[] = packageInfo.signatures;
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // Only the first signing certificate is digested.
            md.update(signatures[0].toByteArray());
            // Flag 0 is Base64.DEFAULT, whose output ends with a newline; trim removes it before
            // the result is stored in versionName.
            String cert = Base64.encodeToString(md.digest(), 0);
            AppLog.debug("cert =>"+ cert);
            cert = cert.trim();
            versionName = cert;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }


        AppLog.debug("context.getPackageName() =>" + context.getPackageName());
        try {
            info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);

            AppLog.debug("info =>" + info);

            // The APK hash goes in as the third argument and the certificate digest as the fourth;
            // either stays null if its step failed, while the Version is still built.
            if (info != null)
                currentVersion = new Version(info.versionCode, info.versionName, skey, versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            AppLog.error(
                    "Can't find " + context.getPackageName() + " ===>"
                            + e);
        }

        if (info == null) {
            AppLog.error("versionInfo is null");
        }

        // currentVersion is null only when the package lookup failed; code 105 then shows the
        // message with "[-10]" appended.
        if (currentVersion == null) {

            Message msg = new Message();
            msg.what = 105;
            msg.obj = "[-10]";
            handler.sendMessage(msg);

            return;
        }
        System.out.println("currentVersion =>" + currentVersion.getName());
        System.out.println("currentVersion =>" + currentVersion.getSkey());

        // Keyed by the installed versionCode: code 12 reads "version/12".
        final String address = "version/" + currentVersion.getCode();

        // reference to the version entry of the installed build
        databaseReference = FirebaseDatabase.getInstance().getReference(address);
        // Firebase keeps no local sync for this location.
        databaseReference.keepSynced(false);

        AppLog.debug("databaseReference =>" + databaseReference);

        final Version finalCurrentVersion = currentVersion;


        // Firebase delivers these callbacks on the main thread. onCancelled only logs and leaves
        // waitingForDatabase true, so a cancelled read ends in timeout alert 103 after 20 seconds.
        valueListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                AppLog.debug("onCancelled:" + databaseError.getMessage());
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                waitingForDatabase = false;
                AppLog.debug("dataSnapshot =>" + dataSnapshot);

                if (dataSnapshot.exists()) {

                    Version serverVersioInfo = dataSnapshot.getValue(Version.class);
                    System.out.println("currentVersion =>" + finalCurrentVersion);
                    System.out.println("serverVersioInfo =>" + serverVersioInfo);

                    // Both copies are rebuilt in getCode, getName, getKey, getSkey order; only
                    // getSkey decides the outcome below.
                    Version currentVersion = new Version(finalCurrentVersion.getCode(), finalCurrentVersion.getName(), finalCurrentVersion.getKey(), finalCurrentVersion.getSkey());
                    Version serverVersion = new Version(serverVersioInfo.getCode(), serverVersioInfo.getName(), serverVersioInfo.getKey(), serverVersioInfo.getSkey());

                    System.out.println("cv=" + currentVersion.toString());
                    System.out.println("sv=" + serverVersion.toString());

                    AppLog.debug("current skey"+currentVersion.getSkey());
                    AppLog.debug("server Info skey"+serverVersioInfo.getSkey());

                    // A version is accepted only when the getSkey strings match, regardless of
                    // code; any difference sends code 104.
                    if (!currentVersion.getSkey().equals(serverVersioInfo.getSkey())) {

                        AppLog.error("Server Version Code is higher than me~~~~~~~~~~~~~~~~~~~~ =>" + serverVersion.toString());
                        handler.sendEmptyMessageDelayed(104, 200);
                    } else {
                        AppLog.debug("My version is latest.");

                        // The server record's getKey characters go to SplashCharTask, posted to
                        // the UI thread.
                        runOnUiThread(new SplashCharTask(SplashActivity.this, serverVersioInfo.getKey().toCharArray()));

                    }
                } else {
                    AppLog.debug("checkVersion() data is not exists");
                    // No record at the path sends 105 with the local code in brackets, such as
                    // "[12]".
                    handler.sendMessageDelayed(handler.obtainMessage(105, "[" + finalCurrentVersion.getCode() + "]"), 200);
                }
            }
        };

        // registers the value listener on the reference
        databaseReference.addValueEventListener(valueListener);

        if (timeoutThread == null) {
            waitingForDatabase = true;
            timeoutThread = new TimeoutThread();
            timeoutThread.start();
        }

    }

    /**
     * Static entry point that forwards to checkVersion on the given activity.
     */
    public static void runVersionCheck(SplashActivity activity) {
        activity.checkVersion();
    }

    /**
     * Inner class so it can read the outer activity's waitingForDatabase and handler.
     */
    public class TimeoutThread extends Thread {

        @Override
        public void run() {

            long timeoutTimer = 0L;
            long startTime = System.currentTimeMillis();

            try {
                // Fixed 20-second wait; timeoutTimer is measured only for the log line.
                Thread.sleep(20 * 1000);

                timeoutTimer = System.currentTimeMillis() - startTime;

                AppLog.debug("databaseReference connecting is timeout!!!" + timeoutTimer);

                // If onDataChange already cleared the flag, nothing is sent; otherwise 103 with
                // "[-220]" appended.
                if (waitingForDatabase) {

                    Message msg = new Message();
                    msg.what = 103;
                    msg.obj = "[-220]";
                    handler.sendMessage(msg);
                }


            } catch (InterruptedException e) {
                AppLog.info("Thread inttrrupted");
            }
        }
    }


    /**
     * NEW_TASK with CLEAR_TASK replaces the current task, so the splash leaves the back stack; the
     * char array travels under "key", the transition animation is disabled, and any exception from
     * starting is printed and swallowed.
     */
    public void openWebView(Context context, char[] bytes) {

        try {

            Intent intent = new Intent(context, WebViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            intent.putExtra("key", bytes);
            startActivity(intent);
            overridePendingTransition(0, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Null-safe: dismisses only a dialog that exists and is showing.
     */
    public void dismissDialog(Dialog dialog){
        if(dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    /**
     * Static nested class holding a final reference to the activity whose dialog and context it
     * uses.
     */
    public static class MessageHandler extends Handler {

        public final SplashActivity activity;

        public MessageHandler(SplashActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message message) {

            // Built on the first message and then reused; being non-cancelable, the back key and
            // outside touches do not close it.
            if (activity.alertDialog == null) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity.context, R.style.MyAlertDialogStyle);
                activity.alertDialog = alertBuilder.create();
                activity.alertDialog.setCancelable(false);
            }
            AlertDialog alertDialog = activity.alertDialog;

            // A dialog still showing from an earlier code is dismissed before it is reconfigured
            // for this one.
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();



            AppLog.debug("showAlertDialog =>" + message.what);
            // Fallback text, used on the dialog when a resource lookup below throws.
            String alertMessage = "잠시 후 다시 사용해주시기 바랍니다.";

            // 101 rooted, 102 offline, 103 load timeout, 104 update guide, 105 version connection,
            // 106 installer; all but 104 get a single confirm button with FinishOnClickListener.
            switch (message.what) {
                case 106:
                    try {
                        alertMessage = activity.getString(R.string.alert_error_device_installed);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    alertDialog.setMessage(alertMessage);
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "확인", new FinishOnClickListener(activity));
                    break;
                case 101:
                    try {
                        alertMessage = activity.getString(R.string.alert_error_device_rooted);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    alertDialog.setMessage(alertMessage);
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "확인", new FinishOnClickListener(activity));
                    break;

                case 102:
                    try {
                        alertMessage = activity.getString(R.string.alert_error_device_offline);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    alertDialog.setMessage(alertMessage);
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "확인", new FinishOnClickListener(activity));
                    break;

                case 105:
                    try {
                        alertMessage = activity.getString(R.string.alert_error_version_connection_splash);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    // Code 105 requires a non-null obj; both senders in checkVersion supply a
                    // bracketed string.
                    alertDialog.setMessage(alertMessage + message.obj.toString());
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "확인", new FinishOnClickListener(activity));
                    break;
                case 103:
                    try {
                        alertMessage = activity.getString(R.string.alert_error_version_loading_timeout_splash);
                        // Here setMessage sits inside the try, so a failed lookup leaves the
                        // dialog's previous message.
                        alertDialog.setMessage(alertMessage+ message.obj.toString());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "확인", new FinishOnClickListener(activity));
                    break;
                // Code 1 and the default set only the button, leaving whatever message the reused
                // dialog already holds, or none on first use.
                case 1:
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "확인", new FinishOnClickListener(activity));
                    break;
                case 104:

                    try {
                        alertMessage = activity.getString(R.string.alert_guide_lastest_version);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    alertDialog.setMessage(alertMessage);
                    // Code 104 is the only case with two buttons and a dismiss listener; that
                    // dismiss listener stays attached to the reused dialog for later codes.
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "업데이트", new MarketLaunchListener(activity));
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "종료", new SplashActionListener(activity));
                    alertDialog.setOnDismissListener(new FinishOnDismissListener(activity));
                    break;
                default:
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "확인", new FinishOnClickListener(activity));
                    break;
            }

            AppLog.debug("alertMessage =>" + alertMessage);
            // Shown only after the message and buttons for this code are set.
            alertDialog.show();

        }
    }
}
