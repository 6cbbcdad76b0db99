/*
 * Robolectric tests of word-up reminders. WordsUpUtil turns reminder settings into AlarmManager
 * alarms, and WordsUpReminderReceiver turns a delivered alarm into a notification. PERIODS holds
 * settings in the per-period format for enth, while the second test builds the older flat timer
 * list. scheduledAlarms and deliver read the shadow alarm and notification managers of the test
 * application.
 */
package com.naver.android.globaldict;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.naver.android.globaldict.dbmanager.LineDictWordCardDBManager;
import com.naver.android.globaldict.receiver.WordsUpReminderReceiver;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.WordsUpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RemindersTest extends AppTestCase {
    /**
     * Two periods, one with two timers and one with a single timer, make three timers in all, with
     * enth as the current dictionary.
     */
    private static final String PERIODS = "{\"currentDict\":\"enth\",\"wordsupReminder\":\"open\",\"wordsupReminderPeriods\":["
            + "{\"type\":\"1\",\"timer\":[{\"hour\":\"9\",\"min\":\"30\"},{\"hour\":\"21\",\"min\":\"0\"}]},"
            + "{\"type\":\"2\",\"timer\":[{\"hour\":\"12\",\"min\":\"0\"}]}]}";

    private static int scheduledAlarms() {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        return shadowOf(am).getScheduledAlarms().size();
    }

    @Test
    public void mainActivityIssuesOneAlarmPerTimerOfTheStoredSettings() {
        // Stored under setting_values before MainActivity is built, and building the activity
        // schedules alarms from them.
        GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor().putString("setting_values", PERIODS).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(3, scheduledAlarms());
        // Each alarm's pending intent carries the wordsupreminder action.
        Intent alarm = shadowOf(shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("com.naver.globaldict.action.wordsupreminder", alarm.getAction());
    }

    @Test
    public void theOlderFormatIsCappedAtFiveAndCloseOrAnotherDictionaryLeavesNone() throws Exception {
        CommonUtil.setCurrentDictType("enth");
        JSONArray timers = new JSONArray();
        // Seven timers, from 8:15 through 14:15.
        for (int i = 0; i < 7; i++) {
            timers.put(new JSONObject().put("hour", "" + (8 + i)).put("min", "15"));
        }
        JSONObject settings = new JSONObject().put("wordsupReminder", "open").put("wordsupReminderTimer", timers);
        WordsUpUtil.issueWordsUpRemindersBySettings(settings);
        // Only five of the seven timers are scheduled.
        assertEquals(5, scheduledAlarms());

        // close cancels every alarm from the previous call.
        WordsUpUtil.issueWordsUpRemindersBySettings(settings.put("wordsupReminder", "close"));
        assertEquals(0, scheduledAlarms());

        WordsUpUtil.issueWordsUpRemindersBySettings(new JSONObject(PERIODS));
        assertEquals(3, scheduledAlarms());
        // With enid current, the enth settings schedule nothing, and the three alarms from just
        // before are gone too.
        CommonUtil.setCurrentDictType("enid");
        WordsUpUtil.issueWordsUpRemindersBySettings(new JSONObject(PERIODS));
        assertEquals(0, scheduledAlarms());
    }

    /**
     * Runs the receiver directly with the type extra and returns the notification it posted under
     * its fixed id.
     */
    private static Notification deliver(String type) {
        Context context = RuntimeEnvironment.getApplication();
        new WordsUpReminderReceiver().onReceive(context, new Intent("com.naver.globaldict.action.wordsupreminder")
                .putExtra(WordsUpUtil.WORDS_UP_REMINDER_TYPE_TAG, type));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(WordsUpReminderReceiver.NOTIFICATION_ID);
    }

    @Test
    public void aDeliveredAlarmNamesARecentWordCardOrSaysAPlainLine() throws Exception {
        // With no word card stored, type 9 gives the plain title and text, and tapping the
        // notification opens LaunchActivity.
        Notification plain = deliver("9");
        assertEquals("Time to review your words", shadowOf(plain).getContentTitle().toString());
        assertEquals("Open the dictionary and learn a new word today.", shadowOf(plain).getContentText().toString());
        assertEquals(LaunchActivity.class.getName(), shadowOf(plain.contentIntent).getSavedIntent().getComponent().getClassName());

        // One card whose g value holds two meanings split by |. The notification text puts the
        // word first, then the meanings joined by a comma.
        LineDictWordCardDBManager.getInstence().batchInsertWordCard(new JSONArray("[{\"a\":\"th0019\",\"b\":\"sunny\",\"g\":\"แดดจัด|ร้อน\",\"p\":\"en_th\"}]"));
        Notification card = deliver("1");
        assertEquals("Word of the moment", shadowOf(card).getContentTitle().toString());
        assertEquals("sunny : แดดจัด, ร้อน", shadowOf(card).getContentText().toString());
    }
}
