/*
 * Decides at launch whether the dictionary resources are ready, and sends the user to
 * MainActivity, to a prompt dialog or into a download. onCreate sets a hidden horizontal
 * ProgressBar as the whole content and creates a desktop shortcut when the stored version code
 * differs from the running one. With network status 0 it decides offline; otherwise it asks
 * DownLoadUtil for the resource config. The later steps come in as Messages to handleMessage: the
 * config result, dialog choices, progress updates and download errors. mConfigObj is written only
 * when the config message arrives, and onConfigObtained and startDownload read it.
 */
package com.naver.android.globaldict;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.DialogUtilCommon;
import com.naver.android.globaldict.util.DialogUtilResDownload;
import com.naver.android.globaldict.util.DownLoadUtil;
import com.naver.android.globaldict.util.Downloader;
import com.naver.android.globaldict.util.NetworkUtil;
import com.naver.android.globaldict.util.WeakHandler;

import java.util.Locale;

import org.json.JSONObject;

/**
 * The launcher: checks the dictionary and web resources against the server's config, downloads
 * them when the user agrees, then opens MainActivity.
 */
public class LaunchActivity extends Activity implements Handler.Callback {
    /**
     * Both handlers end in handleMessage. mHandler wraps this activity and goes to DownLoadUtil,
     * Downloader and most dialogs; mDialogHandler is bound to the main looper with this activity
     * as its callback and goes to the 3G-download and update dialogs.
     */
    private final WeakHandler mHandler = new WeakHandler(this);
    private final Handler mDialogHandler = new Handler(Looper.getMainLooper(), this);
    /**
     * Set only by the RESOURCE_DOWNLOAD_CONFIG_OBJ_OBTAIN message; onConfigObtained treats a null
     * value as having no config.
     */
    private JSONObject mConfigObj;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in code rather than from a layout; it stays INVISIBLE until
        // RESOURCE_DOWNLOAD_PROGRESS_BAR_INIT gives it a maximum.
        mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setVisibility(View.INVISIBLE);
        setContentView(mProgressBar);

        int appVerCode = CommonUtil.getAppVersionCode(this);
        // Storing the new code right after creating the shortcut keeps it from being created again
        // on later launches of the same version.
        if (CommonUtil.getInstalledAppVerCode() != appVerCode) {
            CommonUtil.createDeskShortCut(this);
            CommonUtil.setInstalledAppVerCode(appVerCode);
        }

        // With status 0 no config is requested: the app goes on only if the resources are already
        // complete, and otherwise shows the network settings dialog.
        if (NetworkUtil.checkNetworkStatus() == 0) {
            if (DownLoadUtil.isResourceDownloadComplete()) {
                startMainActivity();
            } else {
                DialogUtilCommon.showNetworkSettingDialog(this);
            }
            // Returning here skips obtainResourceConfig, so no config message will arrive for this
            // launch.
            return;
        }
        DownLoadUtil.obtainResourceConfig(mHandler);
    }

    /**
     * No config and complete resources opens main; no config and incomplete resources shows the
     * network error dialog. A config with incomplete resources leads to the space, Wi-Fi or 3G
     * dialog. A config with complete but updated resources shows the update dialog, and otherwise
     * main opens.
     */
    private void onConfigObtained() {
        boolean isComplete = DownLoadUtil.isResourceDownloadComplete();
        if (mConfigObj == null) {
            if (isComplete) {
                startMainActivity();
            } else {
                DialogUtilResDownload.showDBDownloadNetworkErrorDialog(this, mHandler);
            }
        } else if (!isComplete) {
            // Space is checked only when the SD card is available; when it is not, the code falls
            // through to the network-type dialogs.
            if (CommonUtil.isSDCardAvaliable() && CommonUtil.getAvaliableSize() < CommonUtil.getUnzippedSizeFromConfig(mConfigObj)) {
                DialogUtilResDownload.showSDCardSpaceNotEnoughDialog(this, mHandler);
            } else if (NetworkUtil.checkNetworkStatus() == 1) {
                // The config size is divided by 1024 twice, so 15728640 becomes "15.0MB";
                // Locale.US keeps the decimal separator a dot.
                String dbSize = String.format(Locale.US, "%.1fMB", CommonUtil.getDBSizeFromConfig(mConfigObj) / 1024f / 1024f);
                DialogUtilResDownload.showDBDownloadNetworkWifiDialog(this, mHandler, dbSize);
            } else {
                DialogUtilResDownload.showDBDownloadNetwork3GDialog(this, mDialogHandler);
            }
        } else if (DownLoadUtil.isResourceUpdated(mConfigObj)) {
            DialogUtilResDownload.showDBUpdateNetworkWifiDialog(this, mDialogHandler);
        } else {
            startMainActivity();
        }
    }

    /**
     * DOWNLOAD_START passes false and UPDATE_START passes true for the background flag; the other
     * two flags are the same for both.
     */
    private void startDownload(boolean isDownloadBackground) {
        new Downloader().downloadResource(mConfigObj, mHandler, true, false, isDownloadBackground);
    }

    /**
     * finish removes the launcher, so pressing back in MainActivity does not come back here.
     */
    private void startMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Returns true for the message codes handled here; unknown codes return false, so the
     * Handler's own handling still runs.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case Downloader.RESOURCE_DOWNLOAD_CONFIG_OBJ_OBTAIN:
                mConfigObj = (JSONObject) msg.obj;
                onConfigObtained();
                break;
            case DialogUtilResDownload.DOWNLOAD_START:
                startDownload(false);
                break;
            case DialogUtilResDownload.UPDATE_START:
                startDownload(true);
                break;
            case DialogUtilResDownload.UPDATE_LATER:
            // Choosing to update later still opens main with the resources already on the device.
            case Downloader.RESOURCE_DOWNLOAD_LAUNCHING_MAIN_ACTIVITY:
                startMainActivity();
                break;
            case DialogUtilResDownload.DOWNLOAD_STOP_APP:
                finish();
                break;
            case Downloader.RESOURCE_DOWNLOAD_PROGRESS_BAR_INIT:
                // msg.obj must be an Integer. The maximum is set before the progress is reset to 0
                // and the bar is shown.
                mProgressBar.setMax((Integer) msg.obj);
                mProgressBar.setProgress(0);
                mProgressBar.setVisibility(View.VISIBLE);
                break;
            case Downloader.RESOURCE_DOWNLOAD_PROGRESS_BAR_UPDATE:
                mProgressBar.setProgress((Integer) msg.obj);
                break;
            case Downloader.RESOURCE_DOWNLOAD_NETWORK_ERROR:
                DialogUtilResDownload.showDBDownloadNetworkErrorDialog(this, mHandler);
                break;
            case Downloader.RESOURCE_DOWNLOAD_MD5_CHECK_FAILD:
                DialogUtilResDownload.showMD5CheckFaildDialog(this, mHandler);
                break;
            case Downloader.RESOURCE_DOWNLOAD_SDCARD_SPACE_NOT_ENOUGH:
                DialogUtilResDownload.showSDCardSpaceNotEnoughDialog(this, mHandler);
                break;
            case Downloader.RESOURCE_DOWNLOAD_SDCARD_IN_USED:
                DialogUtilResDownload.showSDCardInUsedDialog(this, mHandler);
                break;
            default:
                return false;
        }
        return true;
    }
}
