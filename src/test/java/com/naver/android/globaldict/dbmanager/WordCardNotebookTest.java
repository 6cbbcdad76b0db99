/*
 * Exercises the LineDictWordCardDBManager singleton through its public calls: inserting cards one
 * at a time and in batches, folder bookkeeping, deleting, filtered lists and counts, updates of
 * level, entry id and memorized flag, and the study-data cache. Cards are built by entry, which
 * puts the given id under "a", the word under "b", the sequence under "o" and the level under "h".
 * The assembled id that many calls take is word plus sequence, so "bank" with "1" gives "bank1".
 * The card helper finds a card by rebuilding that key from each stored item.
 */
package com.naver.android.globaldict.dbmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.naver.android.globaldict.AppTestCase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class WordCardNotebookTest extends AppTestCase {
    private LineDictWordCardDBManager db;

    @Before
    public void setUp() {
        db = LineDictWordCardDBManager.getInstence();
    }

    /**
     * Every card built here gets dicType "en_th" and a "g" value of the word plus " meaning", so
     * only the id, word, sequence and level differ between cards.
     */
    static JSONObject entry(String id, String word, String seq, int level) throws Exception {
        return new JSONObject().put("a", id).put("b", word).put("o", seq).put("h", level)
                .put("g", word + " meaning").put("dicType", "en_th");
    }

    private static JSONArray entries(JSONObject... items) {
        JSONArray ary = new JSONArray();
        for (JSONObject item : items) {
            ary.put(item);
        }
        return ary;
    }

    /**
     * Scans every stored card and compares its "b" plus "o" against the assembled id, returning
     * null when none matches.
     */
    private JSONObject card(String assembledId) throws Exception {
        JSONArray all = db.searchAllWordCardEntry();
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if ((item.optString("b") + item.optString("o")).equals(assembledId)) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void addsCardsOneAtATimeAndInBatchAndCountsRepeats() throws Exception {
        // Stores apple0 directly with level 1, dict type en_th and a timestamp of 100.
        db.insertWordCard("th1", "apple0", entry("th1", "apple", "0", 1).toString(), 1, "en_th", 100L, 0, 0);
        // The batch repeats apple0, so four inserts leave three cards, and apple0's search_count
        // becomes "2".
        db.batchInsertWordCard(entries(entry("th2", "bank", "1", 2), entry("th3", "bank", "2", 3), entry("th1", "apple", "0", 1)));

        assertEquals(3, db.countWordCardAllNums());
        assertEquals("bank", db.searchWordCardEntryByAssembledId("bank2").getString("b"));
        assertEquals("2", card("apple0").getJSONObject("other_info").getString("search_count"));
        assertEquals("en_th", card("bank1").getJSONObject("other_info").getString("dict_type"));
        // An entry id that was never stored yields null rather than an empty object.
        assertNull(db.searchWordCardEntryById("th9"));
        // the repeat counted once in its folder
        JSONObject folder = db.searchAllFolderInfo().getJSONArray("folder").getJSONObject(0);
        // All three cards sit in one folder; the repeated apple0 does not raise the count to 4.
        assertEquals("3", folder.getString("entry_count"));
    }

    @Test
    public void opensFoldersByDayAndAfterAThousandCards() throws Exception {
        JSONArray many = new JSONArray();
        // A batch of 2001 cards overflows folders of 1000: the expected names are today's
        // yyyyMMdd, then "(1)" and "(2)" suffixes, holding 1000, 1000 and 1.
        for (int i = 0; i < 2001; i++) {
            many.put(entry("id" + i, "word" + i, "0", 1));
        }
        db.batchInsertWordCard(many);

        // Locale.US keeps the digits of the folder name ASCII whatever the default locale is.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        JSONArray folders = db.searchAllFolderInfo().getJSONArray("folder");
        HashMap<String, String> countByName = new HashMap<String, String>();
        for (int i = 0; i < folders.length(); i++) {
            countByName.put(folders.getJSONObject(i).getString("folder_name"), folders.getJSONObject(i).getString("entry_count"));
        }
        assertEquals(3, folders.length());
        assertEquals("1000", countByName.get(day));
        assertEquals("1000", countByName.get(day + "(1)"));
        assertEquals("1", countByName.get(day + "(2)"));
    }

    @Test
    public void deletesOneCardAFolderOrAll() throws Exception {
        db.batchInsertWordCard(entries(entry("th1", "apple", "0", 1), entry("th2", "bank", "1", 2), entry("th3", "cat", "0", 3)));
        // Removing bank1 lowers both the total and its folder's entry_count from 3 to 2.
        db.delWordCardByEntryAssembledId("bank1");
        assertEquals(2, db.countWordCardAllNums());
        JSONObject folder = db.searchAllFolderInfo().getJSONArray("folder").getJSONObject(0);
        assertEquals("2", folder.getString("entry_count"));

        // An unknown folder id deletes nothing and returns 0; the real folder returns 1 and takes
        // its two remaining cards with it.
        assertEquals(0, db.delWordCardFolder("99"));
        assertEquals(1, db.delWordCardFolder(folder.getString("folder_id")));
        assertEquals(0, db.countWordCardAllNums());
        assertEquals(0, db.searchAllFolderInfo().getJSONArray("folder").length());

        db.batchInsertWordCard(entries(entry("th1", "apple", "0", 1), entry("th2", "bank", "1", 2)));
        // delAllWordCardData clears cards and folders alike.
        db.delAllWordCardData();
        assertEquals(0, db.countWordCardAllNums());
        assertEquals(0, db.searchAllFolderInfo().getJSONArray("folder").length());
    }

    @Test
    public void listsByFilterOrderAndDataType() throws Exception {
        com.naver.android.globaldict.util.CommonUtil.setCurrentDictType("enth");
        // Timestamps are in seconds. apple, bank and cat are 30, 20 and 10 seconds old, old is 100
        // days old, and dog, the only en_id card, is the newest.
        long now = System.currentTimeMillis() / 1000;
        db.insertWordCard("th1", "apple0", entry("th1", "apple", "0", 1).toString(), 1, "en_th", now - 30, 0, 0);
        db.insertWordCard("th2", "bank1", entry("th2", "bank", "1", 2).toString(), 2, "en_th", now - 20, 0, 0);
        db.insertWordCard("th3", "cat0", entry("th3", "cat", "0", 2).toString(), 2, "en_th", now - 10, 0, 0);
        db.insertWordCard("th4", "old0", entry("th4", "old", "0", 2).toString(), 2, "en_th", now - 100 * 24 * 3600, 0, 0);
        db.insertWordCard("id5", "dog0", entry("id5", "dog", "0", 2).toString(), 2, "en_id", now, 0, 0);
        db.setWordCardMemorizedByAssembledId("cat0", 1);

        // all, newest first
        assertEquals("dog", db.searchWordCardEntryByMultiCondition(0, 0, 0, 10, "", "").getJSONObject(0).getString("b"));
        // level 1 only
        JSONArray levelOne = db.searchWordCardEntryByMultiCondition(1, 0, 0, 10, "", "");
        // apple is the only level 1 card.
        assertEquals(1, levelOne.length());
        assertEquals("apple", levelOne.getJSONObject(0).getString("b"));
        // a window of the list
        assertEquals(2, db.searchWordCardEntryByMultiCondition(0, 1, 1, 3, "", "").length());
        // recent: the last 90 days, not memorized, of the current dictionary
        assertEquals(2, db.searchWordCardEntryByMultiCondition(0, 0, 0, 10, "recent", "").length());
        // basic: level 2 and not memorized, with the level filter joined to it
        assertEquals(2, db.searchWordCardEntryByMultiCondition(2, 0, 0, 10, "basic", "").length());
        JSONArray memorized = db.searchWordCardEntryByMultiCondition(0, 0, 0, 10, "memorized", "");
        // cat is the only card whose memorized flag was set, above.
        assertEquals(1, memorized.length());
        assertEquals("cat", memorized.getJSONObject(0).getString("b"));
        String folderId = db.searchAllFolderInfo().getJSONArray("folder").getJSONObject(0).getString("folder_id");
        // All five cards, dog included, share the one folder, so the folder filter returns all of
        // them.
        assertEquals(5, db.searchWordCardEntryByMultiCondition(0, 2, 0, 10, "folder", folderId).length());
        assertEquals(2, db.countWordCardLearnableNums(2, 0, "basic", ""));
        // no filter at all: every card of the current dictionary
        assertEquals(4, db.countWordCardLearnableNums(0, 0, "", ""));

        JSONObject summary = db.searchAllFolderInfo();
        // allCount counts all five cards, while recentCount and memorizedCount agree with the
        // listings checked above.
        assertEquals("5", summary.getString("allCount"));
        assertEquals("2", summary.getString("recentCount"));
        assertEquals("2", summary.getString("basicCount"));
        assertEquals("1", summary.getString("memorizedCount"));
        assertNotNull(db.searchWordCardRecentEntryRandomly(5));
        org.junit.Assert.assertTrue(db.hasNewWord(1));
    }

    @Test
    public void updatesLevelsEntryIdsAndMemorizedFlag() throws Exception {
        // apple and bank get an empty entry id, so they are the two cards reported as lacking one
        // until an id is supplied.
        db.batchInsertWordCard(entries(entry("", "apple", "0", 1), entry("", "bank", "1", 2), entry("th3", "cat", "0", 3)));
        HashMap<String, String> levels = new HashMap<String, String>();
        levels.put("apple0", "3");
        levels.put("missing0", "1");
        // apple0 moves to level 3 and missing0 matches no card, so level 3 then holds apple and
        // cat: 2.
        db.batchUpdateWordCardLevelInfo(levels);
        assertEquals(2, db.countWordCardNumsBylevel(3));

        assertEquals(2, db.searchAllAssembledIdsLackOfEntryId().length());
        // Each item maps "id1", an assembled id, to "id2", an entry id; the bank1 item has no
        // "id2", so bank1 is still listed as lacking an id afterwards.
        db.batchUpdateWordCardEntryId(new JSONArray("[{\"id1\":\"apple0\",\"id2\":\"th1\"},{\"id1\":\"bank1\"}]"));
        JSONArray lacking = db.searchAllAssembledIdsLackOfEntryId();
        assertEquals(1, lacking.length());
        assertEquals("bank1", lacking.getString(0));
        assertNotNull(db.searchWordCardEntryById("th1"));

        // The memorized flag can be set by entry id or by assembled id; both show up as
        // other_info.is_remember on the same card.
        db.setWordCardMemorizedByEntryId("th3", 1);
        assertEquals("1", card("cat0").getJSONObject("other_info").getString("is_remember"));
        db.setWordCardMemorizedByAssembledId("cat0", 0);
        assertEquals("0", card("cat0").getJSONObject("other_info").getString("is_remember"));
    }

    @Test
    public void cachesStudyDataAndTrimsItTo200Rows() throws Exception {
        db.batchInsertWordCard(entries(entry("th1", "apple", "0", 1), entry("th2", "bank", "1", 2)));
        // The result maps entry id to level as a string, in a LinkedHashMap, so th2 maps to "2".
        LinkedHashMap<String, String> withLevel = db.searchEntryIdHavingLevelRandom(10, 0, 0, "folder",
                db.searchAllFolderInfo().getJSONArray("folder").getJSONObject(0).getString("folder_id"));
        assertEquals("2", withLevel.get("th2"));

        HashMap<String, String> levelOfId = new HashMap<String, String>();
        levelOfId.put("th1", "1");
        // Study rows take their level from the map by entry id: th1 is stored at 1.
        db.batchInsertStudyData(entries(entry("th1", "apple", "0", 1), entry("th2", "bank", "1", 2)), levelOfId);
        assertEquals(1, db.searchStudyDataByLevelRandom(1, 5).length());
        // no level given: stored at 2
        assertEquals("bank", db.searchStudyDataByLevelRandom(2, 5).getJSONObject(0).getString("b"));
        // Both study rows have entry ids that belong to cards in the folder, so both come back.
        JSONArray joined = db.searchStudyDataWithEntryIdInWordCardRandom(5, 0, 0, "folder",
                db.searchAllFolderInfo().getJSONArray("folder").getJSONObject(0).getString("folder_id"));
        assertEquals(2, joined.length());
        // no filter at all
        assertEquals(2, db.searchEntryIdHavingLevelRandom(10, 0, 0, "", "").size());
        assertEquals(2, db.searchStudyDataWithEntryIdInWordCardRandom(5, 0, 0, "", "").length());

        JSONArray many = new JSONArray();
        for (int i = 0; i < 230; i++) {
            many.put(entry("s" + i, "w" + i, "0", 3));
        }
        // The 2 existing rows plus 230 new ones make 232, which the cache trims back to 200.
        db.batchInsertStudyData(many, "3");
        assertEquals(200, db.countStudyDataAllNums());
    }
}
