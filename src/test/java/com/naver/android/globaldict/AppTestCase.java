/*
 * Sets up the base for Robolectric tests of the app. Before each test it clears the static
 * singletons and caches the app keeps for the whole process, and it reports a mounted sdcard. Its
 * helpers run a Python dictionary server process, set the active network, break the server URLs,
 * and drive the launch and download flows. Helpers that need the server call ensureServer first.
 * Background threads post to the main looper, which Robolectric runs only when asked, so every
 * wait goes through waitUntil, which idles that looper between checks.
 */
package com.naver.android.globaldict;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.naver.android.globaldict.dbmanager.LineDictWordCardDBManager;
import com.naver.android.globaldict.util.AppConfigUtil;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.Downloader;
import com.naver.android.globaldict.util.HybridWebviewFactory;
import com.naver.android.globaldict.util.NcikuDictJni;
import com.naver.android.globaldict.util.WeakHandler;
import com.naver.android.hybrid.HybridWebViewClient;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Base of the tests: the real Application from the manifest, the app's process-wide state reset
 * before each test, a free sdcard, and the dictionary server stand-in when a test asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * One server process serves the whole JVM; the shutdown hook destroys it when the JVM exits.
     */
    private static Process sServer;

    @Before
    public void resetAppState() throws Exception {
        // Reflection is needed because the field is private. The previous test's helper is closed
        // before the field is nulled, so its database is not left open.
        Field helper = LineDictWordCardDBManager.class.getDeclaredField("mDbHelper");
        helper.setAccessible(true);
        if (helper.get(null) != null) {
            // the last test's database
            ((SQLiteOpenHelper) helper.get(null)).close();
        }
        // Clearing these statics keeps state from an earlier test out of the next one.
        setStatic(LineDictWordCardDBManager.class, "mDbManager", null);
        setStatic(LineDictWordCardDBManager.class, "mDbHelper", null);
        setStatic(CommonUtil.class, "CURRENT_DICT_TYEP", null);
        setStatic(CommonUtil.class, "DEFAULT_PRON", null);
        setStatic(AppConfigUtil.class, "appConfig", null);
        setStatic(NcikuDictJni.class, "sInstance", null);
        HybridWebviewFactory.clear();
        // Resets the error-popup flag so a popup shown in one test does not hide one in the next.
        HybridWebViewClient.POPUP_ERROR_PAGE_SHOWING = false;
        // a mounted sdcard with 1 GiB free
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Total, free and available block counts are equal, so the card appears empty: 262144
        // blocks of 4096 bytes make 1 GiB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 262144, 262144);
    }

    /**
     * A renamed or removed field throws NoSuchFieldException here, which makes setup fail for
     * every test.
     */
    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Starts the server stand-in unless one already answers. */
    protected static synchronized void ensureServer() throws Exception {
        // A server that already answers is reused, even one this class did not start.
        if (serverAnswers()) {
            return;
        }
        // A process that was started but does not answer yet is not started again, only waited
        // for. Its output and errors go together to target/dict_server.log.
        if (sServer == null) {
            sServer = new ProcessBuilder("python3", "stubs/dict_server.py").redirectErrorStream(true)
                    .redirectOutput(new File("target/dict_server.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> sServer.destroy()));
        }
        // The deadline is 10 s, polled every 100 ms, which gives about 100 probes before the test
        // fails.
        long deadline = System.currentTimeMillis() + 10000;
        while (!serverAnswers()) {
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("the dictionary server stand-in does not answer");
            }
            Thread.sleep(100);
        }
    }

    private static boolean serverAnswers() {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL("http://dictionary.example/ping").openConnection();
            con.setConnectTimeout(500);
            // The 500 ms connect timeout keeps each probe short. Any exception or any status other
            // than 200 counts as not answering.
            return con.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    /** The server's resource config, fetched as the app asks for it. */
    protected static JSONObject fetchConfig() throws Exception {
        ensureServer();
        // This fetches the same URL the app uses, and reads it without checking the status.
        HttpURLConnection con = (HttpURLConnection) new URL(AppConfigUtil.getInstance().getResourceConfigUrl()).openConnection();
        return new JSONObject(CommonUtil.inputStream2String(con.getInputStream()));
    }

    /** Downloads the config's resources as LaunchActivity does; returns the messages posted. */
    protected static List<Integer> download(JSONObject config) throws Exception {
        final List<Integer> messages = Collections.synchronizedList(new ArrayList<Integer>());
        new Downloader().downloadResource(config, new WeakHandler(msg -> messages.add(msg.what)), true, false);
        // Waits for one of the three terminal messages: MainActivity launching, MD5 failure or
        // network error. If none arrives within 20 s, waitUntil throws an AssertionError.
        waitUntil(() -> messages.contains(Downloader.RESOURCE_DOWNLOAD_LAUNCHING_MAIN_ACTIVITY)
                || messages.contains(Downloader.RESOURCE_DOWNLOAD_MD5_CHECK_FAILD)
                || messages.contains(Downloader.RESOURCE_DOWNLOAD_NETWORK_ERROR));
        return messages;
    }

    /** The active network: a ConnectivityManager type, or -1 for none. */
    protected static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) GlobalDictApplication.getCurrentApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type clears the active network, so checkNetworkStatus returns 0. TYPE_WIFI
        // gives a connected wifi network, so it returns 1.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Points the app's server urls at port 9 of this machine, where nothing listens. */
    protected static void serverDown() throws Exception {
        Field url = AppConfigUtil.class.getDeclaredField("mResourceConfigUrl");
        url.setAccessible(true);
        // Nothing listens on that port, so each request the app makes fails to connect, which
        // drives the app into its error paths.
        url.set(AppConfigUtil.getInstance(), "http://dictionary.example:9/android/1/config.dict");
        Field host = AppConfigUtil.class.getDeclaredField("mHostUrl");
        host.setAccessible(true);
        host.set(AppConfigUtil.getInstance(), "http://dictionary.example:9");
    }

    /**
     * Starts the app from the launcher on wifi, accepts the download in its dialog and returns the
     * intent that starts MainActivity.
     */
    protected static Intent startThroughLauncher() throws Exception {
        ensureServer();
        setNetwork(ConnectivityManager.TYPE_WIFI);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(GlobalDictApplication.getCurrentApplicationContext(), LaunchActivity.class);
        final LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        // The launcher either finishes on its own or shows the download dialog, and this waits for
        // whichever comes first.
        waitUntil(() -> launch.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
        if (!launch.isFinishing()) {
            // In this dialog it is the negative button that accepts the download.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            waitUntil(launch::isFinishing);
        }
        // This is the last intent the LaunchActivity started, or null if it started none.
        return shadowOf(launch).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The limit is 20 s. The 20 ms sleep between checks gives background threads time to post
        // their results.
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // idle runs every task already posted to the main looper, including handler messages,
            // before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
