/*
 * Shows two kinds of alert dialog. One tells the user the device is offline and offers to open the
 * system settings screen. The other is a reminder with a single dismiss button. Both
 * showRemindDialog overloads pass through to showRemindDialogWithTitle, and the resource-id
 * overload first resolves its string.
 */
package com.naver.android.globaldict.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;

import com.naver.android.globaldict.R;

public class DialogUtilCommon {
	public static void showNetworkSettingDialog(final Context context) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		String okStr = context.getString(android.R.string.ok);
		String cancelStr = context.getString(android.R.string.cancel);
		dlg.setMessage(R.string.network_offline_hint);
		dlg.setTitle("Pocket Lexicon");
		dlg.setCancelable(true);
		AlertDialog alerDig = dlg.create();
		// The legacy setButton fills the positive slot and setButton2 the negative one, so Cancel
		// sits in the positive position and OK in the negative. Cancel's empty listener only lets
		// the click close the dialog.
		alerDig.setButton(cancelStr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
			}
		});
		alerDig.setButton2(okStr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				// Settings opens only when the context is an Activity; with any other context, OK
				// just closes the dialog.
				if (context instanceof Activity) {
					context.startActivity(intent);
				}
			}
		});
		alerDig.show();

	}

	public static void showRemindDialogWithTitle(final Context context,
			String contentStr, String title) {
		Resources res = context.getResources();
		String yesBtnStr = res.getString(android.R.string.ok);
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		// A null or empty title leaves the dialog without a title bar text.
		if (title != null && title.length() > 0) {
			dialog.setTitle(title);
		}
		dialog.setMessage(contentStr);
		dialog.setButton(AlertDialog.BUTTON_NEUTRAL, yesBtnStr,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// Back and outside touches are both blocked, so only the OK button closes the reminder.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void showRemindDialog(final Context context, String contentStr) {
		showRemindDialogWithTitle(context, contentStr, null);
	}

	/**
	 * Resolves the resource id to text, then takes the same path as the string overload with no
	 * title.
	 */
	public static void showRemindDialog(final Context context, int strId) {
		Resources res = context.getResources();
		String remindMsg = res.getString(strId);
		showRemindDialog(context, remindMsg);
	}
}
