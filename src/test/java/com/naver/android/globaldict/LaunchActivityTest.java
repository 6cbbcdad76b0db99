/*
 * Robolectric tests of LaunchActivity's start-up checks. Depending on the network type, the server
 * state, free storage and what is already downloaded, it either finishes and starts MainActivity
 * or shows an AlertDialog. launch resets the latest dialog, builds the activity and waits for one
 * of those two outcomes, and dialogMessage and assertStartsMain then read whichever happened. Each
 * test sets the network, the server or the DownLoadUtil preferences before calling launch.
 */
package com.naver.android.globaldict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.DownLoadUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

public class LaunchActivityTest extends AppTestCase {

    private static LaunchActivity launch() throws Exception {
        // The reset comes first so that a dialog left by an earlier launch can neither satisfy the
        // wait nor be read as this launch's dialog.
        ShadowAlertDialog.reset();
        final LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The outcome is not settled when setup returns, so this waits until the activity is
        // finishing or a dialog exists.
        waitUntil(() -> activity.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
        return activity;
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Finishing alone is not enough: the next started intent must also name MainActivity.
     */
    private static void assertStartsMain(LaunchActivity activity) {
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void firstStartDownloadsAndReachesMainActivity() throws Exception {
        Intent main = startThroughLauncher();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // After the first start the download-complete flag is set, dict.html is on the sdcard, the
        // stored app version code is 1, and the first broadcast asks the launcher to install a
        // shortcut.
        assertTrue(DownLoadUtil.isResourceDownloadComplete());
        assertTrue(new java.io.File(CommonUtil.getSDCardDir() + "/globaldict/webRes/html/dict.html").isFile());
        assertEquals(1, CommonUtil.getInstalledAppVerCode());
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        // the second start finds everything stored
        assertStartsMain(launch());
        // A start that finds everything stored shows no dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aNewerResourceOnTheServerIsOfferedAsAnUpdate() throws Exception {
        startThroughLauncher();
        JSONObject config = fetchConfig();
        int version = config.getJSONArray("webRes").getJSONObject(0).getInt("version");
        // Stores a webRes html version one below the server's, so the server's counts as newer;
        // for example, server 5 and stored 4.
        RuntimeEnvironment.getApplication().getSharedPreferences("DownLoadUtil", 0).edit().putInt("_webRes_html", version - 1).commit();

        LaunchActivity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New dictionary data is available.", dialogMessage());
        // Declining with the negative button still goes on to MainActivity, and afterwards the
        // config no longer counts as an update.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(activity::isFinishing);
        assertStartsMain(activity);
        assertFalse(DownLoadUtil.isResourceUpdated(config));
    }

    @Test
    public void serverDownOnFirstStartShowsTheNetworkError() throws Exception {
        serverDown();
        LaunchActivity activity = launch();
        assertEquals("The dictionary data could not be downloaded. Please check your network and try again.", dialogMessage());
        // On the download error dialog, the positive button closes the app without starting
        // MainActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(activity::isFinishing);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutAConnectionOnlyDownloadedResourcesOpenTheApp() throws Exception {
        // With this network setting, the launch shows the no-connection dialog. Once the
        // preferences mark the resource download as complete, the same setting lets the launch go
        // straight to MainActivity.
        setNetwork(-1);
        launch();
        assertEquals("No network connection. Please check your network settings.", dialogMessage());

        RuntimeEnvironment.getApplication().getSharedPreferences("DownLoadUtil", 0).edit().putBoolean("RESOURCE_DOWNLOAD_COMPLETE", true).commit();
        assertStartsMain(launch());
    }

    @Test
    public void aMobileNetworkOrAFullSdcardAsksFirst() throws Exception {
        ensureServer();
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        launch();
        assertEquals("You are not on Wi-Fi. Downloading over a mobile network may cost data charges.", dialogMessage());

        // Registers 100 blocks with zero free for external storage. The network is still mobile,
        // so the space message shown next outranks the mobile-data warning.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
        launch();
        assertEquals("There is not enough free space to store the dictionary data.", dialogMessage());
    }
}
