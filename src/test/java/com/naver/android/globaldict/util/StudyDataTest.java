/*
 * Each test starts from a word-card table that holds the results of JNIDataManager's
 * simple-meaning search for "app" in the enth dictionary. It then calls WordsUpUtil's study-data
 * lookups and checks both the returned JSON and the rows stored in the word-card database. Several
 * tests call serverDown() midway to show that a repeated request is answered from the local cache
 * alone. The asynchronous variants are checked together by collecting the Message that each one
 * posts to one WeakHandler.
 */
package com.naver.android.globaldict.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.naver.android.globaldict.AppTestCase;
import com.naver.android.globaldict.dbmanager.JNIDataManager;
import com.naver.android.globaldict.dbmanager.LineDictWordCardDBManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** WordsUpUtil against the dictionary server stand-in, on the enth dictionary. */
public class StudyDataTest extends AppTestCase {
    private LineDictWordCardDBManager db;

    @Before
    public void wordCardsOfEnth() throws Exception {
        download(fetchConfig());
        CommonUtil.setCurrentDictType("enth");
        db = LineDictWordCardDBManager.getInstence();
        JSONArray rows = JNIDataManager.searchSimpleMeanList("app", "enth", "singleTrans", 0, 19);
        db.batchInsertWordCard(rows);
    }

    /**
     * Sorted so that the comparison does not depend on the order in which the server or the cache
     * returns items.
     */
    private static List<String> ids(JSONArray items) throws Exception {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < items.length(); i++) {
            ids.add(items.getJSONObject(i).getString("a"));
        }
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void wordCardStudyDataComesOnlineFirstThenFromTheCache() throws Exception {
        JSONArray online = WordsUpUtil.getStudyDataDependOnWordCardData(3, 0, 0, "recent", "", false);
        assertEquals(3, online.length());
        assertTrue(db.searchWordCardEntryById(online.getJSONObject(0).getString("a")) != null);
        // Asking for 3 items stores 6 study-data rows, so the cache holds more than was returned.
        assertEquals(6, db.countStudyDataAllNums());

        serverDown();
        JSONArray cached = WordsUpUtil.getStudyDataDependOnWordCardData(3, 0, 0, "recent", "", false);
        assertEquals(3, cached.length());
        // The count stays at 6 while the server is down, so the second call stores no new rows and
        // its 3 items come from the rows already cached.
        assertEquals(6, db.countStudyDataAllNums());
    }

    @Test
    public void levelStudyDataIsCachedByLevel() throws Exception {
        JSONArray levelThree = WordsUpUtil.getStudyDataDependOnAllDataByLevel(3, 2);
        assertEquals(2, levelThree.length());
        // Only the first item is checked; its "h" must equal the requested level 3.
        assertEquals(3, levelThree.getJSONObject(0).getInt("h"));
        assertEquals(2, db.searchStudyDataByLevelRandom(3, 10).length());

        serverDown();
        // Only the 2 fetched level-3 rows are cached, so with the server down a request for 5
        // still gives 2, and level 1, never fetched, gives none.
        assertEquals(2, WordsUpUtil.getStudyDataDependOnAllDataByLevel(3, 5).length());
        assertEquals(0, WordsUpUtil.getStudyDataDependOnAllDataByLevel(1, 5).length());
    }

    @Test
    public void studyDataOfAssignedEntryIds() throws Exception {
        JSONArray items = WordsUpUtil.getStudyDataByAssignedEntryIds(new JSONArray("[\"th0001\",\"th0007\"]"));
        assertEquals("[th0001, th0007]", ids(items).toString());
        // An empty id list must give an empty array, not an error.
        assertEquals(0, WordsUpUtil.getStudyDataByAssignedEntryIds(new JSONArray()).length());
    }

    @Test
    public void syncFillsTheEntryIdsThatWordCardsLack() throws Exception {
        // Two cards without entry ids are added: "bank", which the sync resolves to th0030, and
        // "nosuchword", which it cannot resolve, so its assembled id is the only one still
        // lacking.
        db.batchInsertWordCard(new JSONArray().put(new JSONObject("{\"b\":\"bank\",\"o\":\"2\",\"p\":\"en_th\"}"))
                .put(new JSONObject("{\"b\":\"nosuchword\",\"p\":\"en_th\"}")));
        assertEquals(2, db.searchAllAssembledIdsLackOfEntryId().length());
        WordsUpUtil.sychWordCardEntryId();
        assertEquals("[\"nosuchword0\"]", db.searchAllAssembledIdsLackOfEntryId().toString());
        assertEquals("bank", db.searchWordCardEntryById("th0030").getString("b"));
    }

    @Test
    public void asyncVariantsPostTheirResultCodes() throws Exception {
        final List<Message> results = Collections.synchronizedList(new ArrayList<Message>());
        // Message.obtain(msg) copies each message, because Android may recycle the one passed to
        // the callback once dispatch returns.
        WeakHandler handler = new WeakHandler(msg -> results.add(Message.obtain(msg)));
        WordsUpUtil.getStudyDataByAssignedEntryIds(new JSONArray("[\"th0002\"]"), handler);
        WordsUpUtil.getStudyDataDependOnAllDataByLevel(2, 1, handler, true);
        WordsUpUtil.getStudyDataDependOnWordCardData(2, 0, 0, "recent", "", handler, false, true);
        WordsUpUtil.reloadStudyDataDependOnAllDataByLevel(1, new JSONArray(), handler);
        waitUntil(() -> results.size() == 4);

        List<Integer> codes = new ArrayList<Integer>();
        for (Message msg : results) {
            codes.add(msg.what);
            // The entry-id result must hold 2 items although one id was asked for, and every other
            // result exactly 1.
            assertEquals(msg.what == WordsUpUtil.STUDY_DATA_RESULT_BY_ENTRY_IDS ? 2 : 1, ((JSONArray) msg.obj).length());
        }
        Collections.sort(codes);
        // Sorted because the four calls may finish in any order; 17 appears twice, so two of the
        // calls post the same code.
        assertEquals("[16, 17, 17, 34]", codes.toString());
    }
}
