/*
 * Keeps a local SQLite store of saved word cards ("wordcard"), cached study data ("studydata") and
 * folders ("folderinfo") that group word cards into batches. One lazily created instance shares a
 * static helper, and the public database methods fetch its readable or writable database.
 * Inserting a word card reads the folder with the highest folder_id. It files the card there
 * unless no folder exists or that folder is full, in which case a new folder is started with a
 * date-based name and the next id; it then rewrites the folder row with the new entry count.
 * Filtered lists, filtered study-data picks and filtered counts all take their WHERE, ORDER BY and
 * LIMIT from one builder driven by the application's filter and order lists. Word card rows come
 * back as their stored JSON with an added "other_info" object of local columns.
 */
package com.naver.android.globaldict.dbmanager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.naver.android.globaldict.Global;
import com.naver.android.globaldict.GlobalDictApplication;
import com.naver.android.globaldict.dbmanager.LineDictWordCardDBContract.StudyData;
import com.naver.android.globaldict.dbmanager.LineDictWordCardDBContract.WordCard;
import com.naver.android.globaldict.dbmanager.model.WordCardFolderInfoModel;
import com.naver.android.globaldict.model.WordsUpFilterOrderInfo;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LineDictWordCardDBManager {
	
	/**
	 * Static, so it outlives any one instance; it is created only in the constructor and only when
	 * still null, using the application context.
	 */
	private static LineDictWordCardDBHelper mDbHelper;
	
	/**
	 * 90 * 24 * 60 * 60 = 7,776,000 seconds, which fits in an int. It is subtracted from the
	 * current epoch seconds and compared with added_time by the "recent" filter, the recent count
	 * in searchAllFolderInfo and searchWordCardRecentEntryRandomly, so changing it moves all three
	 * together.
	 */
	public static long RECENT_TIME_SECONDS_LIMITATION = 90 * 24 * 60 * 60;		//现在距离最后3个月（90天）
	
	
	/**
	 * Each batch insert of study data ends by counting the studydata rows and deleting the excess
	 * over this number in the same transaction. For example, 230 rows after an insert means 30 are
	 * deleted.
	 */
	public static int STUDY_DATA_CACHING_MAX_NUMS = 200;		//学习数据缓存，最多缓存200条，多余删掉
	
	
	/**********************************单例模式**********************************/
	private static LineDictWordCardDBManager mDbManager = null;
	
	/**
	 * Private, so instances come only from getInstence; the helper is built on first construction
	 * only.
	 */
	private LineDictWordCardDBManager() {
		if (mDbHelper == null) {
			mDbHelper = new LineDictWordCardDBHelper(GlobalDictApplication.getCurrentApplicationContext());
		}
		
	}
	
	/**
	 * Synchronized, so two threads calling this for the first time still create a single instance.
	 */
	public synchronized static LineDictWordCardDBManager getInstence() {
		if (mDbManager == null) {
			mDbManager = new LineDictWordCardDBManager();
		}
		return mDbManager;
	}
	
	/**********************************单例模式**********************************/


	/**
	 * batch update word card level
	 * @param levelMaps <assemble_id, level>
	 */
	public void batchUpdateWordCardLevelInfo(HashMap<String, String> levelMaps) {
		// All updates run in one transaction and commit together after the loop. Each key is
		// matched against entry_assembled_id and its value is written to level, so a key with no
		// matching row changes nothing and an empty map commits an empty transaction.
		SQLiteDatabase writableDatabase = mDbHelper.getWritableDatabase();
		writableDatabase.beginTransaction();
		
		for (Map.Entry<String, String> entry : levelMaps.entrySet()) {
			String assembleId = entry.getKey();
			String level = entry.getValue();
			ContentValues values = new ContentValues();
			values.put("level", level);
			String whereClause = "entry_assembled_id = ?";
			String whereArgs[] = {assembleId};
			writableDatabase.update("wordcard", values, whereClause, whereArgs);
		}
		
		writableDatabase.setTransactionSuccessful();
		writableDatabase.endTransaction();
	}
	
    
    /**
     * @param days 最近多少天
     */
    public boolean hasNewWord(int days) {
    	boolean hasNew = false;
    	// Cutoff in epoch seconds. For example, days = 7 gives now minus 604,800, and only cards
    	// added strictly after that count.
    	long second = System.currentTimeMillis() / 1000 - days * 24 * 60 * 60;
    	SQLiteDatabase readableDatabase = mDbHelper.getReadableDatabase();
    	
    	String sortOrder = "added_time DESC";
		String limit = "1";
		
    	String selection = "added_time > ?";
		String[] selectionArgs = {Long.toString(second)};
		
    	// Only whether any row exists matters, so one row is enough and its columns are never
    	// read.
    	Cursor cursor = readableDatabase.query("wordcard", null, selection, selectionArgs, null, null, sortOrder, limit);
    	if (cursor.moveToNext()) {
    		hasNew = true;
    	}
    	cursor.close();
    	return hasNew;
    }
	
	
	//set memorized action
	public void setWordCardMemorizedByAssembledId(String assembledId, int isRemember) {
		// Marks every row whose entry_assembled_id equals the value; isRemember is 0 for not
		// remembered and 1 for remembered, as in the insertWordCard doc.
		setWordCardMemorized("entry_assembled_id", assembledId, isRemember);
	}
	/**
	 * Same update keyed on entry_id, which can be empty for cards whose id was never filled in, so
	 * those cards cannot be reached this way.
	 */
	public void setWordCardMemorizedByEntryId(String entryId, int isRemember) {
		setWordCardMemorized("entry_id", entryId, isRemember);
	}
	/**
	 * The column name is joined into the clause as text, so only the fixed names passed by the two
	 * wrappers above reach it; the value itself is bound as an argument.
	 */
	private void setWordCardMemorized(String columnName, String columnValue, int isRemember) {
		SQLiteDatabase writableDatabase = mDbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("is_remember", isRemember);
		String whereClause = columnName + " = ?";
		String whereArgs[] = {columnValue};
		writableDatabase.update("wordcard", values, whereClause, whereArgs);
	}
	
	
	
	 /**
     * 批量更新单词卡中的entry_id。
     * @param assembleIdsWithEntryIds [{"id1":"one", "id2":"two"}, {"id1":"three", "id2":"four"}]
     */
    public void batchUpdateWordCardEntryId(JSONArray assembleIdsWithEntryIds) {
		// All updates share one transaction. If any step throws, for example getJSONObject on an
		// element that is not an object, the stack trace is printed and endTransaction runs
		// without setTransactionSuccessful, so every update of the batch rolls back.
		SQLiteDatabase writableDatabase = mDbHelper.getWritableDatabase();
		writableDatabase.beginTransaction();
		try {
			int idsNum = assembleIdsWithEntryIds.length();
			for (int i = 0; i < idsNum; i++) {
				JSONObject item = assembleIdsWithEntryIds.getJSONObject(i);
				String entryAssembledId = item.optString("id1");
				String entryId = item.optString("id2");
				// optString returns "" for a missing key, so a pair lacking either "id1" or "id2"
				// is skipped instead of writing an empty id.
				if (entryAssembledId.length() > 0 && entryId.length() > 0) {
					ContentValues values = new ContentValues();
					values.put("entry_id", entryId);
					String whereClause = "entry_assembled_id = ?";
					String whereArgs[] = {entryAssembledId};
					writableDatabase.update("wordcard", values, whereClause, whereArgs);
				}
			}
			writableDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			writableDatabase.endTransaction();
		}
	}
 
	/**
	 * Gives every stored item the same level. Items are kept only when their "a" value is
	 * non-empty; that value becomes entry_id, and the whole item JSON is stored as content.
	 */
	public void batchInsertStudyData(JSONArray studyData, String level) {
		SQLiteDatabase writableDatabase = mDbHelper.getWritableDatabase();
		writableDatabase.beginTransaction();
		try {
			int studyDataNums = studyData.length();
			for (int i = 0; i < studyDataNums; i++) {
				JSONObject currentItem = studyData.getJSONObject(i);
				String entryId = currentItem.optString("a", "");
				if (entryId.length() > 0) {
					String studyDataContent = currentItem.toString();
					// Passes the open transaction's database so each row joins the batch instead
					// of committing on its own.
					insertStudyData(entryId, studyDataContent, level, writableDatabase);
				}
			}
			//删除超过缓存上限的学习数据
			int studyDataAllNums = countStudyDataAllNums(writableDatabase);
			int extraDataNums = studyDataAllNums - STUDY_DATA_CACHING_MAX_NUMS;
			if(extraDataNums > 0){
				String delSql = "DELETE FROM studydata WHERE entry_id IN(SELECT entry_id FROM studydata LIMIT 0, " + extraDataNums + ")";
				writableDatabase.execSQL(delSql);
			}
			
			writableDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			// A failure anywhere, including the trim, prints the trace and rolls back both the
			// inserts and the deletion.
			e.printStackTrace();
		} finally {
			writableDatabase.endTransaction();
		}
	}
	
	
	
	
	 /**
     * 批量插入学习数据。
     * @param studyData 服务器返回的学习数据
     * @param entryIdLevel <entry_id, level>
     */
	public void batchInsertStudyData(JSONArray studyData, Map<String,String> entryIdLevel) {
		// Looks up each item's level by its "a" value, using "2" when the map has no entry. For
		// example, with the map {"x":"3"}, an item with "a" = "x" is stored with level "3" and one
		// with "a" = "y" with level "2".
		SQLiteDatabase writableDatabase = mDbHelper.getWritableDatabase();
		writableDatabase.beginTransaction();
		try {
			int studyDataNums = studyData.length();
			for (int i = 0; i < studyDataNums; i++) {
				JSONObject currentItem = studyData.getJSONObject(i);
				String entryId = currentItem.optString("a", "");
				if (entryId.length() > 0) {
					String level = entryIdLevel.get(entryId);
					if (level == null) {
						level = "2";	//默认是2
					}
					String studyDataContent = currentItem.toString();
					
					insertStudyData(entryId, studyDataContent, level, writableDatabase);
				}
			}
			
			//删除超过缓存上限的学习数据
			int studyDataAllNums = countStudyDataAllNums(writableDatabase);
			// Same trim as the single-level variant: everything over STUDY_DATA_CACHING_MAX_NUMS
			// is removed before commit.
			int extraDataNums = studyDataAllNums - STUDY_DATA_CACHING_MAX_NUMS;
			if(extraDataNums > 0){
				String delSql = "DELETE FROM studydata WHERE entry_id IN(SELECT entry_id FROM studydata LIMIT 0, " + extraDataNums + ")";
				writableDatabase.execSQL(delSql);
			}
			
			writableDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			writableDatabase.endTransaction();
		}
	}
	
	/**
	 * Writes one studydata row; "content" is the null-column hack column for replace. It does not
	 * begin or end a transaction, so the caller's transaction decides whether the row is kept.
	 */
	private void insertStudyData(String entryId, String studyDataContent, String level, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("entry_id", entryId);
		values.put("content", studyDataContent);
		values.put("level", level);
		
		// replace overwrites a row that clashes on a unique key of studydata instead of failing;
		// the returned row id, or -1 on error, is only logged.
		long result = db.replace("studydata", "content", values);
		LogUtil.d(result);
	}
	
	
	
    /**
     * 批量插入单词卡。
     * @param entries
     */
	public void batchInsertWordCard(JSONArray entries) {
		// Every card goes through the private insertWordCard with the same database inside one
		// transaction. Folder lookups for later items therefore see the folder rows and counts
		// written for earlier items of the same batch.
		SQLiteDatabase writableDatabase = mDbHelper.getWritableDatabase();
		writableDatabase.beginTransaction();
		
		try {
			int entriesNum = entries.length();
			for (int i = 0; i < entriesNum; i++) {
				JSONObject currentItem = entries.getJSONObject(i);
				
				String entryId = currentItem.optString("a", "");
				String entryAssembledId = CommonUtil.generateAssembledId(currentItem);
				
				///////// dicType /////////
				String dicType = currentItem.optString("dicType", null);
				
				if(dicType == null)
				{
					dicType = currentItem.optString("p", "");
				}
				
				
				
				//////////////level///////////////
				int level = 0;
				// The default for a missing "h" depends on the global flag: 0 when it is set, -1
				// otherwise. searchEntryIdHavingLevelRandom keeps only level > -1, so with the
				// flag off, cards lacking "h" never appear there.
				if(Global.IS_DB_INCLUDE_LEVEL_INFO)
				{
					level = currentItem.optInt("h", 0);
				}else {
					level = currentItem.optInt("h", -1);
				}
				
				
				// Taken per item in seconds, so cards in one batch can differ by a second; it also
				// becomes the first latest_search_time.
				long currentTime = System.currentTimeMillis() / 1000l;
				// Cards from this batch are always stored with is_online_data 0 and is_remember 0.
				insertWordCard(entryId, entryAssembledId, currentItem.toString(), level, dicType, currentTime, 0, 0, writableDatabase);
			}
			
			writableDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			writableDatabase.endTransaction();
		}
    }
	
    /**
     * @param entryId 单词id
     * @param entryAssembledId 单词企编id
     * @param entry 解析好的entry字符串
     * @param level 单词等级
     * @param dictType 词典类型
     * @param addedTime 添加时间戳（秒）
     * @param isOnlineData 是否为在线数据
     * @param isRmember 0：未记住，1：已记住
     */
	public void insertWordCard(String entryId, String entryAssembledId, String entry, int level, String dictType, 
			long addedTime, int isOnlineData, int isRmember) {
		// Runs outside any explicit transaction, so the folder lookup, card insert and folder
		// rewrite are separate statements.
		SQLiteDatabase writableDatabase = mDbHelper.getWritableDatabase();
		insertWordCard(entryId, entryAssembledId, entry, level, dictType, addedTime, isOnlineData, isRmember, writableDatabase);
	}
	
	private void insertWordCard(String entryId, String entryAssembledId, String entry, int level, String dictType, 
			long addedTime, int isOnlineData, int isRmember, SQLiteDatabase db) {
		/* 先在folderinfo查看最新的文件夹id，如果此文件夹id >0, 并且条目数小于1000，获取此文件夹id，条目数, 否则生成新的。 */
		long lastestbTime = 0L;
		// The latest folder is the folderinfo row with the highest folder_id. When the table is
		// empty this returns null, folderId stays 0 and the branch below starts folder 1.
		WordCardFolderInfoModel lastestFolderInfo = searchLastestFolderInfo(db);
		int folderId = 0, entryCount = 0;
		String folderName = null;
		
		
		if (lastestFolderInfo != null) {
			folderId = lastestFolderInfo.getId();
			folderName = lastestFolderInfo.getFolderName();
			lastestbTime = lastestFolderInfo.getCreatedTime();
			entryCount = lastestFolderInfo.getEntryCount();
		}
		
		// A new folder is started when none exists or when the latest one has reached
		// FOLDER_ENTRY_COUNT_LIMITE entries. The new id is the old id plus one; for example, a
		// full folder 4 leads to folder 5.
		if (folderId < 1 || entryCount >= LineDictWordCardDBContract.FOLDER_ENTRY_COUNT_LIMITE) {
			//需要创建新的文件夹
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
			Date curDate = new Date(System.currentTimeMillis());
			folderName = sdf.format(curDate);
			
			//如果当前文件夹命名与之前的一个文件夹有重复，则命名为xxxxxx(1)
			WordCardFolderInfoModel searchLastestFolderInfo = searchLastestFolderInfo(db, null);
			if (searchLastestFolderInfo != null) {
				String existedFolderName = searchLastestFolderInfo.getFolderName();
				// The check uses contains, so a name that already has a suffix still counts as a
				// clash with today's base name. With base N, an existing "N" gives "N(1)", and an
				// existing "N(2)" has its number parsed and becomes "N(3)".
				if (existedFolderName != null && existedFolderName.contains(folderName)) {
					//如果folderName中包含已有的文件夹名称，则判定为重复
					//更新folderName，如果folderName是xxxx(2)的类型，则将xxxx(2)替换成xxxx(3), 如果folderName有重复，而且又非xxxx(2)类型，则替换成xxxx(1)
					if (existedFolderName.indexOf("(") > 0 && existedFolderName.indexOf(")") > 0) {
						int folderSeq = Integer.parseInt(existedFolderName.substring(existedFolderName.indexOf("(")+1, existedFolderName.indexOf(")")));
						int newFolderSeq = folderSeq + 1;
						folderName = existedFolderName.replace("(" + folderSeq + ")", "(" + newFolderSeq + ")");
					} else {
						folderName += "(1)";
					}
				}
			}
			
			// The new folder starts empty; its creation time is in seconds, like added_time.
			entryCount = 0;
			folderId += 1;
			lastestbTime = System.currentTimeMillis() / 1000;		//秒级
		}
		
		ContentValues values = new ContentValues();
		values.put("entry_id", entryId);
		values.put("entry_assembled_id", entryAssembledId);
		values.put("entry", entry);
		values.put("dict_type", dictType);
		values.put("level", level);
		values.put("folder_id", folderId);
		values.put("added_time", addedTime);
		values.put("latest_search_time", addedTime);
		values.put("search_count", 1);
		values.put("is_online_data", isOnlineData);
		values.put("is_remember", isRmember);
		
		// insert returns -1 when the row cannot be added, for example on a constraint conflict.
		// The card is then treated as already saved: latest_search_time is set to addedTime and
		// search_count is raised by one for rows with this assembled id. No folder row is written
		// in this case, so a new folder chosen above is only created once a card actually lands in
		// it.
		if (db.insert("wordcard", "entry", values) == -1l) {
			//已存在，更新最近搜索时间及搜索次数
			String update_word_card_sql = "UPDATE wordcard SET latest_search_time = ?, search_count = search_count+1 WHERE entry_assembled_id = ?"; 
			db.execSQL(update_word_card_sql, new String[] {Long.toString(addedTime), entryAssembledId});
		} else {
			// Only a successful insert raises the folder count, for example from n to n + 1.
			// replaceFolderInfo writes the full folder row, which also creates it for the first
			// card of a new folder.
			entryCount += 1;
			replaceFolderInfo(db, folderId, folderName, entryCount, lastestbTime);
		}
		
		
	}
	
	/**
	 * 删除所有已添加的生词。
	 */
	public void delAllWordCardData() {
		// folderinfo is cleared only when at least one word card was deleted; with an already
		// empty wordcard table, any folder rows are left in place.
		SQLiteDatabase writableDatabase = mDbHelper.getWritableDatabase();
		int delNums = writableDatabase.delete("wordcard", null, null);
		if (delNums > 0) {
			writableDatabase.delete("folderinfo", null, null);
		}
	}
	
	/**
	 * @param folderId 文件夹id
	 * @return 删除几个
	 */
	public int delWordCardFolder(String folderId) {
		// Returns the number of folderinfo rows removed, not the number of cards. Cards in the
		// folder are deleted only when its folder row existed, using the same string argument
		// against folder_id.
		int delNums = 0;
		SQLiteDatabase writableDatabase = mDbHelper.getWritableDatabase();
		String selection = "folder_id = ?";
		String[] selectionArgs = {folderId};
		delNums = writableDatabase.delete("folderinfo", selection, selectionArgs);
		if (delNums > 0) {
			//删除成功，将此文件夹中的所有条目删除
			String wordCardwhereClause = "folder_id = ?"; 
			writableDatabase.delete("wordcard", wordCardwhereClause, selectionArgs);
		}
		return delNums;
	}
	
	/**
	 * @param assemblledId 删除指定的一条记录
	 */
	public void delWordCardByEntryAssembledId(String assemblledId) {
		SQLiteDatabase writableDatabase = mDbHelper.getWritableDatabase();
		String[] whereArgs = {assemblledId};
		
		// folder_id must be read before the delete below, because the row is gone afterwards; when
		// several rows share the id, the first row's folder is used.
		int folderId = 0;
		//先查询出来folderId
		String wordCardQuerySelection = "entry_assembled_id = ?";
		Cursor wordCardCursor = writableDatabase.query("wordcard", null, 
				wordCardQuerySelection, whereArgs, null, null, null);
		if (wordCardCursor.moveToNext()) {
			folderId = wordCardCursor.getInt(wordCardCursor.getColumnIndex("folder_id"));
		}
		wordCardCursor.close();

		String whereClause = "entry_assembled_id = ?";
		int delNums = writableDatabase.delete("wordcard", whereClause, whereArgs);
		
		// A folder id of 0 means no card was found, so no folder is touched.
		if (folderId > 0) {
			WordCardFolderInfoModel lastestFolderInfo = searchFolderInfoById(writableDatabase, folderId);

			if(delNums > 0 && lastestFolderInfo != null){
				
				// The count drops by exactly one whenever any row was deleted. A folder that
				// reaches 0 keeps its row, name and creation time.
				int folderCount = lastestFolderInfo.getEntryCount() - 1;		//delete a wordcarditem, count --.
				replaceFolderInfo(writableDatabase, lastestFolderInfo.getId(), lastestFolderInfo.getFolderName(), folderCount, lastestFolderInfo.getCreatedTime());
			}
		}
	}
	
	
	/**
	 * Carries the pieces built by buildSelectionConditionsByMultiCondition to the query methods. A
	 * null field means that clause is omitted: no filter, no ordering or no limit.
	 */
	class SelectionConditionModel {
		String selection = null;
		String[] selectionArgs = null;
		String orderBy = null;
		String limit = null;
		
		String getSelection() {
			return selection;
		}
		void setSelection(String selection) {
			this.selection = selection;
		}
		
		String[] getSelectionArgs() {
			return selectionArgs;
		}
		void setSelectionArgs(String[] selectionArgs) {
			this.selectionArgs = selectionArgs;
		}
		
		String getOrderBy() {
			return orderBy;
		}
		void setOrderBy(String orderBy) {
			this.orderBy = orderBy;
		}
		String getLimit() {
			return limit;
		}
		void setLimit(String limit) {
			this.limit = limit;
		}
	}
	
	
	
	/**
	 * filterIndex and orderIndex pick entries from the application's filter and order lists.
	 * tableAlias is prefixed to every filter column: "" for single-table queries and "wd." for the
	 * studydata join. filterDataType must not be null, because its length is read. start and end
	 * of -1 mean no limit.
	 */
	private SelectionConditionModel buildSelectionConditionsByMultiCondition(int filterIndex, int orderIndex, int start, int end, String filterDataType, String filterDataTypeValue, String tableAlias) {
		SelectionConditionModel scModel = new SelectionConditionModel();
		
		//按级别筛选条件
		WordsUpFilterOrderInfo filterInfo = GlobalDictApplication.getGlobalDictApplication().getWordsUpFilterList().get(filterIndex);
		
    	//排序条件
        WordsUpFilterOrderInfo orderInfo = GlobalDictApplication.getGlobalDictApplication().getWordsUpOrderList().get(orderIndex);
        
        //select user's filter condition

        String selection = null;
        String[] selectionArgs = null;
        
        
        String filterRelevantedColumnName = filterInfo.getRelevantedColumnName();
        String filterCondiction = filterInfo.getFilterOrderCondiction();
        
        // The level filter from the list applies only when both its column name and its value are
        // set, giving "column = ?".
        if(filterRelevantedColumnName != null && filterCondiction != null){
        	selection = tableAlias + filterRelevantedColumnName + " = ?";
        	selectionArgs = new String[] {filterCondiction};
        }
        
        if (filterDataType.length() > 0) {
        	//如果filterDataType不为空，加上对应的过滤条件
        	String filterTypeSelection = null;
        	String[] filterTypeSelectionArgs = null;
        	if (filterDataType.equals("recent")) {
        		//过滤最近三个月的数据
        		long recentTimeSecond = System.currentTimeMillis() / 1000 - RECENT_TIME_SECONDS_LIMITATION;
        		filterTypeSelection = tableAlias + WordCard.COLUMN_NAME_ADDED_TIME + " > ? AND " + tableAlias + WordCard.COLUNM_NAME_IS_REMEMBER + " != ? AND " + tableAlias + WordCard.COLUMN_NAME_DICTTYPE + " = ?";
        		filterTypeSelectionArgs = new String[] {Long.toString(recentTimeSecond), "1",  Global.DICT_TYPE_MAP.get(CommonUtil.getCurrentDictTypeByFastMode())};
        	} else if(filterDataType.equals("basic")) {
        		//过滤level为2并未记住的
        		filterTypeSelection = tableAlias + WordCard.COLUMN_NAME_LEVEL + " = ? AND " + tableAlias + WordCard.COLUNM_NAME_IS_REMEMBER + " = ? AND " + tableAlias + WordCard.COLUMN_NAME_DICTTYPE + " = ?";
        		filterTypeSelectionArgs = new String[] {"2", "0", Global.DICT_TYPE_MAP.get(CommonUtil.getCurrentDictTypeByFastMode())};
        	} else if (filterDataType.equals("memorized")) {
        		//过滤记住的
        		filterTypeSelection = tableAlias + WordCard.COLUNM_NAME_IS_REMEMBER + " = ? AND " + tableAlias + WordCard.COLUMN_NAME_DICTTYPE + " = ?";
        		filterTypeSelectionArgs = new String[] {"1", Global.DICT_TYPE_MAP.get(CommonUtil.getCurrentDictTypeByFastMode())};
        	} else if (filterDataType.equals("folder") && filterDataTypeValue.length() > 0) {
        		//过滤选中的文件夹
        		filterTypeSelection = tableAlias + WordCard.COLUMN_NAME_FOLDER + " = ?";
        		filterTypeSelectionArgs = new String[] {filterDataTypeValue};
        	}
        	
        	if (filterTypeSelection != null) {
        		//避免filterTypeSelection为空，无条件过滤出所有的数据
        		if (selection != null) {
        			//配合前面的过滤条件一起使用
        			selection += " AND " + filterTypeSelection;
        			// The list filter comes first in the clause, so its arguments come first in
        			// the array. For example, ["x"] followed by ["2", "0", "t"] gives ["x", "2",
        			// "0", "t"], matching the order of the "?" marks.
        			String[] assembledSelectionArgs = new String[selectionArgs.length + filterTypeSelectionArgs.length];
        			System.arraycopy(selectionArgs, 0, assembledSelectionArgs, 0, selectionArgs.length);
        			int addedItemNums = selectionArgs.length;
        			System.arraycopy(filterTypeSelectionArgs, 0, assembledSelectionArgs, addedItemNums, filterTypeSelectionArgs.length);
        			selectionArgs = assembledSelectionArgs;
        		} else {
        			selection = filterTypeSelection;
        			selectionArgs = filterTypeSelectionArgs;
        		}
        	}
        }
        // The column name and condition are joined with nothing between them, so the condition
        // string must carry any separator. This column is not prefixed with tableAlias.
        String sortOrder = orderInfo.getRelevantedColumnName() + orderInfo.getFilterOrderCondiction();
        String limit = null;
        // The limit is "offset, count". For example, start 20 and end 40 give "20, 20", which is
        // rows 20 to 39.
        if (start != -1 && end != -1) {
        	int limitNums = end - start;
    		limit = start + ", " + limitNums;
        }
        
        scModel.setSelection(selection);
        scModel.setSelectionArgs(selectionArgs);
        scModel.setOrderBy(sortOrder);
        scModel.setLimit(limit);
		return scModel;
	}
	
	
	/**
	 * 根据多条件查询，按level, date排序从数据库中查询。
	 * @param filterIndex
	 * @param orderIndex
	 * @param start
	 * @param end
	 * @return
	 */
	public JSONArray searchWordCardEntryByMultiCondition(int filterIndex, int orderIndex, int start, int end, String filterDataType, String filterDataTypeValue) {

		// An empty alias because the query reads the wordcard table alone.
		SelectionConditionModel scModel = buildSelectionConditionsByMultiCondition(filterIndex, orderIndex, start, end, filterDataType, filterDataTypeValue, "");
		
		
        return searchWordCardEntry(null, scModel.getSelection(), scModel.getSelectionArgs(), null, null, scModel.getOrderBy(), scModel.getLimit());
	}


	/**
	 * Returns study data whose entry_id belongs to a word card matching the filter. Order comes
	 * from the order list, not from random(), and the limit is "0, nums".
	 */
	public JSONArray searchStudyDataWithEntryIdInWordCardRandom(int nums, int filterIndex, int orderIndex, String filterDataType, String filterDataTypeValue) {
		SQLiteDatabase readableDatabase = mDbHelper.getReadableDatabase();
		
		SelectionConditionModel scModel = buildSelectionConditionsByMultiCondition(filterIndex, orderIndex, 0, nums, filterDataType, filterDataTypeValue, "wd.");
		
		JSONArray studyDataAry = new JSONArray();
		
		// The WHERE part is added only when a selection exists, while ORDER BY and LIMIT are
		// always present. DISTINCT applies to the (entry_id, content) pair, so a study row joined
		// to several cards with the same entry_id appears once.
		String sdSearchSql = "SELECT DISTINCT(sd.entry_id), sd.content FROM studydata sd INNER JOIN wordcard wd ON sd.entry_id = wd.entry_id" + (scModel.getSelection() != null ? " WHERE " + scModel.getSelection() : "") + " ORDER BY " + scModel.getOrderBy() + " LIMIT " + scModel.limit;
		
		Cursor cursor = readableDatabase.rawQuery(sdSearchSql, scModel.getSelectionArgs());
		while (cursor.moveToNext()) {
			// Content that is not valid JSON is skipped, so the array can hold fewer than nums
			// items.
			String studyDataContent = cursor.getString(cursor.getColumnIndex("content"));
			try {
				JSONObject studyDataJsonObj = new JSONObject(studyDataContent);
				studyDataAry.put(studyDataJsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		
		return studyDataAry;
	}
	
	/**
	 * Picks up to nums studydata rows of the given level in random order, returning only their
	 * parsed content.
	 */
	public JSONArray searchStudyDataByLevelRandom(int level, int nums) {

		SQLiteDatabase readableDatabase = mDbHelper.getReadableDatabase();
		JSONArray studyDataAry = new JSONArray();
		
		String selection = "level = ?";
		String[] selectionArgs = {Integer.toString(level)};
		String[] columns = {"content"};
		String orderBy = "random()";
		String limit = "0" + ", " + nums;
		
		Cursor cursor = readableDatabase.query("studydata", columns, selection, selectionArgs, null, null, orderBy, limit);
		while (cursor.moveToNext()) {
			String studyDataContent = cursor.getString(cursor.getColumnIndex("content"));
			try {
				JSONObject studyDataJsonObj = new JSONObject(studyDataContent);
				studyDataAry.put(studyDataJsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		
		return studyDataAry;
	
	}
	
	
	/**
	 * 根据多条件查询，返回有level信息的entry_id及其level。
	 * @param nums
	 * @param filterIndex
	 * @param orderIndex
	 * @return
	 */
	public LinkedHashMap<String, String> searchEntryIdHavingLevelRandom(int nums, int filterIndex, int orderIndex, String filterDataType, String filterDataTypeValue) {

		SQLiteDatabase readableDatabase = mDbHelper.getReadableDatabase();
		
		SelectionConditionModel scModel = buildSelectionConditionsByMultiCondition(filterIndex, orderIndex, 0, nums, filterDataType, filterDataTypeValue, "");
		
		LinkedHashMap<String, String> entryIdWithLevel = new LinkedHashMap<String, String>();
		
		// The extra conditions keep only cards with a non-empty entry_id and a level above -1.
		// They use no placeholders, so the builder's arguments still line up. With no other
		// filter, the clause is "length(entry_id) > 0 AND level > -1".
		String selection = (scModel.getSelection() != null ? scModel.getSelection() + " AND " : "") + "length(" + WordCard.COLUMN_NAME_ENTRY_ID + ") > 0" + " AND " + WordCard.COLUMN_NAME_LEVEL + " > -1";	//只查询有level信息的单词
		
		String[] columns = {"entry_id", "level"};
		
		Cursor cursor = readableDatabase.query("wordcard", columns, selection, scModel.getSelectionArgs(), null, null, scModel.getOrderBy(), scModel.getLimit());
		while (cursor.moveToNext()) {
			String entryId = cursor.getString(cursor.getColumnIndex("entry_id"));
			String level = cursor.getString(cursor.getColumnIndex("level"));
			
			// Both values are read as strings. In the LinkedHashMap a repeated entry_id keeps its
			// first position but takes the later level.
			if (entryId.length() > 0 && level.length() > 0) {
				entryIdWithLevel.put(entryId, level);
			}
		}
		cursor.close();
		
		return entryIdWithLevel;
	}
	
	/**
	 * 查询本地缓存中所有没有entry_id的单词卡的assembledId
	 */
	public JSONArray searchAllAssembledIdsLackOfEntryId() {
		SQLiteDatabase readableDatabase = mDbHelper.getReadableDatabase();
		JSONArray assembledIdsAry = new JSONArray();
		
		// Matches empty entry_id values; in SQLite length(NULL) is NULL, so rows with a NULL
		// entry_id are not returned.
		String selection = "length(" + WordCard.COLUMN_NAME_ENTRY_ID + ") < 1";
		String[] columns = {"entry_assembled_id"};
		
		Cursor cursor = readableDatabase.query("wordcard", columns, selection, null, null, null, null, null);
		while (cursor.moveToNext()) {
			String assembledId = cursor.getString(cursor.getColumnIndex("entry_assembled_id"));
			assembledIdsAry.put(assembledId);
		}
		
		cursor.close();
		
		return assembledIdsAry;
	}
	
	
	
	/** 
	 * 根据下限，上限查询本地缓存中的指定条数单词卡，按latest_search_time降序
	 * @param start 下限值，索引从0开始
	 * @param end 上限值，不包含在此区间之内
	 */
	public JSONArray searchWordCardEntryByLimitNums(int start, int end) {
		// start is inclusive and end exclusive, so 0 and 20 give "0, 20", the 20 most recently
		// searched cards.
		int limitNums = end - start;
		String sortOrder = "latest_search_time DESC";
		
		String limit = start + ", " + limitNums;
		return searchWordCardEntry(null, null, null, null, null, sortOrder, limit);
	}
	

	/**
	 * 查询本地缓存中所有单词卡，按latest_search_time降序
	 */
	public JSONArray searchAllWordCardEntry() {
		String sortOrder = "latest_search_time DESC";
		return searchWordCardEntry(null, null, null, null, null, sortOrder, null);
	}
	
	/**
	 * Parses each row's stored entry JSON and attaches "other_info" with the local columns as
	 * strings. Callers pass null columns, so every column read here is present. Rows whose entry
	 * is not valid JSON are skipped.
	 */
	private JSONArray searchWordCardEntry(String columns[], String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		JSONArray jsonAry = new JSONArray();
        //将本地数据字段转换成服务器端返回的数据字段
        SQLiteDatabase readableDatabase = mDbHelper.getReadableDatabase();
        Cursor cursor = readableDatabase.query("wordcard", columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        while (cursor.moveToNext()) {
        	String entryContent = cursor.getString(cursor.getColumnIndex("entry"));
        	String dictType = cursor.getString(cursor.getColumnIndex("dict_type"));
        	long addedTime = cursor.getLong(cursor.getColumnIndex("added_time"));
        	long latestSearchTime = cursor.getLong(cursor.getColumnIndex("latest_search_time"));
        	int searchCount = cursor.getInt(cursor.getColumnIndex("search_count"));
        	int isOnlineData = cursor.getInt(cursor.getColumnIndex("is_online_data"));
        	int isRemember = cursor.getInt(cursor.getColumnIndex("is_remember"));
            try {

        		JSONObject jsonObj = new JSONObject(entryContent);
        		
            	JSONObject otherInfoObj = new JSONObject();
            	otherInfoObj.put("dict_type", dictType);
            	otherInfoObj.put("added_time", Long.toString(addedTime));
            	otherInfoObj.put("latest_search_time", Long.toString(latestSearchTime));
            	otherInfoObj.put("search_count", Integer.toString(searchCount));
            	otherInfoObj.put("is_online_data", Integer.toString(isOnlineData));
            	otherInfoObj.put("is_remember", Integer.toString(isRemember));
            	
            	jsonObj.put("other_info", otherInfoObj);
            	
				jsonAry.put(jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        cursor.close();
        return jsonAry;
	}

	/**
	 * @param entryAssembledId 词条的企编id
	 */
	public JSONObject searchWordCardEntryByAssembledId(String entryAssembledId) {
		return searchWordCardEntry(entryAssembledId, "entry_assembled_id");
	}
	public JSONObject searchWordCardEntryById(String entryId) {
		return searchWordCardEntry(entryId, "entry_id");
	}
	/**
	 * Returns the parsed entry of the first matching row, without "other_info". It returns null
	 * when there is no match or the JSON cannot be parsed.
	 */
	private JSONObject searchWordCardEntry(String value, String columnName) {
		JSONObject entryObj = null;
		SQLiteDatabase readableDatabase = mDbHelper.getReadableDatabase();
		
		String selection = columnName + " = ?";
		String selectionArgs[] = {value};
		Cursor cursor = readableDatabase.query("wordcard", null, selection, selectionArgs, null, null, null);
		
		if (cursor.moveToNext()) {
			String entryContent = cursor.getString(cursor.getColumnIndex("entry"));
            try {
            	entryObj = new JSONObject(entryContent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return entryObj;
	}
	
	
	/**
	 * @param nums
	 * 在最近3个月内的单词卡中随机查询nums条，返回第一条
	 */
	public JSONObject searchWordCardRecentEntryRandomly(int nums) {
		// nums only caps the random candidate rows, and only the first is returned. Any nums of 1
		// or more gives one random recent card, while 0 yields no rows and null.
		JSONObject entryObj = null;
		SQLiteDatabase readableDatabase = mDbHelper.getReadableDatabase();
		
		long recentTimeSecond = System.currentTimeMillis() / 1000 - RECENT_TIME_SECONDS_LIMITATION;
		
		String selection = "added_time > ?";
		String selectionArgs[] = {Long.toString(recentTimeSecond)};
		String limit = Integer.toString(nums);

		String orderBy = "random()";
		
		Cursor cursor = readableDatabase.query("wordcard", null, selection, selectionArgs, null, null, orderBy, limit);
		
		if (cursor.moveToNext()) {
			String entryContent = cursor.getString(cursor.getColumnIndex("entry"));
            try {
            	entryObj = new JSONObject(entryContent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return entryObj;
	}
	
	/**
	 * 返回所有文件夹信息及各分类的单词数量
	 * @return like {"allCount": "", "recentCount": "", "basicCount": "", "memorizedCount": "", "folder": [{"folder_id": "", "folder_name": "", "entry_count": "", "created_time": ""}]}
	 */
	public JSONObject searchAllFolderInfo() {
		// Folders are listed newest first by created_time, with every value turned into a string.
		JSONArray folder = new JSONArray();
		
		SQLiteDatabase readableDatabase = mDbHelper.getReadableDatabase();
		
		String orderBy = "created_time DESC";
		Cursor cursor = readableDatabase.query("folderinfo", null, null, null, null, null, orderBy);
		while (cursor.moveToNext()) {
			//folder-id, folder_name, entry_count, created_time
			int folderId = cursor.getInt(cursor.getColumnIndex("folder_id"));
			String folderName = cursor.getString(cursor.getColumnIndex("folder_name"));
			int entryCount = cursor.getInt(cursor.getColumnIndex("entry_count"));
			Long createdTime = cursor.getLong(cursor.getColumnIndex("created_time"));
			
			JSONObject folderInfo = new JSONObject();
			try {
				folderInfo.put("folder_id", Integer.toString(folderId));
				folderInfo.put("folder_name", folderName);
				folderInfo.put("entry_count", Integer.toString(entryCount));
				folderInfo.put("created_time", Long.toString(createdTime));
				
				folder.put(folderInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		
		//查询全部，最近, Basic, Memorized
		long recentTimeSecond = System.currentTimeMillis() / 1000 - RECENT_TIME_SECONDS_LIMITATION;
		String recentCountSelection = "added_time > ? AND is_remember != ? AND dict_type = ?";
		String recentCountSelectionArgs[] = new String[]{Long.toString(recentTimeSecond), "1", Global.DICT_TYPE_MAP.get(CommonUtil.getCurrentDictTypeByFastMode())};
		
		int allCount = countWordCardNums(readableDatabase, null, null);
		int recentCount = countWordCardNums(readableDatabase, recentCountSelection, recentCountSelectionArgs);
		int basicCount = countWordCardNums(readableDatabase, "level = ? AND is_remember = ? AND dict_type = ?", new String[]{"2", "0", Global.DICT_TYPE_MAP.get(CommonUtil.getCurrentDictTypeByFastMode())});
		int memorizedCount = countWordCardNums(readableDatabase, "is_remember = ? AND dict_type = ?", new String[] {"1", Global.DICT_TYPE_MAP.get(CommonUtil.getCurrentDictTypeByFastMode())});
		
		JSONObject allFolderInfo = new JSONObject();
		try {
			allFolderInfo.put("allCount", Integer.toString(allCount));
			allFolderInfo.put("recentCount", Integer.toString(recentCount));
			allFolderInfo.put("basicCount", Integer.toString(basicCount));
			allFolderInfo.put("memorizedCount", Integer.toString(memorizedCount));
			allFolderInfo.put("folder", folder);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return allFolderInfo;
	}
	
	/**
	 * @return 当前词典类型下符合条件的单词卡数量
	 */
	public int countWordCardLearnableNums(int filterIndex, int orderIndex, String filterDataType, String filterDataTypeValue) {
		// No limit is wanted for a count, hence -1 and -1. The dictionary-type condition is
		// appended as a quoted literal, so even a folder filter or no type filter is restricted to
		// the current dictionary type.
		SelectionConditionModel scModel = buildSelectionConditionsByMultiCondition(filterIndex, orderIndex, -1, -1, filterDataType, filterDataTypeValue, "");
		String learnableCountSelection = (scModel.getSelection() != null ? scModel.getSelection() + " AND " : "") + WordCard.COLUMN_NAME_DICTTYPE + " = '" + Global.DICT_TYPE_MAP.get(CommonUtil.getCurrentDictTypeByFastMode()) + "'";

		SQLiteDatabase readableDatabase = mDbHelper.getReadableDatabase();
		return countWordCardNums(readableDatabase, learnableCountSelection, scModel.getSelectionArgs());
	}
	
	
	/**
	 * @return 指定level的单词卡数量
	 */
	public int countWordCardNumsBylevel(int level) {
		String levelCountSelection = "level = ?";
		String levelCountSelectionArgs[] = new String[] {String.valueOf(level)};
		
		SQLiteDatabase readableDatabase = mDbHelper.getReadableDatabase();
		return countWordCardNums(readableDatabase, levelCountSelection, levelCountSelectionArgs);
	}
	
    /**
	 * @return 所有单词卡数量
	 */
	public int countWordCardAllNums() {
		SQLiteDatabase readableDatabase = mDbHelper.getReadableDatabase();
		return countWordCardNums(readableDatabase, null, null);
	}
	
	/**
	 * "count(*)" is followed directly by the alias name, and the result is read back by that
	 * alias.
	 */
	private int countWordCardNums(SQLiteDatabase db, String selection, String selectionArgs[]) {
		int count = 0;
		String wordCountColumnName = "wordsCount";
		
		String countSqlStr = "SELECT count(*)" + wordCountColumnName + " FROM " + WordCard.TABLE_NAME;
		Cursor countCursor = null;
		// The WHERE clause is added whenever a selection is given, with or without arguments.
		if (selection != null) {
			countSqlStr += " WHERE " + selection;
			countCursor = db.rawQuery(countSqlStr, selectionArgs);
		} else {
			countCursor = db.rawQuery(countSqlStr, null);
		}
		
		if (countCursor.moveToNext()) {
			count = countCursor.getInt(countCursor.getColumnIndex(wordCountColumnName));
		}
		countCursor.close();
		return count;
	}
	
	
	public int countStudyDataAllNums() {
		SQLiteDatabase readableDatabase = mDbHelper.getReadableDatabase();
		return countStudyDataAllNums(readableDatabase);
	}
	
	/**
	 * Takes the database as a parameter so batch inserts can count inside their own open
	 * transaction.
	 */
	private int countStudyDataAllNums(SQLiteDatabase db) {
		int count = 0;
		String wordCountColumnName = "studyDataCount";
		
		String countSqlStr = "SELECT count(*)" + wordCountColumnName + " FROM " + StudyData.TABLE_NAME;
		Cursor countCursor = db.rawQuery(countSqlStr, null);
		
		if (countCursor.moveToNext()) {
			count = countCursor.getInt(countCursor.getColumnIndex(wordCountColumnName));
		}
		countCursor.close();
		return count;
	}
	
	
	/**
	 * 根据FolderId查询某个WordCardFolderInfoModel
	 * @param db The database
	 * @return
	 */
	private WordCardFolderInfoModel searchFolderInfoById(SQLiteDatabase db, int folderId) {
		// Returns null when no folder has that id.
		WordCardFolderInfoModel lastestFolderInfo = null;
		
		String wordCardFolderInfoQuerySelection = "folder_id = ?";
		String wordCardFolderInfoWhereArgs[] = new String[] {Integer.toString(folderId)};
		Cursor cursor = db.query("folderinfo", null, wordCardFolderInfoQuerySelection,
				wordCardFolderInfoWhereArgs, null, null, null);
		if (cursor.moveToNext()) {
			lastestFolderInfo = new WordCardFolderInfoModel();
			lastestFolderInfo.setId(cursor.getInt(cursor.getColumnIndex("folder_id")));
			lastestFolderInfo.setFolderName(cursor.getString(cursor.getColumnIndex("folder_name")));
			lastestFolderInfo.setCreatedTime(cursor.getLong(cursor.getColumnIndex("created_time")));
			lastestFolderInfo.setEntryCount(cursor.getInt(cursor.getColumnIndex("entry_count")));
		}
		cursor.close();
		return lastestFolderInfo;
	}
	

	
	private WordCardFolderInfoModel searchLastestFolderInfo(SQLiteDatabase db) {
		return searchLastestFolderInfo(db, null);
	}
	
	/**
	 * With a null folderId this returns the row with the highest folder_id, which is how both
	 * insert steps find the latest folder. With an id it returns that folder.
	 */
	private WordCardFolderInfoModel searchLastestFolderInfo(SQLiteDatabase db, String folderId) {
		
		WordCardFolderInfoModel lastestFolderInfo = null;
		String sortOrder = "folder_id DESC";
		String limit = "1";
		
		String selection = null;
		String[] selectionArgs = null;
		if (folderId != null) {
			selection = "folder_id = ?";
			selectionArgs = new String[] {folderId};
		}
		Cursor cursor = db.query("folderinfo", null, selection, selectionArgs, null, null, sortOrder, limit);
		if (cursor.moveToNext()) {
			lastestFolderInfo = new WordCardFolderInfoModel();
			lastestFolderInfo.setId(cursor.getInt(cursor.getColumnIndex("folder_id")));
			lastestFolderInfo.setFolderName(cursor.getString(cursor.getColumnIndex("folder_name")));
			lastestFolderInfo.setCreatedTime(cursor.getLong(cursor.getColumnIndex("created_time")));
			lastestFolderInfo.setEntryCount(cursor.getInt(cursor.getColumnIndex("entry_count")));
		}
		cursor.close();
		return lastestFolderInfo;
	}
	
	/**
	 * replace writes all four columns and overwrites a row already holding the same key. Callers
	 * must therefore pass every field, including the unchanged name and creation time.
	 */
	private void replaceFolderInfo(SQLiteDatabase db, int folderId, String folderName, int entryCount, long createdTime) {
		ContentValues folderInfoValues = new ContentValues();
		folderInfoValues.put("folder_id", folderId);
		folderInfoValues.put("folder_name", folderName);
		folderInfoValues.put("entry_count", entryCount);
		folderInfoValues.put("created_time", createdTime);
		
		
		db.replace("folderinfo", "folder_name", folderInfoValues);
	}
	
}
