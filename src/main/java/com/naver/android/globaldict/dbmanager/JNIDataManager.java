/*
 * Pages through the native dictionary's search results for a word and returns them as JSON entry
 * objects, each tagged with its dictionary type. A call with page 0 starts a new search: exact
 * matches come first from the tooltip lookup, then the full lookup runs and its match count and
 * read position are stored in static fields. Later calls continue from where the previous call
 * stopped. Because that position is static and shared, interleaving searches for different words
 * mixes their results.
 */
package com.naver.android.globaldict.dbmanager;

import com.naver.android.globaldict.Global;
import com.naver.android.globaldict.dbmanager.DataMappingContract.JsonDataKeyAbb;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.NcikuDictInfo;
import com.naver.android.globaldict.util.NcikuDictJni;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JNIDataManager {

    /**
     * startNum is the next native result index to read; size is the match count of the latest
     * lookup. Both are reset only when page is 0.
     */
    private static int startNum = 0;
    private static long size = 0;

    public static JSONArray searchSimpleMeanList(String word, String dicType,
                                                 String transType, int page, int range) {
        String dicTypeOnTable;
        JSONArray jsonAry = new JSONArray();
        String currentDictType = CommonUtil.getCurrentDictTypeByFastMode();

        // For "enid" and "enth" the requested type is mapped through Global.DICT_TYPE_MAP to the
        // value stored on entries; other dictionaries compare it as given.
        if (currentDictType.equals("enid") || currentDictType.equals("enth")) {
            dicTypeOnTable = Global.DICT_TYPE_MAP.get(dicType);
        } else {
            dicTypeOnTable = dicType;
        }

        boolean isDoubleTrans = (transType.equals("doubleTrans")) ? true : false;

        // Number of entries wanted; e.g. page 20 and range 39 ask for 20. Reading starts at
        // startNum, not at page.
        int searchSize = range - page + 1;
        boolean result = true;
        if (page == 0) {
            // show exact matching word first
            jsonAry = searchExactMatching(word, dicTypeOnTable, isDoubleTrans);
            startNum = 0;
            result = NcikuDictJni.getInstance().lookup(0, word);
            size = NcikuDictJni.getInstance().getMatchNum();
        }
        // endPoint = min(startNum + searchSize, size); e.g. startNum 20, searchSize 20 and size 30
        // give 30.
        int endPoint = (int) ((size > (startNum + searchSize)) ? (startNum + searchSize) : size);
        if (result) {
            for (int i = startNum; i < endPoint; i++) {
                NcikuDictInfo DicInfo = new NcikuDictInfo();
                NcikuDictJni.getInstance().getItemIntroInfo(0, i, DicInfo);
                // A skipped row raises endPoint by one while more results remain, so the page can
                // still fill up; the loop bound is re-read on each pass.
                if (DicInfo.getEntrySearch().equals(word)) { // 精确匹配部分已经添加到jsonAry
                    if (endPoint < size) {
                        endPoint++;
                    }
                    continue;
                }
				// Without double translation, entries from another dictionary type are skipped and
				// replaced the same way.
				if (!isDoubleTrans) {
					if (!DicInfo.getDicType().equals(dicTypeOnTable)) {
						if (endPoint < size) {
							endPoint++;
						}
						continue;
					}
				}
                try {
                    JSONObject objItem = new JSONObject(DicInfo.getEntryContent());

                    // Only "enth" entries get a word-card mark here; exact matches always get one.
                    if (currentDictType.equals("enth")) {
                        String assembledId = CommonUtil.generateAssembledId(objItem);
                        JSONObject wordCardItemObj = LineDictWordCardDBManager
                                .getInstence().searchWordCardEntryByAssembledId(assembledId);
                        if (wordCardItemObj != null) {
                            objItem.put(JsonDataKeyAbb.MARK_STATUS, "1");
                        } else {
                            objItem.put(JsonDataKeyAbb.MARK_STATUS, "0");
                        }
                    }

                    jsonAry.put(objItem
                            .put(JsonDataKeyAbb.DICT_TYPE_FULL, DicInfo.getDicType()));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            // The next call resumes right after the last index examined.
            startNum = endPoint;
        }
        return jsonAry;
    }

    /**
     * Runs the tooltip lookup and keeps only results whose search text equals word exactly and,
     * unless isDoubleTrans, whose type matches dicTypeOnTable. Each kept entry gets MARK_STATUS
     * "1" if a word card with its assembled id exists, otherwise "0".
     */
    public static JSONArray searchExactMatching(String word,
                                                String dicTypeOnTable, boolean isDoubleTrans) {
        JSONArray jsonAry = new JSONArray();
        NcikuDictJni.getInstance().toolTipLookup(0, word);
        long exactMatchingSize = NcikuDictJni.getInstance().getToolTipMatchNum();
        if (exactMatchingSize > 0) {
            // At most the first 10 tooltip results are examined; e.g. 25 matches read indexes 0 to
            // 9.
            for (int i = 0; i < ((exactMatchingSize > 10) ? 10 : exactMatchingSize); i++) {
                NcikuDictInfo DicInfo = new NcikuDictInfo();
                NcikuDictJni.getInstance().getToolTipItemIntroInfo(0, i, DicInfo);
                try {
                    if (DicInfo.getEntrySearch().equals(word)) {
                        if (!isDoubleTrans) {
                            if (!DicInfo.getDicType().equals(dicTypeOnTable)) {
                                continue;
                            }
                        }
                        JSONObject objItem = new JSONObject(
                                DicInfo.getEntryContent());

                        String assembledId = CommonUtil.generateAssembledId(objItem);
                        JSONObject wordCardItemObj = LineDictWordCardDBManager
                                .getInstence().searchWordCardEntryByAssembledId(assembledId);
                        if (wordCardItemObj != null) {
                            objItem.put(JsonDataKeyAbb.MARK_STATUS, "1");
                        } else {
                            objItem.put(JsonDataKeyAbb.MARK_STATUS, "0");
                        }

                        jsonAry.put(objItem.put(JsonDataKeyAbb.DICT_TYPE_FULL,
                                DicInfo.getDicType()));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return jsonAry;
    }

}
