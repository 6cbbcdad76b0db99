/*
 * Robolectric tests that render AutoCompleteBaseAdapter and DictsManagerAdapter into a ListView
 * inside a bare Activity, then check each row's views. adapter builds an AutoCompleteBaseAdapter
 * over JSON rows with a keyword and type, and its callback records each button event as text in
 * calls, so a test can compare the whole sequence at once. BANK_ROWS has two rows whose b equals
 * the keyword bank, the first with a mark and a sound entry, followed by two other rows, the last
 * flagged online.
 */
package com.naver.android.globaldict.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.naver.android.globaldict.AppTestCase;
import com.naver.android.globaldict.R;
import com.naver.android.globaldict.model.DictInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AdaptersTest extends AppTestCase {
    /**
     * JUnit builds a new instance for each test method, so this log starts empty in every test.
     */
    private final List<String> calls = new ArrayList<String>();

    private ListView show(ListAdapter adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView listView = new ListView(activity);
        activity.setContentView(listView);
        listView.setAdapter(adapter);
        // Idling after setAdapter lets the list lay out its children before getChildAt is called.
        shadowOf(Looper.getMainLooper()).idle();
        return listView;
    }

    private AutoCompleteBaseAdapter adapter(String keyWord, int type, String json) throws Exception {
        AutoCompleteBaseAdapter adapter = new AutoCompleteBaseAdapter(org.robolectric.RuntimeEnvironment.getApplication(), new JSONArray(json));
        adapter.setKeyWord(keyWord);
        adapter.setAdapterType(type);
        adapter.setBtnClick(new AutoCompleteAdapter.BaseBtnClickCallBack() {
            @Override
            public void onPlayerBtnClick(int position) {
                calls.add("play " + position);
            }

            @Override
            public void onWordCardToggleBtnCheckedChange(int position, boolean isChecked) {
                calls.add("mark " + position + " " + isChecked);
            }

            @Override
            public void onWordCardDelBtnClick(int position) {
                calls.add("del " + position);
            }
        });
        return adapter;
    }

    /**
     * Rows 0 and 1 have b equal to the keyword and use the exact-match layout, while rows 2 and 3
     * use the plain layout.
     */
    private static final String BANK_ROWS = "[{\"b\":\"bank\",\"o\":\"1\",\"i\":\"1\",\"g\":\"money|cash\",\"mark\":\"1\","
            + "\"f\":[{\"c\":\"1\",\"e\":\"http://dictionary.example/bank.mp3\",\"n\":\"0\"}]},"
            + "{\"b\":\"bank\",\"o\":\"2\",\"g\":\"river side\"},"
            + "{\"b\":\"banker\",\"g\":\"a person|in a bank\"},"
            + "{\"b\":\"bankroll\",\"g\":\"funds\",\"online\":\"1\"}]";

    @Test
    public void showsExactMatchRowsThenPlainRowsWithTheOnlineHeader() throws Exception {
        ListView list = show(adapter("bank", AutoCompleteAdapter.DEFAULT_TYPE, BANK_ROWS));

        View first = list.getChildAt(0);
        // In the exact layout the name is b followed by o, giving bank1, and the g parts are
        // numbered on separate lines. The first exact row hides split_line, while the later one
        // shows it.
        assertEquals("bank1", ((TextView) first.findViewById(R.id.entry_name)).getText().toString());
        assertEquals("1. money\n2. cash", ((TextView) first.findViewById(R.id.entry_mean)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.split_line).getVisibility());
        // The player icon shows only on the row that has an f entry, and the second mark button
        // stays hidden in the default type.
        assertEquals(View.VISIBLE, first.findViewById(R.id.result_item_player_iv).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.add_word_card_type2_btn).getVisibility());
        View second = list.getChildAt(1);
        assertEquals(View.VISIBLE, second.findViewById(R.id.split_line).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.result_item_player_iv).getVisibility());

        View plain = list.getChildAt(2);
        // The plain layout has no entry_name view. Its text is b followed by the g parts joined
        // with a comma.
        assertNull(plain.findViewById(R.id.entry_name));
        assertEquals("banker a person, in a bank", ((TextView) plain.findViewById(R.id.auto_data_tv)).getText().toString());
        assertEquals(View.GONE, plain.findViewById(R.id.result_item_split_line).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.result_item_online_hint_header).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.auto_complete_mark_btn).getVisibility());
        // Only the row with online set shows the online header.
        assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.result_item_online_hint_header).getVisibility());

        first.findViewById(R.id.result_item_player_iv).performClick();
        // Clicking row 0's player reaches the callback with position 0.
        assertEquals("[play 0]", calls.toString());
    }

    @Test
    public void marksReachTheCallbackInEnthType() throws Exception {
        ListView list = show(adapter("bank", AutoCompleteAdapter.ENTH_AUTOCOMPLETE_TYPE, BANK_ROWS));

        ToggleButton exactMark = (ToggleButton) list.getChildAt(0).findViewById(R.id.add_word_card_btn);
        // Checked because row 0's mark is 1. Row 2 has no mark, so its toggle below starts
        // unchecked.
        assertTrue(exactMark.isChecked());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.add_word_card_type2_btn).getVisibility());
        exactMark.performClick();
        ToggleButton plainMark = (ToggleButton) list.getChildAt(2).findViewById(R.id.auto_complete_mark_btn);
        assertEquals(View.VISIBLE, plainMark.getVisibility());
        assertFalse(plainMark.isChecked());
        plainMark.performClick();
        // Unchecking row 0 and then checking row 2 are recorded in that order.
        assertEquals("[mark 0 false, mark 2 true]", calls.toString());
    }

    @Test
    public void wordCardRowsUseTheExactLayoutAndDelete() throws Exception {
        ListView list = show(adapter("", AutoCompleteAdapter.WORD_CARD_TYPE, BANK_ROWS));

        // With an empty keyword and the word card type, the first three rows all use the exact
        // layout with split_line hidden.
        for (int i = 0; i < 3; i++) {
            assertNotNull(list.getChildAt(i).findViewById(R.id.entry_name));
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.split_line).getVisibility());
        }
        // In this type the g parts are joined with a comma instead of being numbered.
        assertEquals("money, cash", ((TextView) list.getChildAt(0).findViewById(R.id.entry_mean)).getText().toString());
        list.getChildAt(2).findViewById(R.id.del_word_card_btn).performClick();
        // The delete on row 2 reaches the callback, but the mark click on row 0 records nothing in
        // this type.
        list.getChildAt(0).findViewById(R.id.add_word_card_btn).performClick();
        assertEquals("[del 2]", calls.toString());
    }

    @Test
    public void dictionaryRowsShowSizeOrDownloadProgress() {
        DictInfo done = new DictInfo();
        done.setDictLeftName("English");
        done.setDictRightName("Thai");
        // A size of 5 renders as (5MB) with the percent hidden. The downloading row has 1.5 of 3,
        // which renders as (1.5/3MB) and 50%, since 1.5 / 3 = 0.5.
        done.setDictSize(5);
        DictInfo loading = new DictInfo();
        loading.setDownloading(true);
        loading.setDictDownloadedSize(1.5f);
        loading.setDictTotalSize(3f);
        ArrayList<DictInfo> dicts = new ArrayList<DictInfo>();
        dicts.add(done);
        dicts.add(loading);
        DictsManagerAdapter adapter = new DictsManagerAdapter(org.robolectric.RuntimeEnvironment.getApplication(), dicts);
        ListView list = show(adapter);

        View doneRow = list.getChildAt(0);
        assertEquals("Thai", ((TextView) doneRow.findViewById(R.id.download_edit_item_dict_right_name)).getText().toString());
        assertEquals("(5MB)", ((TextView) doneRow.findViewById(R.id.download_edit_item_dict_size)).getText().toString());
        assertEquals(View.GONE, doneRow.findViewById(R.id.download_edit_item_dict_percent).getVisibility());
        View loadingRow = list.getChildAt(1);
        assertEquals("(1.5/3MB)", ((TextView) loadingRow.findViewById(R.id.download_edit_item_dict_size)).getText().toString());
        assertEquals("50%", ((TextView) loadingRow.findViewById(R.id.download_edit_item_dict_percent)).getText().toString());
        // While a dictionary is downloading, its dragger is hidden and its delete button carries
        // the tag 1.
        assertEquals(View.GONE, loadingRow.findViewById(R.id.download_edit_item_dict_dragger_iv).getVisibility());
        assertEquals(1, loadingRow.findViewById(R.id.download_edit_item_del_btn_iv).getTag());

        // Removing position 0 leaves one item in the adapter.
        adapter.deleteItemAtPostion(0);
        assertEquals(1, adapter.getCount());
    }
}
