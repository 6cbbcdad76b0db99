/*
 * Shows the blocking dialogs used around resource download and update. Each button click posts an
 * empty message carrying one of the four codes declared here to a handler the caller supplies, and
 * that handler decides whether to stop, start or defer. Every dialog here turns off back-key and
 * outside-touch cancel, so the user can leave only through a button, and each button sends a
 * message. Most methods take a WeakHandler, while the 3G download and update prompts take a plain
 * Handler.
 */
package com.naver.android.globaldict.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;

import com.naver.android.globaldict.R;

public class DialogUtilResDownload {
	/**
	 * Message codes that the dialogs post to the handler; callers switch on these values, so they
	 * must stay distinct.
	 */
	final public static int DOWNLOAD_STOP_APP = 0x200;
	final public static int DOWNLOAD_START = 0x201;
	final public static int UPDATE_START = 0x202;
	final public static int UPDATE_LATER = 0x203;

	/**
	 * Reports a failed MD5 check; its single button posts DOWNLOAD_STOP_APP.
	 */
	public static void showMD5CheckFaildDialog(final Context context,
			final WeakHandler handler) {
		Resources res = context.getResources();
		String content = res
				.getString(R.string.resource_download_md5_checkfaild_content);
		String yesBtnStr = res
				.getString(R.string.resource_download_md5_checkfaild_btn1);

		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setMessage(content);

		dialog.setButton(yesBtnStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(DOWNLOAD_STOP_APP);
			}
		});

		// Without these two calls, the user could close the dialog without posting anything, and
		// the handler would never learn the outcome.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Same single-button stop flow, with text for an SD card that is in use.
	 */
	public static void showSDCardInUsedDialog(final Context context,
			final WeakHandler handler) {
		Resources res = context.getResources();
		String content = res
				.getString(R.string.resource_download_sdcard_in_used_content);
		String yesBtnStr = res
				.getString(R.string.resource_download_sdcard_in_used_btn1);

		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setMessage(content);

		dialog.setButton(yesBtnStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(DOWNLOAD_STOP_APP);
			}
		});

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Same single-button stop flow, with text for too little SD card space.
	 */
	public static void showSDCardSpaceNotEnoughDialog(final Context context,
			final WeakHandler handler) {
		Resources res = context.getResources();
		String content = res
				.getString(R.string.resource_download_sdcard_space_notenough_content);
		String yesBtnStr = res
				.getString(R.string.resource_download_sdcard_space_notenough_btn1);

		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setMessage(content);

		dialog.setButton(yesBtnStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(DOWNLOAD_STOP_APP);
			}
		});

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Same stop flow as the dialogs above, but with a title, for a network error during download.
	 */
	public static void showDBDownloadNetworkErrorDialog(final Context context,
			final WeakHandler handler) {
		Resources res = context.getResources();
		String title = res
				.getString(R.string.resource_download_network_error_title);
		String content = res
				.getString(R.string.resource_download_network_error_content);
		String yesBtnStr = res
				.getString(R.string.resource_download_network_error_btn1);

		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(title);
		dialog.setMessage(content);

		dialog.setButton(yesBtnStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(DOWNLOAD_STOP_APP);
			}
		});

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * On a 3G connection, the first button (positive slot) posts DOWNLOAD_START and the second
	 * (negative slot) posts DOWNLOAD_STOP_APP.
	 */
	public static void showDBDownloadNetwork3GDialog(final Context context,
			final Handler handler) {
		Resources res = context.getResources();
		String title = res
				.getString(R.string.resource_download_network_3g_title);
		String content = res
				.getString(R.string.resource_download_network_3g_content);
		String yesBtnStr = res
				.getString(R.string.resource_download_network_3g_btn1);
		String noBtnStr = res
				.getString(R.string.resource_download_network_3g_btn2);

		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(title);
		dialog.setMessage(content);

		dialog.setButton(yesBtnStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(DOWNLOAD_START);

			}
		});
		dialog.setButton2(noBtnStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(DOWNLOAD_STOP_APP);
			}
		});

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void showDBDownloadNetworkWifiDialog(final Context context,
			final WeakHandler handler, String DBSize) {
		Resources res = context.getResources();
		// DBSize is appended directly with no separator, so a title string "Download " and DBSize
		// "25MB" show "Download 25MB".
		String title = res
				.getString(R.string.resource_download_network_wifi_title) + DBSize;
		String content = res
				.getString(R.string.resource_download_network_wifi_content);
		String noBtnStr = res
				.getString(R.string.resource_download_network_wifi_btn0);
		String yesBtnStr = res
				.getString(R.string.resource_download_network_wifi_btn1);

		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(title);
		dialog.setMessage(content);

		// The slots are reversed here: the cancel text fills the positive slot and posts
		// DOWNLOAD_STOP_APP.
		dialog.setButton(noBtnStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(DOWNLOAD_STOP_APP);
				// The click is logged after the message is posted, so the handler's work does not
				// wait on logging.
				StatsUtil.sendnClickLogUsingClickName("dtd.cancel");
			}
		});
		// The accept text fills the negative slot and posts DOWNLOAD_START, then logs the accept
		// click.
		dialog.setButton2(yesBtnStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(DOWNLOAD_START);
				StatsUtil.sendnClickLogUsingClickName("dtd.ok");
			}
		});

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * Asks about an update on Wi-Fi; nothing is logged, and the answers map to UPDATE_LATER and
	 * UPDATE_START instead of the download codes.
	 */
	public static void showDBUpdateNetworkWifiDialog(final Context context,
			final Handler handler) {
		Resources res = context.getResources();
		String title = res
				.getString(R.string.resource_update_network_wifi_title);
		String content = res
				.getString(R.string.resource_update_network_wifi_content);
		String yesBtnStr = res
				.getString(R.string.resource_update_network_wifi_btn2);
		// The string named btn1 becomes the "no" label in the positive slot, and btn2 becomes the
		// "yes" label in the negative slot.
		String noBtnStr = res
				.getString(R.string.resource_update_network_wifi_btn1);

		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(title);
		dialog.setMessage(content);

		dialog.setButton(noBtnStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(UPDATE_LATER);
			}
		});
		dialog.setButton2(yesBtnStr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				handler.sendEmptyMessage(UPDATE_START);
			}
		});

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
