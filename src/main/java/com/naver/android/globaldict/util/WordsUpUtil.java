package com.naver.android.globaldict.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.naver.android.globaldict.GlobalDictApplication;
import com.naver.android.globaldict.dbmanager.LineDictWordCardDBManager;
import com.naver.android.globaldict.receiver.WordsUpReminderReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordsUpUtil {
	public static final int STUDY_DATA_RESULT_BY_ENTRY_IDS = 16;
	public static final int STUDY_DATA_RESULT_BY_LEVEL = 17;
	public static final int STUDY_DATA_RESULT_BY_ASSIGNED_ENTRY_IDS = 34;
	public static final String WORDS_UP_REMINDER_TYPE_TAG = "WORDS_UP_REMINDER_TYPE";

	
	
	//issue words up reminders depend on settings json
	public static void issueWordsUpRemindersBySettings(JSONObject settingJsonObj){
		// A missing "wordsupReminder" key falls back to "close", so reminders stay off unless the
		// settings say "open" explicitly.
		String wordsupReminderStatus = settingJsonObj.optString("wordsupReminder", "close"); //有効かどうか（open or close）
		int i;

		//一旦、すべてのalarmを消してから、targetリマインダが有効かどうかをチェックする
		for(i=0;i<4; i++){
			for(int j=1;j<=5;j++){
				// This clears request codes 1-5, 11-15, 21-25 and 31-35. These match the i*10+j+1
				// scheme below for up to four periods with up to five timers each. The clearing
				// runs before the checks, so if the dictionary type is not "enth" or the status is
				// not "open", every reminder in that range ends up cleared.
				cancelWordsUpReminder(10*i+j);  //最大20回を実施する
			}
		}
		
		//issue words up reminders only when both of following two conditions are met
		if("enth".equals(CommonUtil.getCurrentDictTypeByFastMode()) && wordsupReminderStatus.equals("open")  ){
			// "periodical" type reminder
			JSONArray wordsupReminderPeriods = settingJsonObj.optJSONArray("wordsupReminderPeriods");
			
			//周期の配列が存在して、かつ、その少なくとも1つの要素を持つ
			if(wordsupReminderPeriods!=null && wordsupReminderPeriods.length()>0  ){
				// Each period gets its own block of ten request codes. The count of periods and
				// timers is not capped here, so codes stay distinct only while a period has at
				// most ten timers. An eleventh timer reuses the first code of the next period, and
				// FLAG_CANCEL_CURRENT then replaces that alarm.
				int reminderLength = wordsupReminderPeriods.length();
				for(i=0;i<reminderLength;i++){
					JSONObject reminderItem = wordsupReminderPeriods.optJSONObject(i);
					if(reminderItem!=null && reminderItem.length()>0){
						String type = reminderItem.optString("type", "");
						JSONArray timer = reminderItem.optJSONArray("timer");
						if(type.length()>0 && timer!=null && timer.length()>0){
							int timerLength = timer.length();
							for(int j=0;j<timerLength;j++){
								JSONObject timerItem = timer.optJSONObject(j);
								if(timerItem!=null){
									String hour = timerItem.optString("hour", "");
									String min = timerItem.optString("min", "");
									if(hour.length()>0 && min.length()>0){
										// "hour" and "min" must be numeric strings.
										// Integer.parseInt throws NumberFormatException otherwise,
										// and nothing here catches it, so the remaining timers are
										// not issued.
										startWordsUpReminder(Integer.parseInt(hour), Integer.parseInt(min), i*10+j+1, type);
									}
								}
							}
						}
					}
				}
			}
			
			//以前の形式の設定を見て、リマインダーのセットを設定する。
			else{
				// The older settings format is used only when "wordsupReminderPeriods" is missing
				// or empty. All of its timers share one type, which defaults to "0".
				JSONArray reminderTimers = settingJsonObj.optJSONArray("wordsupReminderTimer");
				String wordsupReminderType = settingJsonObj.optString("wordsupReminderType", "0");
				if (reminderTimers!=null && reminderTimers.length()>0){
					// The older format is capped at five timers, which gives request codes 1-5.
					int timerCount= reminderTimers.length()>5? 5 : reminderTimers.length();
					for(i=0; i<timerCount; i++){
						JSONObject timerObj = reminderTimers.optJSONObject(i);
						if(timerObj!=null){
							String hour = timerObj.optString("hour", ""); 
							String min = timerObj.optString("min", "");
							if(hour.length()>0 && min.length()>0){
								startWordsUpReminder(Integer.parseInt(hour), Integer.parseInt(min), i+1, wordsupReminderType);	
							}
						}
					}
				}
			}
		}
	}
	
	
	
	//cancel one of words up reminders
	public static void cancelWordsUpReminder(int requestCode){
		AlarmManager am =  (AlarmManager)GlobalDictApplication.getCurrentApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(GlobalDictApplication.getCurrentApplicationContext(), WordsUpReminderReceiver.class);
        intent.setAction("com.naver.globaldict.action.wordsupreminder");
        PendingIntent pi = PendingIntent.getBroadcast(GlobalDictApplication.getCurrentApplicationContext(), requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(pi);
	}
	
	//register Alarm, type means type of reminder, thus the content of reminder will be different depend on different type
	public static void startWordsUpReminder(int hours, int minutes, int requestCode, String reminderType){		
		AlarmManager am =  (AlarmManager)GlobalDictApplication.getCurrentApplicationContext().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(GlobalDictApplication.getCurrentApplicationContext(), WordsUpReminderReceiver.class);
		
		// A null or empty type adds no extra, so the receiver sees no WORDS_UP_REMINDER_TYPE
		// value.
		if(reminderType!=null && reminderType.length()>0){
			intent.putExtra(WORDS_UP_REMINDER_TYPE_TAG, reminderType);
		}
		
		intent.setAction("com.naver.globaldict.action.wordsupreminder");
        // The request code keeps each reminder's PendingIntent distinct. Issuing the same code
        // again cancels the earlier one and replaces it, because of FLAG_CANCEL_CURRENT.
        PendingIntent pi = PendingIntent.getBroadcast(GlobalDictApplication.getCurrentApplicationContext(), requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);		
        
        Calendar c = Calendar.getInstance();  
        int year = c.get(Calendar.YEAR);// 年  
        int month = c.get(Calendar.MONTH);// 月  
        int day = c.get(Calendar.DATE);// 日  
        LogUtil.d(year+" " +month +" "+ day + " "+ hours+ " "+ minutes);
        
        // Calendar.MONTH is zero-based and is passed straight back, so this builds today's date at
        // hours:minutes in local time.
        GregorianCalendar dt = new GregorianCalendar(year, month, day, hours, minutes);
        // One day in milliseconds, 86,400,000. The alarm repeats at this fixed interval.
        long interval = 24*60*60*1000;
        long startAt = dt.getTimeInMillis();
        // If that time has already passed today, the first alarm moves to tomorrow. For example,
        // at 14:00 a 9:30 reminder first fires at 9:30 the next day. A time exactly equal to now
        // is not shifted.
        if(startAt < System.currentTimeMillis()){
        	startAt += interval;
        }
        	
        am.setRepeating(AlarmManager.RTC_WAKEUP, startAt, interval, pi);
        
	}
	
	/*
	 * request entry ids from server for word card data lacking of entry id,
	 *   and update word card data in DB with them
	 */
	public static void sychWordCardEntryId(){
		JSONArray assembleIds = LineDictWordCardDBManager.getInstence().searchAllAssembledIdsLackOfEntryId();
		// Nothing is sent when every word card already has an entry id.
		if(assembleIds.length()>=1){
			LogUtil.d(assembleIds);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPostReq = new HttpPost(AppConfigUtil.getInstance().getHostUrl() + "/" + CommonUtil.getCurrentDictTypeByFastMode() + "/getentryid");
			List <NameValuePair> nvps = new ArrayList <NameValuePair>();
	        nvps.add(new BasicNameValuePair("assembleIds", assembleIds.toString()));

			try {
				httpPostReq.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
				
				HttpResponse httpResponse = httpClient.execute(httpPostReq);
				// A non-200 status is thrown only so that the catch below logs it. Every failure
				// leaves the DB untouched, and the caller carries on.
				if( HttpStatus.SC_OK == httpResponse.getStatusLine().getStatusCode()){
					
					String entryIdsStr = EntityUtils.toString(httpResponse.getEntity());
					LogUtil.d(entryIdsStr);
					if (entryIdsStr.length()>0) {
						// The body must be a JSON array. A parse failure is caught below, and no
						// update is made.
						JSONArray assembleIdsWithEntryIds = new JSONArray(entryIdsStr);
						LineDictWordCardDBManager.getInstence().batchUpdateWordCardEntryId(assembleIdsWithEntryIds);
					}
			
				}else{
					throw new Exception("bookmark post request is failed!!!");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}

		}
	}
	
	public static void reloadStudyDataDependOnWordCardData(final JSONArray excludingEntryIds, final int filterIndex, final int orderIndex, 
			final String filterDataType, final String filterDataTypeValue, final WeakHandler studyDataHandler){
		new Thread(){
			@Override
			public void run() {
				// Six items are fetched, but processStudyDataForReloading keeps at most one of
				// them. That one is the first item not in excludingEntryIds.
				JSONArray studyDataResult = WordsUpUtil.getStudyDataDependOnWordCardData(6, filterIndex, orderIndex, 
						filterDataType, filterDataTypeValue, true);
				JSONArray resultAry = processStudyDataForReloading(studyDataResult, excludingEntryIds);
				Message msg = Message.obtain();
				msg.what = STUDY_DATA_RESULT_BY_ENTRY_IDS; 
				msg.obj = resultAry;
				studyDataHandler.sendMessage(msg);
			}
		}.start();
	}

	public static void reloadStudyDataDependOnAllDataByLevel(final int level, final JSONArray excludingEntryIds, final WeakHandler studyDataHandler){
		new Thread(){
			@Override
			public void run() {
				JSONArray studyDataResult = WordsUpUtil.getStudyDataDependOnAllDataByLevel(level, 6);
				JSONArray resultAry = processStudyDataForReloading(studyDataResult, excludingEntryIds);
				Message msg = Message.obtain();
				msg.what = STUDY_DATA_RESULT_BY_LEVEL; 
				msg.obj = resultAry;
				studyDataHandler.sendMessage(msg);
			}
		}.start();

	}
	
	//select one data from studyDataItems
	private static JSONArray processStudyDataForReloading(JSONArray studyDataResult, JSONArray excludingEntryIds){
		JSONArray resultAry = new JSONArray();
		
		//convert to ArrayList from JSONArray for following convenient operation
		ArrayList<String> excludingEntryIdsArryList = new ArrayList<String>();
		int excludingNums = excludingEntryIds.length(); 
		for(int i=0; i<excludingNums; i++){
			// A null or non-string entry becomes "", so it never matches a real id.
			excludingEntryIdsArryList.add(excludingEntryIds.optString(i, ""));
		}
		
		for(int j=0; j<studyDataResult.length(); j++){
			try {
				JSONObject itemObj = studyDataResult.getJSONObject(j);
				String currentItemId = itemObj.getString("a");
				//current entryId is not found in excluding entry ids, so return only this one data.
				if(excludingEntryIdsArryList.indexOf(currentItemId)<0){
					resultAry.put(itemObj);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		
		return resultAry;
	}
	
	public static void getStudyDataDependOnWordCardData(final int nums, final int filterIndex, final int orderIndex, 
			final String filterDataType, final String filterDataTypeValue, final WeakHandler studyDataHandler, final boolean isApendingData, final boolean isOnlineFirst){
		 
		new Thread(){
			@Override
			public void run() {
				super.run();
				
				JSONArray studyDataResult = WordsUpUtil.getStudyDataDependOnWordCardData(nums, filterIndex, orderIndex, 
						filterDataType, filterDataTypeValue, isApendingData , isOnlineFirst);
				Message msg = Message.obtain();
				msg.what = STUDY_DATA_RESULT_BY_ENTRY_IDS; 
				msg.obj = studyDataResult;
				studyDataHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * This overload always tries the server first (isOnlineFirst = true).
	 */
	public static JSONArray getStudyDataDependOnWordCardData(final int nums, final int filterIndex, final int orderIndex, 
			final String filterDataType, final String filterDataTypeValue, final boolean isApendingData){
		return getStudyDataDependOnWordCardData(nums, filterIndex, orderIndex, filterDataType, filterDataTypeValue, isApendingData, true);  
	}
	
	public static JSONArray getStudyDataDependOnWordCardData(final int nums, final int filterIndex, final int orderIndex, final String filterDataType, final String filterDataTypeValue, final boolean isApendingData ,final boolean isOnlineFirst){
		/**********************************************************************************/
		/** Step1. judge current network status to decide whether request data from server  **/
		/**********************************************************************************/
		boolean isNetworkAvailable = NetworkUtil.checkNetworkStatus() != 0 ? true : false;
		
		//synch id if possible
		if(isNetworkAvailable){
			sychWordCardEntryId();
		}
		
		/**********************************************************************************/
		/** Step2. request words up study data                                           **/
		/**   a. request data from server first if network is available and isOnlineFirst **/
		/**   b. request data from DB when no data is obtained online                    **/
		/**   c. request data from server again when data are not enough                 **/
		/**********************************************************************************/
		boolean isStudyDataShouldBeSyching2DB = true;
		
		JSONArray studyDataResult = new JSONArray();
		JSONArray results = new JSONArray();
		
		// Twice the requested count is asked for, to leave room for ids the server does not
		// return. For example, nums = 6 asks for 12 ids.
		LinkedHashMap<String, String> entryIdLevelMaps = LineDictWordCardDBManager.getInstence().searchEntryIdHavingLevelRandom(nums*2, filterIndex, orderIndex, filterDataType, filterDataTypeValue);
		Set<String> entryIds = entryIdLevelMaps.keySet();

		/** obtain data from server on priority **/
		if(isNetworkAvailable && isOnlineFirst){
			// The fast timeouts (500 ms connect, 1000 ms read) keep a slow network from delaying
			// the local fallback.
			results = getStudyDataDependOnWordCardDataOnline(entryIds, true);
		}
		
		//not work online, so request data from local DB
		if(results.length()<1){
			// Data read from the DB is flagged so that step 4 does not insert it again.
			results = LineDictWordCardDBManager.getInstence().searchStudyDataWithEntryIdInWordCardRandom(nums*2, filterIndex,orderIndex, filterDataType, filterDataTypeValue);
			isStudyDataShouldBeSyching2DB = false;
		}
		
		/** request secondly data from server when there are not enough data **/
		if(results.length()<nums && isNetworkAvailable){
			// A second online request is made only when both the fast online attempt and the DB
			// returned nothing. If there are some results but fewer than nums, all of them are
			// taken as they are.
			if(results.length()<1){
				//add more random entry ids having level and request their data from server
				LinkedHashMap<String, String> secondEntryIdLevelMaps = LineDictWordCardDBManager.getInstence().searchEntryIdHavingLevelRandom(nums*2, filterIndex, orderIndex, filterDataType, filterDataTypeValue);
				// Merging collapses duplicate ids, so the merged set holds between nums*2 and
				// nums*4 ids.
				entryIdLevelMaps.putAll(secondEntryIdLevelMaps);
				JSONArray secondResults = getStudyDataDependOnWordCardDataOnline(entryIdLevelMaps.keySet(), false);
				
				//extract data from retrieved resutl according to nums 
				int secondResultLength = secondResults.length()>nums ? nums: secondResults.length();
				for(int i=0; i< secondResultLength && studyDataResult.length()<nums; i++){
					try {
						JSONObject item = (JSONObject)secondResults.get(i);
						studyDataResult.put(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// results is replaced so that step 4 inserts the second online batch. It is looked
				// up by levels from the merged map.
				if(secondResults.length()>0){
					results = secondResults;
					isStudyDataShouldBeSyching2DB = true;
				}
			}else{// take all of results, all of quantity from word card
				int rstLength = results.length();
				for(int i=0; i< rstLength; i++){
					try {
						JSONObject item = (JSONObject)results.get(i);
						studyDataResult.put(item);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		else{//enough nums or network is not available
			// This takes the first nums items. If results has fewer (offline, or data is short),
			// get(i) throws JSONException for each missing index. That exception is only logged,
			// so the output is shorter than nums.
			for(int i=0; i< nums; i++){
				try {
					JSONObject item = (JSONObject)results.get(i);
					studyDataResult.put(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		
		/**********************************************************************************/
		/** Step3. if result nums is still lack or study data is null                    **/
		/**        supply these lack nums by requesting study data by level=2 tag        **/
		/**********************************************************************************/
		if(studyDataResult.length()<nums && isApendingData){
			int neededNums = nums - studyDataResult.length();
			JSONArray extraResults = getStudyDataDependOnAllDataByLevel(2, neededNums);
			if(extraResults.length()>=neededNums){// extra results supply the lack part
				for(int i=0; i< neededNums; i++){
					try {
						studyDataResult.put(extraResults.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**********************************************************************************/
		/** Step4. insert retrieved data into DB                  						 **/
		/** At this point, insert retrieved data from server into DB.					 **/
		/** not all of data retrived from server is useful, only half of it may be useful    **/
		/**********************************************************************************/
		if(isStudyDataShouldBeSyching2DB && results.length()>0){//online data
			// Every online item is inserted, including items beyond nums that were not returned.
			// entryIdLevelMaps gives each entry's level.
			LineDictWordCardDBManager.getInstence().batchInsertStudyData(results, entryIdLevelMaps);
		}
		
		return studyDataResult;
	}
	 
	
	
	public static void getStudyDataByAssignedEntryIds(final JSONArray entryIdsArray, final WeakHandler studyDataHandler){
		 
		new Thread(){
			@Override
			public void run() {
				super.run();
				
				JSONArray studyDataResults = getStudyDataByAssignedEntryIds(entryIdsArray);
				Message msg = Message.obtain();
				msg.what = STUDY_DATA_RESULT_BY_ASSIGNED_ENTRY_IDS; 
				msg.obj = studyDataResults;
				studyDataHandler.sendMessage(msg);
			}
		}.start();
	}
	
	public static JSONArray getStudyDataByAssignedEntryIds(final JSONArray entryIdsArray){
		JSONArray studyData = new JSONArray();
		String  assignedEntryIdStr = ""; 	
		
		int idsSize = entryIdsArray.length();
		if( idsSize>0 ){
			for(int i=0; i<idsSize; i++){
				
				try {
					// If an id cannot be read, the comma is still added. For example, ["1", <bad>,
					// "3"] gives "1,,3".
					assignedEntryIdStr += entryIdsArray.getString(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				//comma is not attachted in the tail of assigned entry id.
				if(i<(idsSize-1)){
					assignedEntryIdStr += ",";
				}
			}	
			
			String urlHeader = AppConfigUtil.getInstance().getHostUrl() + "/" + CommonUtil.getCurrentDictTypeByFastMode() +"/";
			String urlReq = "selectentrybyids?";
			String paramStr = "entry_ids=";
			String fullUrl = urlHeader + urlReq + paramStr + assignedEntryIdStr;
			
			// An empty input array never reaches the server and returns an empty array.
			studyData = getStuydDataOnline(fullUrl, 5000, 5000);
		}
		
		return studyData;
	}
	
	public static void getStudyDataDependOnAllDataByLevel(final int level, final int nums, final WeakHandler studyDataHandler, final boolean isOnlineFirst){
		 
		new Thread(){
			@Override
			public void run() {
				super.run();

				JSONArray studyDataResults = getStudyDataDependOnAllDataByLevel(level, nums, isOnlineFirst);
				
				Message msg = Message.obtain();
				msg.what = STUDY_DATA_RESULT_BY_LEVEL; 
				msg.obj = studyDataResults;
				studyDataHandler.sendMessage(msg);
			}
		}.start();
	}
	
	public static JSONArray getStudyDataDependOnAllDataByLevel(final int level, final int nums){
		return getStudyDataDependOnAllDataByLevel(level, nums, true);
	}
	
	public static JSONArray getStudyDataDependOnAllDataByLevel(final int level, final int nums, final boolean isOnlineFirst){
		/**********************************************************************************/
		/** Step1. judge current network status to decide whether request data from server  **/
		/**********************************************************************************/
		boolean isNetworkAvailable = NetworkUtil.checkNetworkStatus() != 0 ? true : false;
		
		/**********************************************************************************/
		/** Step2. request words up study data according to level tag                    **/
		/**   request data from server first if allowed, otherwise from DB,              **/
		/**   then request data from server again when data are not enough               **/
		/**********************************************************************************/
		
		boolean isStudyDataShouldBeSyching2DB = true;
		JSONArray studyDataResults = new JSONArray();
		
		if(isNetworkAvailable && isOnlineFirst){
			studyDataResults = getStudyDataDependOnAllDataByLevelOnline(level, nums, true);
		} 
		
		if(studyDataResults.length()<1){
			
			//request data from DB according to level tag
			studyDataResults = LineDictWordCardDBManager.getInstence().searchStudyDataByLevelRandom(level, nums);
			isStudyDataShouldBeSyching2DB = false;
		}
		
		//request secondly data from server when there are not enough data
		if(studyDataResults.length()<nums && isNetworkAvailable){
			JSONArray secondStudyDataResults = getStudyDataDependOnAllDataByLevelOnline(level, nums, false);
			// The second online result replaces the current one only if it holds at least nums
			// items. Otherwise the shorter earlier result is kept, along with its DB flag.
			if(secondStudyDataResults.length()>=nums){//more than enough
				studyDataResults = secondStudyDataResults;
				isStudyDataShouldBeSyching2DB = true;
			}
		}
		
		/**********************************************************************************/
		/** Step3. insert retrieved data into DB                  						 **/
		/**********************************************************************************/
		if(isStudyDataShouldBeSyching2DB){//online data
			LineDictWordCardDBManager.getInstence().batchInsertStudyData(studyDataResults, Integer.toString(level));
		}
				
		return studyDataResults;
	}
	
	/**********************************************************************************/
	/** Two scene for sending two types of HTTP request	according to sending entry id   **/
	/** One method take on retrieving study data only online, the other method take on **/
	/** obtaining distributive data with level.                                       **/
	/**********************************************************************************/
	public static JSONArray getStudyDataDependOnWordCardDataOnline(Set<String> entryIdsSet, final boolean isFastResponseOnly){
		JSONArray studyData = new JSONArray();
		
		//construct url according to random entry ids
		String randomsEntryIdStr = "";
		int idsSize = entryIdsSet.size();
		if(idsSize>0){
			Iterator<String> itor = entryIdsSet.iterator();
			while(itor.hasNext()){
				randomsEntryIdStr += itor.next();
				if(itor.hasNext()){
					randomsEntryIdStr += ",";
				}
			}
			
			String urlHeader = AppConfigUtil.getInstance().getHostUrl() + "/" + CommonUtil.getCurrentDictTypeByFastMode() +"/";
			String urlReq = "selectentrybyids?";
			String paramStr = "entry_ids=";
			String fullUrl = urlHeader + urlReq + paramStr + randomsEntryIdStr;
			
			// The fast mode (500 ms connect, 1000 ms read) is for the first attempt, when a DB
			// fallback follows. The 5000 ms mode is for the later request, where waiting is
			// preferred.
			if (isFastResponseOnly){
				studyData = getStuydDataOnline(fullUrl, 500, 1000);
			}else{
				studyData = getStuydDataOnline(fullUrl, 5000, 5000);
			}
		}

		return studyData;
	}
	
	public static JSONArray getStudyDataDependOnAllDataByLevelOnline(final int level, final int nums, final boolean isFastResponseOnly){
		JSONArray studyData;
		
		String urlHeader = AppConfigUtil.getInstance().getHostUrl() + "/" + CommonUtil.getCurrentDictTypeByFastMode() +"/";
		String urlReq = "selectwordbookentry?";
		// The level is sent as wordbook_type, and nums limits the page size.
		String paramStr = "wordbook_type="+level +"&page_size="+nums;
		String fullUrl = urlHeader + urlReq + paramStr;
		
		if (isFastResponseOnly){
			studyData = getStuydDataOnline(fullUrl, 500, 1000);
		}else{
			studyData = getStuydDataOnline(fullUrl, 5000, 5000);
		}
		
		return studyData;
	}
	
	/**
	 * Returns an empty array on any failure: a timeout, a non-200 status, or a body that is not a
	 * JSON array. Callers treat empty as "no data" and fall back to the DB.
	 */
	private static JSONArray getStuydDataOnline(String fullUrl, int connTimeOut, int soTimeOut){
		JSONArray studyData = new JSONArray();
		
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, connTimeOut);
		HttpConnectionParams.setSoTimeout(httpParams, soTimeOut);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpGet httpGetReq = new HttpGet(fullUrl);
		try {
			//send request to server to get data
			HttpResponse response = httpClient.execute(httpGetReq);
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				String result = EntityUtils.toString(response.getEntity());
				studyData = new JSONArray(result);
				LogUtil.d(studyData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return studyData;
	}
}
