/*
 * Shows download and network dialogs from DialogUtilResDownload and DialogUtilCommon under
 * Robolectric, clicks their buttons, and records the message code each click posts. One callback
 * serves both a WeakHandler and a main-looper Handler, and it appends msg.what to posted. That
 * lets click read the latest code whichever handler type a dialog was given.
 */
package com.naver.android.globaldict.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.naver.android.globaldict.AppTestCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class DialogsTest extends AppTestCase {
    /**
     * JUnit makes a new instance for each test, so each test gets its own started activity and an
     * empty posted list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Integer> posted = new ArrayList<Integer>();
    private final Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            posted.add(msg.what);
            return true;
        }
    };
    private final WeakHandler weakHandler = new WeakHandler(callback);
    private final Handler handler = new Handler(Looper.getMainLooper(), callback);

    /**
     * Clicks a button on the newest dialog and idles the main looper so the posted message reaches
     * the callback. It then takes the last code; if nothing was posted, the remove throws.
     */
    private int click(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return posted.remove(posted.size() - 1);
    }

    @Test
    public void eachButtonPostsItsCode() {
        // Each of these four error dialogs posts DOWNLOAD_STOP_APP from its positive button.
        DialogUtilResDownload.showMD5CheckFaildDialog(activity, weakHandler);
        assertEquals(DialogUtilResDownload.DOWNLOAD_STOP_APP, click(DialogInterface.BUTTON_POSITIVE));
        DialogUtilResDownload.showSDCardInUsedDialog(activity, weakHandler);
        assertEquals(DialogUtilResDownload.DOWNLOAD_STOP_APP, click(DialogInterface.BUTTON_POSITIVE));
        DialogUtilResDownload.showSDCardSpaceNotEnoughDialog(activity, weakHandler);
        assertEquals(DialogUtilResDownload.DOWNLOAD_STOP_APP, click(DialogInterface.BUTTON_POSITIVE));
        DialogUtilResDownload.showDBDownloadNetworkErrorDialog(activity, weakHandler);
        assertEquals(DialogUtilResDownload.DOWNLOAD_STOP_APP, click(DialogInterface.BUTTON_POSITIVE));

        // On the 3G dialog, positive starts the download and negative stops the app.
        DialogUtilResDownload.showDBDownloadNetwork3GDialog(activity, handler);
        assertEquals(DialogUtilResDownload.DOWNLOAD_START, click(DialogInterface.BUTTON_POSITIVE));
        DialogUtilResDownload.showDBDownloadNetwork3GDialog(activity, handler);
        assertEquals(DialogUtilResDownload.DOWNLOAD_STOP_APP, click(DialogInterface.BUTTON_NEGATIVE));

        // The Wi-Fi dialog's buttons are the other way round: positive stops and negative starts.
        // Its title ends with the given size text.
        DialogUtilResDownload.showDBDownloadNetworkWifiDialog(activity, weakHandler, "1.5MB");
        assertEquals("Download dictionary data: 1.5MB", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(DialogUtilResDownload.DOWNLOAD_STOP_APP, click(DialogInterface.BUTTON_POSITIVE));
        DialogUtilResDownload.showDBDownloadNetworkWifiDialog(activity, weakHandler, "1.5MB");
        assertEquals(DialogUtilResDownload.DOWNLOAD_START, click(DialogInterface.BUTTON_NEGATIVE));

        DialogUtilResDownload.showDBUpdateNetworkWifiDialog(activity, handler);
        // On the update dialog, positive posts UPDATE_LATER and negative UPDATE_START.
        assertEquals(DialogUtilResDownload.UPDATE_LATER, click(DialogInterface.BUTTON_POSITIVE));
        DialogUtilResDownload.showDBUpdateNetworkWifiDialog(activity, handler);
        assertEquals(DialogUtilResDownload.UPDATE_START, click(DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void networkSettingDialogOpensTheSettings() {
        DialogUtilCommon.showNetworkSettingDialog(activity);
        // The negative button of the network-setting dialog launches an activity with
        // Settings.ACTION_SETTINGS.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // The third argument becomes the dialog's title.
        DialogUtilCommon.showRemindDialogWithTitle(activity, "saved", "Word cards");
        assertEquals("Word cards", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
