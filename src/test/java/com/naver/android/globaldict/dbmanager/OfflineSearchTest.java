/*
 * Checks offline lookups through JNIDataManager.searchSimpleMeanList against the dictionaries that
 * the inherited download helper installs before each test. The @Before step has to run first,
 * since every search reads those installed files. The tests page through prefix matches and
 * compare single and double direction results. They also check that saving an entry as a word card
 * turns its "mark" from "0" to "1" in later searches.
 */
package com.naver.android.globaldict.dbmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.naver.android.globaldict.AppTestCase;
import com.naver.android.globaldict.util.CommonUtil;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** JNIDataManager over the dictionaries that the server stand-in's download put in place. */
public class OfflineSearchTest extends AppTestCase {

    /**
     * fetchConfig and download come from AppTestCase; running them before each test puts the enid
     * and enth dictionaries in place for every search below.
     */
    @Before
    public void downloadDictionaries() throws Exception {
        download(fetchConfig());
    }

    @Test
    public void exactMatchesFirstThenPagesOfPrefixMatches() throws Exception {
        CommonUtil.setCurrentDictType("enid");
        JSONArray first = JNIDataManager.searchSimpleMeanList("a", "enid", "singleTrans", 0, 19);
        // A 0 to 19 window gives 21 rows: the exact match "a" heads the list, and its mark is "0"
        // because no word card exists yet.
        assertEquals(21, first.length());
        assertEquals("a", first.getJSONObject(0).getString("b"));
        assertEquals("0", first.getJSONObject(0).getString("mark"));

        // The second window starts at 21, right after the 21 rows of the first, so the set below
        // can show that no headword repeats across the two pages.
        JSONArray second = JNIDataManager.searchSimpleMeanList("a", "enid", "singleTrans", 21, 40);
        Set<String> words = new HashSet<String>();
        for (JSONArray page : new JSONArray[]{first, second}) {
            for (int i = 0; i < page.length(); i++) {
                JSONObject row = page.getJSONObject(i);
                assertEquals("en_id", row.getString("dicType"));
                // Set.add returns false for a headword already seen, so a duplicate fails with
                // that headword as the message.
                assertTrue(row.getString("b"), words.add(row.getString("b")));
            }
        }
        // every English headword of enid that starts with "a", once
        assertEquals(30, words.size());
        // An offset of 30 equals the number of matching headwords, so the window is empty, and a
        // query with no match also yields an empty array.
        assertEquals(0, JNIDataManager.searchSimpleMeanList("a", "enid", "singleTrans", 30, 49).length());
        assertEquals(0, JNIDataManager.searchSimpleMeanList("zzz", "enid", "singleTrans", 0, 19).length());
    }

    @Test
    public void doubleTransFindsBothDirections() throws Exception {
        CommonUtil.setCurrentDictType("enid");
        JSONArray single = JNIDataManager.searchSimpleMeanList("air", "enid", "singleTrans", 0, 19);
        // singleTrans returns only en_id rows; doubleTrans adds the reverse "air" entry with
        // dicType id_en, which lands at index 1 between the two en_id rows.
        assertEquals("[air, airport]", headwords(single));
        JSONArray both = JNIDataManager.searchSimpleMeanList("air", "enid", "doubleTrans", 0, 19);
        assertEquals("[air, air, airport]", headwords(both));
        assertEquals("id_en", both.getJSONObject(1).getString("dicType"));
    }

    @Test
    public void marksEntriesThatAreWordCards() throws Exception {
        CommonUtil.setCurrentDictType("enth");
        JSONArray rows = JNIDataManager.searchSimpleMeanList("app", "enth", "singleTrans", 0, 19);
        // Row 1 of the "app" results is "apple" (see the list checked below); it is wrapped alone
        // in an array because batchInsertWordCard takes a JSONArray of entries.
        JSONArray apple = new JSONArray().put(rows.getJSONObject(1));
        assertEquals("apple", apple.getJSONObject(0).getString("b"));
        LineDictWordCardDBManager.getInstence().batchInsertWordCard(apple);

        // The search runs again after the insert so that its marks reflect the new card: only
        // "apple" carries "1".
        rows = JNIDataManager.searchSimpleMeanList("app", "enth", "singleTrans", 0, 19);
        assertEquals("[appear, apple, application, apply, appoint, approach]", headwords(rows));
        assertEquals("0", rows.getJSONObject(0).getString("mark"));
        assertEquals("1", rows.getJSONObject(1).getString("mark"));
        // "Apple" with a capital letter still finds the stored card and gets mark "1".
        assertEquals("1", JNIDataManager.searchSimpleMeanList("Apple", "enth", "singleTrans", 0, 19).getJSONObject(0).getString("mark"));
    }

    /**
     * Joins the "b" field of each row as "[x, y]" so that a whole result list can be checked
     * against one string.
     */
    private static String headwords(JSONArray rows) throws Exception {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < rows.length(); i++) {
            sb.append(i > 0 ? ", " : "").append(rows.getJSONObject(i).getString("b"));
        }
        return sb.append("]").toString();
    }
}
