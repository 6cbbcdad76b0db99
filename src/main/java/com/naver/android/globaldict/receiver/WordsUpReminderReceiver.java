/*
 * On each broadcast it picks a notification title from a string array by the reminder type extra
 * and picks a recent word card for the text, falling back to a fixed string when none comes back.
 * It then posts a notification under one fixed id that opens LaunchActivity, and plays the
 * reminder sound. On API 26 and above it creates the notification channel before posting.
 */
package com.naver.android.globaldict.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.naver.android.globaldict.LaunchActivity;
import com.naver.android.globaldict.R;
import com.naver.android.globaldict.dbmanager.LineDictWordCardDBManager;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.WordsUpUtil;

import org.json.JSONObject;

/**
 * Receives the words-up alarms that WordsUpUtil registers and reminds the user of a recent word
 * card with a notification and a sound.
 */
public class WordsUpReminderReceiver extends BroadcastReceiver {
    public static final String CHANNEL_ID = "words_up_reminder";
    /**
     * One fixed id, so each new reminder replaces the one still shown instead of stacking.
     */
    public static final int NOTIFICATION_ID = 0x300;

    @Override
    public void onReceive(Context context, Intent intent) {
        String[] titles = context.getResources().getStringArray(R.array.words_up_reminder_titles);
        int type = 0;
        try {
            // A missing extra or non-numeric text makes parseInt throw NumberFormatException,
            // which falls back to type 0.
            type = Integer.parseInt(intent.getStringExtra(WordsUpUtil.WORDS_UP_REMINDER_TYPE_TAG));
        } catch (NumberFormatException e) {
            type = 0;
        }
        // An out-of-range type uses the first title: type 5 with 3 titles gives titles[0].
        String title = titles[type >= 0 && type < titles.length ? type : 0];

        JSONObject wordCard = LineDictWordCardDBManager.getInstence().searchWordCardRecentEntryRandomly(10);
        String text;
        if (wordCard != null) {
            // The text joins "b", " : " and "g" with every "|" turned into ", ", so "apple" and
            // "x|y" give "apple : x, y".
            text = wordCard.optString("b", "") + " : " + wordCard.optString("g", "").replace("|", ", ");
        } else {
            text = context.getString(R.string.reminder_no_word_card);
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(context);
        // API 26 and above need a channel; creating one whose id already exists does not add a
        // second.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(CHANNEL_ID);
        }
        Intent launchIntent = new Intent(context, LaunchActivity.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for this request code, and newer Android
        // versions require a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent pi = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title).setContentText(text)
                .setContentIntent(pi).setAutoCancel(true);
        nm.notify(NOTIFICATION_ID, builder.build());

        CommonUtil.playReminderSound("reminder", true);
    }
}
