/*
 * Robolectric tests of MainActivity's search screen over the downloaded enid and enth
 * dictionaries. Typing fills the SwipeListView through AutoCompleteAdapter, and the private
 * mAdapterType is read by reflection to tell which mode the list is in. The tests cover paging of
 * prefix results, marking and deleting word cards with swipes, playing a pronunciation through a
 * shadow MediaPlayer, and switching or deleting dictionaries. touch and swipe send raw
 * MotionEvents to the result list at a row's vertical middle, and click idles the looper after
 * clicking so posted work runs.
 */
package com.naver.android.globaldict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.android.globaldict.adapter.AutoCompleteAdapter;
import com.naver.android.globaldict.dbmanager.LineDictWordCardDBManager;
import com.naver.android.globaldict.util.CommonUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class MainActivityTest extends MainActivityTestCase {

    private int adapterType() throws Exception {
        // The field is read by reflection, so renaming mAdapterType breaks this helper.
        Field type = AutoCompleteAdapter.class.getDeclaredField("mAdapterType");
        type.setAccessible(true);
        return type.getInt(adapter());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typingShowsExactThenPrefixRowsAndTheNextPage() throws Exception {
        start("enid");
        type("air");
        // In enid the adapter stays in the default type, and air gives one exact row followed by
        // one prefix row.
        assertEquals(AutoCompleteAdapter.DEFAULT_TYPE, adapterType());
        assertEquals(2, adapter().getCount());
        assertEquals("air", ((TextView) results.getChildAt(0).findViewById(R.id.entry_name)).getText().toString());
        assertEquals("airport bandara", ((TextView) results.getChildAt(1).findViewById(R.id.auto_data_tv)).getText().toString());

        type("a");
        // A single letter gives 21 rows. Selecting the last one, index 20, makes the list load
        // more, which raises the count to 30, with ask at index 29.
        assertEquals(21, adapter().getCount());
        results.setSelection(20);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, adapter().getCount());
        assertEquals("ask", row(29).getString("b"));

        // No match and empty input both leave the list empty.
        type("zzz");
        assertEquals(0, adapter().getCount());
        type("");
        assertEquals(0, adapter().getCount());
    }

    @Test
    public void marksAddAndRemoveWordCardsThatTheWordCardListDeletes() throws Exception {
        start("enth");
        type("apple");
        // enth switches the adapter to the enth autocomplete type, whose rows carry a word card
        // toggle.
        assertEquals(AutoCompleteAdapter.ENTH_AUTOCOMPLETE_TYPE, adapterType());
        View mark = results.getChildAt(0).findViewById(R.id.add_word_card_btn);
        // Each click flips the mark: the stored card count and the row's mark string go to 1, then
        // back to 0.
        mark.performClick();
        assertEquals(1, LineDictWordCardDBManager.getInstence().countWordCardAllNums());
        assertEquals("1", row(0).getString("mark"));
        mark.performClick();
        assertEquals(0, LineDictWordCardDBManager.getInstence().countWordCardAllNums());
        assertEquals("0", row(0).getString("mark"));

        type("book");
        // Marks the exact row through add_word_card_btn and the second row through its own mark
        // button, so two cards exist when the word card list opens.
        results.getChildAt(0).findViewById(R.id.add_word_card_btn).performClick();
        results.getChildAt(1).findViewById(R.id.auto_complete_mark_btn).performClick();
        click(R.id.word_cards_btn);
        assertEquals(AutoCompleteAdapter.WORD_CARD_TYPE, adapterType());
        assertEquals(2, adapter().getCount());

        View first = results.getChildAt(0);
        View front = first.findViewById(R.id.front);
        // Swiping leftward from 200 to 20 slides the row's front left by the delete button's
        // width. Swiping back from 20 to 200 closes it, and touching another row also closes an
        // open one.
        swipe(first, 200, 20);
        assertEquals(-first.findViewById(R.id.del_word_card_btn).getWidth(), front.getTranslationX(), 0.1f);
        swipe(first, 20, 200);
        assertEquals(0, front.getTranslationX(), 0.1f);
        swipe(first, 200, 20);
        touch(results.getChildAt(1));
        assertEquals(0, front.getTranslationX(), 0.1f);
        // The row is opened again so its delete button can be clicked.
        swipe(first, 200, 20);
        assertTrue(front.getTranslationX() < 0);
        // The word is read before the delete, while row 0 is still this card.
        String deleted = row(0).getString("b");
        first.findViewById(R.id.del_word_card_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter().getCount());
        assertEquals(1, LineDictWordCardDBManager.getInstence().countWordCardAllNums());
        // The card is looked up by its b value with 0 appended, and nothing is found after the
        // delete.
        assertNull(LineDictWordCardDBManager.getInstence().searchWordCardEntryByAssembledId(deleted + "0"));

        // Typing again leaves the word card list and returns to enth autocomplete.
        type("boo");
        assertEquals(AutoCompleteAdapter.ENTH_AUTOCOMPLETE_TYPE, adapterType());
    }

    @Test
    public void playsTheDefaultPronunciationAndResetsTheIcon() throws Exception {
        String url = "http://dictionary.example/mp3/enid/apple_us.mp3";
        // Gives the URL a 200 ms duration with no preparation delay, so playback completes within
        // the one second idled below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(200, 0));
        final ShadowMediaPlayer[] created = new ShadowMediaPlayer[1];
        // Keeps the shadow of the player that MainActivity creates, so the test can check what it
        // played.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> created[0] = shadow);
        start("enid");
        type("apple");
        ImageView player = (ImageView) results.getChildAt(0).findViewById(R.id.result_item_player_iv);
        player.performClick();
        // While playing, the icon comes from bt_play_on. After a second of idling, playback has
        // completed and the icon is back to bt_play_default.
        assertEquals(R.drawable.bt_play_on, shadowOf(player.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Looked up again rather than reusing player, so the check reads whatever view the list
        // now shows at row 0.
        player = (ImageView) results.getChildAt(0).findViewById(R.id.result_item_player_iv);
        assertEquals(R.drawable.bt_play_default, shadowOf(player.getDrawable()).getCreatedFromResId());
        assertEquals(DataSource.toDataSource(url), created[0].getDataSource());
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, created[0].getState());
    }

    /**
     * A down followed by a cancel at x 100, which touches the row without making a gesture.
     */
    private void touch(View row) {
        long time = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        results.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, y, 0));
        results.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_CANCEL, 100, y, 0));
    }

    /**
     * Sends a down, a move to the midpoint, a move to toX and an up, 50 ms apart. For example, 200
     * to 20 passes through 110.
     */
    private void swipe(View row, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        results.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0));
        results.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        results.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
        results.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void choosingAndDeletingDictionaries() throws Exception {
        start("enid");
        type("apple");
        // In enid the apple row's g value is apel.
        assertEquals("apel", row(0).getString("g"));
        click(R.id.dictionaries_btn);
        ListView dicts = (ListView) activity.findViewById(R.id.dict_list);
        assertEquals(View.VISIBLE, dicts.getVisibility());
        assertEquals(2, dicts.getAdapter().getCount());
        assertEquals("Thai", ((TextView) dicts.getChildAt(1).findViewById(R.id.download_edit_item_dict_right_name)).getText().toString());

        // Picking the second dictionary, Thai, makes enth current, puts the adapter in enth mode
        // and gives the apple row its Thai g value.
        dicts.performItemClick(dicts.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("enth", CommonUtil.getCurrentDictTypeByFastMode());
        assertEquals(AutoCompleteAdapter.ENTH_AUTOCOMPLETE_TYPE, adapterType());
        assertEquals("แอปเปิล", row(0).getString("g"));

        click(R.id.dictionaries_btn);
        // Deleting enth removes its dbRes directory and keeps enid. The downloaded list and the
        // dictionary list shrink to one, and enid becomes current again.
        dicts.getChildAt(1).findViewById(R.id.download_edit_item_del_btn_iv).performClick();
        assertFalse(new File(CommonUtil.getSDCardDir() + "/globaldict/dbRes/enth").exists());
        assertTrue(new File(CommonUtil.getSDCardDir() + "/globaldict/dbRes/enid").exists());
        assertEquals("[\"enid\"]", CommonUtil.getDownloadedDictList().toString());
        assertEquals(1, dicts.getAdapter().getCount());
        assertEquals("enid", CommonUtil.getCurrentDictTypeByFastMode());
    }
}
