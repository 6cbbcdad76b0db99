/*
 * Downloads the web and dictionary resource zips described by a JSON config on a background
 * thread, checks each one by MD5, unzips it, and reports progress and results to a WeakHandler as
 * Message codes. downloadResource starts a DownladerThread. Its run method sums the declared
 * sizes, fetches the web resources and then each supported dictionary's database resources through
 * startDownloadResource, and passes the running byte count from one call to the next. Per-resource
 * versions, in-progress versions and a completion flag are kept in a private SharedPreferences
 * file, so finished resources are skipped and partial files can be resumed with an HTTP Range
 * request. stopDownload sets a volatile flag that the read loop checks.
 */
package com.naver.android.globaldict.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Message;

import com.naver.android.globaldict.Global;
import com.naver.android.globaldict.GlobalDictApplication;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloader is a main body used to download resource;
 *
 */
public class Downloader {
    /**
     * Message.what codes posted to the WeakHandler. INIT carries the total byte count in obj and
     * UPDATE carries the running downloaded count; the outcome codes used in this class are posted
     * as empty messages.
     */
    public static final int RESOURCE_DOWNLOAD_PROGRESS_BAR_INIT = 0x101;
    public static final int RESOURCE_DOWNLOAD_PROGRESS_BAR_UPDATE = 0x102;
    public static final int RESOURCE_DOWNLOAD_NETWORK_ERROR = 0x103;
    public static final int RESOURCE_DOWNLOAD_SUCCESS = 0x104;
    public static final int RESOURCE_DOWNLOAD_SDCARD_SPACE_NOT_ENOUGH = 0x105;
    public static final int RESOURCE_DOWNLOAD_SDCARD_IN_USED = 0x106;
    public static final int RESOURCE_DOWNLOAD_MD5_CHECK_FAILD = 0x107;
    public static final int RESOURCE_DOWNLOAD_LAUNCHING_MAIN_ACTIVITY = 0x108;
    public static final int RESOURCE_DOWNLOAD_WEBRES_COMPLETE = 0x109;
    public static final int RESOURCE_DOWNLOAD_CONFIG_OBJ_OBTAIN = 0x100;
    /**
     * Boolean key in the private preferences file. It is set to true only after every resource has
     * been downloaded, matched its MD5 and been unzipped.
     */
    public static final String RESOURCE_DOWNLOAD_COMPLETE = "RESOURCE_DOWNLOAD_COMPLETE";

    /**
     * These strings are used as config keys, as folder names under the resource root, and as path
     * segments of download URLs.
     */
    public static final String RESOURCE_TYPE_TAG_WEB_RES = "webRes";
    public static final String RESOURCE_TYPE_TAG_DB_RES = "dbRes";
    /**
     * Static, so it is shared by all instances. It is filled from serverInfo.linedictDomain when a
     * download starts and keeps that value afterwards; while it is null, no download logs are
     * sent.
     */
    private static String RESOURCE_DOWNLOAD_LOG_SEND_URL = null;
    private static String RESOURCE_DOWNLOAD_LOG_SEND_URL_PATH = "/download/log";

    /**
     * Caller-defined value with a getter and a setter; the download code never reads it.
     */
    private int tag = 0;
    /**
     * Thread of the latest downloadResource call. Both stopDownload and the read loop in
     * startDownloadResource reach the stop flag through this field.
     */
    private DownladerThread currentThread;

    /**
     * Must follow a downloadResource call, because the field is null before that. The read loop
     * then returns -1, which leaves the partial zip and its _unfinished version on disk for a
     * later resume.
     */
    public void stopDownload() {
        currentThread.setStopDownload(true);
    }

    /**
     * Same as the five-argument form with isDownloadBackground set to false, so web zips are
     * unzipped with true as the second argument.
     */
    public void downloadResource(final JSONObject configObj, final WeakHandler downloadHandler, final boolean isUsingOkHttp, final boolean isSilenceDownload) {
        downloadResource(configObj, downloadHandler, isUsingOkHttp, isSilenceDownload, false);
    }

    /**
     * Returns at once; all work runs on a new DownladerThread. In silent mode no progress or
     * success messages are posted, and several failure paths post
     * RESOURCE_DOWNLOAD_LAUNCHING_MAIN_ACTIVITY instead of an error code.
     */
    public void downloadResource(final JSONObject configObj, final WeakHandler downloadHandler, final boolean isUsingOkHttp, final boolean isSilenceDownload, final boolean isDownloadBackground) {
        currentThread = new DownladerThread() {
            @Override
            public void run() {
                // Clears any stop request left from before, so each run begins in the not-stopped
                // state.
                setStopDownload(false);

                // The config must hold supportedDictTypes, downloadServer and dbRes, because they
                // are used without null checks. Each resource entry is an object with name,
                // version, size and md5.
                JSONArray supportedDictTypes = configObj.optJSONArray("supportedDictTypes");
                JSONObject downloadServerObj = (JSONObject) configObj.opt("downloadServer");
                String webResUrl = downloadServerObj.optString("webResUrl");
                String dbResUrl = downloadServerObj.optString("dbResUrl");
                //send log server
                JSONObject serverInfo = (JSONObject) configObj.opt("serverInfo");
                if (serverInfo != null) {
                    String lineDictDomain = serverInfo.optString("linedictDomain");
                    if (lineDictDomain.length() > 0) {
                        // The URL is replaced only for a non-empty domain, so an earlier value
                        // survives a config that has none.
                        RESOURCE_DOWNLOAD_LOG_SEND_URL = lineDictDomain + RESOURCE_DOWNLOAD_LOG_SEND_URL_PATH;
                    }
                }

                // This is the same private file that startDownloadResource reads through
                // resourceVersionKey, so removing a key here makes that resource be fetched again.
                SharedPreferences storePreference = GlobalDictApplication.getCurrentApplicationContext().getSharedPreferences(DownLoadUtil.class.getSimpleName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor storePreferenceEditor = storePreference.edit();

                boolean isAllResourceDownloadComplete = false;
                JSONArray webResArray = configObj.optJSONArray(RESOURCE_TYPE_TAG_WEB_RES);
                JSONObject dbResource = configObj.optJSONObject(RESOURCE_TYPE_TAG_DB_RES);

                // Sizes come from the config's declared size fields, not from server responses.
                // The progress total and the completeness test further down both use this sum.
                int webResTotalSize = 0;
                int dbResTotalSize = 0;

                // caculate the total size needed to download;
                webResTotalSize = caculateResourceSize(webResArray);
                // dbRes maps each dict type to its own array. Example: dict types en and ja with
                // arrays summing to 300 and 500, plus web resources of 200, give a total of 1000.
                for(int i = 0; i < supportedDictTypes.length(); i++){
                    String dictType = supportedDictTypes.optString(i);
                    JSONArray dbResourceArrayByLang = dbResource.optJSONArray(dictType);
                    dbResTotalSize += caculateResourceSize(dbResourceArrayByLang);
                }

                // get the total size to be downloaded;
                int totalSize = webResTotalSize + dbResTotalSize;
                LogUtil.d("total size caculated from config is : " + totalSize);

                // Posted once, before any UPDATE message, so the handler can set the bar's maximum
                // to totalSize first.
                if (!isSilenceDownload) {
                    // send message to enable the progress bar;
                    Message msginit = Message.obtain();
                    msginit.what = RESOURCE_DOWNLOAD_PROGRESS_BAR_INIT;
                    msginit.obj = totalSize;
                    downloadHandler.sendMessage(msginit);
                }


                // start to download resources;
                int downloadedResSize = startDownloadResource(webResArray, webResUrl, totalSize, "", RESOURCE_TYPE_TAG_WEB_RES, 0, downloadHandler, isUsingOkHttp, true, isSilenceDownload);
                // Web resources start from 0 bytes with an empty dictType, so their files go to
                // webRes/temp. A result of -1 means a stop, an invalid name, an MD5 mismatch, a
                // storage error, or a connection that failed four times.
                LogUtil.d("downloaded webResSize is : " + downloadedResSize);
                if(downloadedResSize > -1) {
                    //unzip webRes.
                    String WebResourcePath = CommonUtil.getSDCardDir() + Global.RES_ROOT_PATH + RESOURCE_TYPE_TAG_WEB_RES + File.separator + "temp" + File.separator;
                    File[] webResFileArray = new File(WebResourcePath).listFiles();
                    if (webResFileArray != null && webResFileArray.length > 0) {
                        for (File webResFile : webResFileArray) {
                            boolean isUnzipped;
                            // The second unzip argument is false only for background downloads.
                            if (isDownloadBackground) {
                                isUnzipped = CommonUtil.unzip(webResFile.getAbsolutePath(), false);
                            }
                            else {
                                isUnzipped = CommonUtil.unzip(webResFile.getAbsolutePath(), true);
                            }
                            if (!isUnzipped) {
                                // its version is forgotten, so that the next start fetches it again
                                storePreferenceEditor.remove(resourceVersionKey("", RESOURCE_TYPE_TAG_WEB_RES, webResFile.getName().replace(".zip", ""))).apply();
                                // In visible mode a failed unzip is reported to the UI as an MD5
                                // failure; in silent mode the app is simply told to go on.
                                downloadHandler.sendEmptyMessage(isSilenceDownload ? RESOURCE_DOWNLOAD_LAUNCHING_MAIN_ACTIVITY : RESOURCE_DOWNLOAD_MD5_CHECK_FAILD);
                                return;
                            }
                            // Deleting the zip keeps it from being unzipped again on the next run;
                            // a failed delete is only logged.
                            boolean isDelete = webResFile.delete();
                            if (isDelete) {
                                LogUtil.d("delete success!");
                            }
                            else {
                                LogUtil.d("delete fail!");
                            }
                        }
                    }
                    if (!isSilenceDownload) {
                        downloadHandler.sendEmptyMessage(RESOURCE_DOWNLOAD_WEBRES_COMPLETE);
                    }

                    // Each dict type continues from the running total returned by the previous
                    // call, so progress stays on one scale. Once a call returns -1, the following
                    // iteration ends the run and, in silent mode, tells the app to go on.
                    for(int i = 0; i < supportedDictTypes.length(); i++){
                        String dictType = supportedDictTypes.optString(i);
                        JSONArray dbResourceArrayByLang = dbResource.optJSONArray(dictType);
                        if(downloadedResSize > -1) {
                            downloadedResSize = startDownloadResource(dbResourceArrayByLang, dbResUrl, totalSize, dictType, RESOURCE_TYPE_TAG_DB_RES, downloadedResSize, downloadHandler, isUsingOkHttp, true, isSilenceDownload);
                        }
                        else {
                            if (isSilenceDownload) {
                                downloadHandler.sendEmptyMessage(RESOURCE_DOWNLOAD_LAUNCHING_MAIN_ACTIVITY);
                            }
                            return;
                        }
                    }

                    LogUtil.d("downloaded webResSize And dbResSize is : " + downloadedResSize);


                    if (!isSilenceDownload) {
                        // resource download complete;
                        downloadHandler.sendEmptyMessage(RESOURCE_DOWNLOAD_SUCCESS);
                    }

                    // Database zips are unzipped only when the counted bytes equal the configured
                    // total. Example: if a resource declared as 500 bytes delivers only 499, the
                    // totals differ, nothing is unzipped or marked complete, and the zips stay in
                    // temp.
                    if (downloadedResSize == totalSize) {
                        // all resource download complete;
                        for(int i = 0; i < supportedDictTypes.length(); i++){
                            String dictType = supportedDictTypes.optString(i);
                            // Each dictionary's zips are in dbRes/<dictType>/temp, the same folder
                            // that startDownloadResource writes to.
                            String DBResourcePath = CommonUtil.getSDCardDir() + Global.RES_ROOT_PATH + RESOURCE_TYPE_TAG_DB_RES + File.separator
                                    + dictType + File.separator + "temp" + File.separator;

                            File[] dbResFileArray = new File(DBResourcePath).listFiles();
                            if (dbResFileArray != null && dbResFileArray.length > 0) {
                                for (File dbResFile : dbResFileArray) {
                                    // Unlike web zips, database zips are always unzipped with true
                                    // as the second argument.
                                    if (!CommonUtil.unzip(dbResFile.getAbsolutePath(), true)) {
                                        // its version is forgotten and the download stays incomplete, so that it is fetched again
                                        storePreferenceEditor.remove(resourceVersionKey(dictType, RESOURCE_TYPE_TAG_DB_RES, dbResFile.getName().replace(".zip", ""))).apply();
                                        downloadHandler.sendEmptyMessage(isSilenceDownload ? RESOURCE_DOWNLOAD_LAUNCHING_MAIN_ACTIVITY : RESOURCE_DOWNLOAD_MD5_CHECK_FAILD);
                                        return;
                                    }
                                    boolean isDelete = dbResFile.delete();
                                    if (isDelete) {
                                        LogUtil.d("delete success!");
                                    }
                                    else {
                                        LogUtil.d("delete fail!");
                                    }
                                }
                            }

                            // The settings preference keeps a JSON array of dict types that have
                            // been installed. The default "[]" turns a missing entry into an empty
                            // list.
                            String dictListStr = GlobalDictApplication.getGlobalDictApplication().getSettingStorePreference().getString("DOWNLOAD_DICT_LIST_TAG", "[]");
                            try {
                                JSONArray dictListJsonAry = new JSONArray(dictListStr);
                                boolean isDictDownloaded = false;
                                for(int j=0; j<dictListJsonAry.length(); j++) {
                                    if(dictType.equals(dictListJsonAry.getString(j))){
                                        isDictDownloaded = true;
                                        break;
                                    }
                                }

                                // A dict type is added only once. dbResTotalSize is the sum over
                                // all dict types, so any non-zero database size lets every
                                // supported type be recorded.
                                if(!isDictDownloaded && dbResTotalSize>0) {
                                    dictListJsonAry.put(dictType);
                                    SharedPreferences.Editor settingStoreEditor = GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor();
                                    settingStoreEditor.putString("DOWNLOAD_DICT_LIST_TAG", dictListJsonAry.toString());
                                    settingStoreEditor.apply();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } //for
                        // Reached only after every dict type's zips have been unzipped, because
                        // any unzip failure returns earlier.
                        isAllResourceDownloadComplete = true;
                    }

                    if (isAllResourceDownloadComplete) {
                        storePreferenceEditor.putBoolean(RESOURCE_DOWNLOAD_COMPLETE, true);
                        storePreferenceEditor.apply();
                        // In visible mode, full success ends with this message; a silent run posts
                        // nothing on full success.
                        if (!isSilenceDownload) {
                            downloadHandler.sendEmptyMessage(RESOURCE_DOWNLOAD_LAUNCHING_MAIN_ACTIVITY);
                        }
                    }
                }
                else {
                    // A failed or stopped web step skips all database downloads. Silent mode still
                    // tells the app to go on, while visible mode posts nothing here and leaves any
                    // error message to startDownloadResource.
                    if (isSilenceDownload) {
                        downloadHandler.sendEmptyMessage(RESOURCE_DOWNLOAD_LAUNCHING_MAIN_ACTIVITY);
                    }
                }



            }
        };

        currentThread.start();
    }

    /**
     * Sums the declared size of each object in the array, counting a missing size as 0. Example:
     * sizes 120, 0 and 380 give 500.
     */
    private  int caculateResourceSize(JSONArray resourceArray) {
        int caculatedSize = 0;
        for (int j = 0; j < resourceArray.length(); j++) {
            JSONObject resObj = resourceArray.optJSONObject(j);
            int size = resObj.optInt("size");
            caculatedSize += size;
        }
        return caculatedSize;
    }

    /**
     * Downloads each resource in resArray that is not already stored at its version into the
     * type's temp folder. It returns downloadedResSize plus the bytes counted for this array, or
     * -1 on a stop, a path outside the type root, an MD5 mismatch, a full or unwritable card, or a
     * fourth failed connection attempt. A version is saved only after the zip matches its MD5.
     */
    private int startDownloadResource(JSONArray resArray, String resRootUrl, int totalResourceSize, String dictType, String resType, int downloadedResSize, WeakHandler downloadHandler, boolean isUsingOkHttp, boolean isUsingBrokenTrans, boolean isSilenceDownload) {
        SharedPreferences storePreference = GlobalDictApplication.getCurrentApplicationContext().getSharedPreferences(DownLoadUtil.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor storePreferenceEditor = storePreference.edit();
        String resTypeRootPath = CommonUtil.getSDCardDir() + Global.RES_ROOT_PATH + resType;
        // dictType becomes a path segment, so a value that resolves outside the type root is
        // refused before anything is fetched.
        if (dictType.length() > 0 && !isInsideDir(resTypeRootPath, new File(resTypeRootPath + File.separator + dictType + File.separator + "temp"))) {
            LogUtil.d("invalid dict type : " + dictType);
            return -1;
        }
        // Running total carried across calls. Every progress message shows this value rather than
        // a per-resource count.
        int totalDownloadedSize = downloadedResSize;
        for (int j = 0; j < resArray.length(); j++) {
            JSONObject resObj = resArray.optJSONObject(j);
            String name = resObj.optString("name");
            int version = resObj.optInt("version");
            int size = resObj.optInt("size");
            String md5 = resObj.optString("md5");

            // Returns -1 when nothing has been stored for this key.
            int currentResVersion = storePreference.getInt(resourceVersionKey(dictType, resType, name), -1);
            if (currentResVersion == version) { //该资源已经下载过，不需要再下载
                //update UI
                totalDownloadedSize += size;
                if (!isSilenceDownload) {
                    Message msgupdate = Message.obtain();
                    msgupdate.what = RESOURCE_DOWNLOAD_PROGRESS_BAR_UPDATE;
                    msgupdate.obj = totalDownloadedSize;
                    downloadHandler.sendMessage(msgupdate);
                }
            } else {
                String downloadUrl;
                if(dictType.length()>0) {
                    // Example: root R, type dbRes, dict en, name words and version 3 give
                    // R/dbRes/en/words/3/words.zip. File.separator, which is "/" on Android,
                    // serves as the URL separator.
                    downloadUrl = resRootUrl + File.separator + resType + File.separator + dictType + File.separator
                            + name + File.separator + version + File.separator + name + ".zip";
                }
                else{
                    downloadUrl = resRootUrl + File.separator + resType + File.separator
                            + name + File.separator + version + File.separator + name + ".zip";
                }

                LogUtil.d(downloadUrl);
                HttpURLConnection dbCon = null;
                InputStream is = null;
                FileOutputStream fos = null;
                String resourcePath;
                if(dictType.length()>0) {
                    resourcePath = CommonUtil.getSDCardDir() + Global.RES_ROOT_PATH + resType + File.separator + dictType + File.separator + "temp" + File.separator;
                }
                else{
                    resourcePath = CommonUtil.getSDCardDir() + Global.RES_ROOT_PATH + resType + File.separator + "temp" + File.separator;
                }

                // The resource name is checked the same way, so a name that resolves outside the
                // type root is refused.
                if (!isInsideDir(resTypeRootPath, new File(resourcePath + name + ".zip"))) {
                    LogUtil.d("invalid resource name : " + name);
                    return -1;
                }

                long resourceDownloadStartTime = System.currentTimeMillis();

                boolean retry = true;
                // Set again from the file length on each attempt, so a retry resumes from whatever
                // the previous attempt wrote.
                int startDownloadPosition = 0;
                // progress before this resource, restored when the download is retried
                int sizeBeforeResource = totalDownloadedSize;
                // Counts failed attempts. With a limit of 3, a resource gets up to four attempts,
                // with waits of 1, 2 and 3 seconds between them.
                int retryCount = 0;
                while (retry) {
                    retry = false;
                    try {
                        File resourceDir = new File(resourcePath);
                        if (!resourceDir.exists()) {
                            boolean isDirsCreated = resourceDir.mkdirs();
                            if (isDirsCreated) {
                                LogUtil.d("Dirs created!");
                            }
                            else {
                                LogUtil.d("Dirs fail!");
                            }

                        }
                        // The temp file is named after the resource plus .zip; the unzip step in
                        // run strips .zip to rebuild the version key.
                        File resFile = new File(resourcePath + name + ".zip");
                        if (resFile.exists()) {
                            startDownloadPosition = (int) resFile.length();
                        }

                        byte[] buf = new byte[4096 - 78];
                        int len = 0;
                        LogUtil.d("resourcePath is " + resourcePath);
                        LogUtil.d("startDownload is " + startDownloadPosition);
                        if (startDownloadPosition == size && currentResVersion == version) { //当前下载的文件已经下载完成但是没有解压

                            if (!isSilenceDownload) {
                                Message msgupdate = Message.obtain();
                                totalDownloadedSize += startDownloadPosition;
                                msgupdate.what = RESOURCE_DOWNLOAD_PROGRESS_BAR_UPDATE;
                                msgupdate.obj = totalDownloadedSize;
                                downloadHandler.sendMessage(msgupdate);
                            }

                        }
                        else {
                            URL dbUrl = new URL(downloadUrl);

                            // Either way, the connection is used through the HttpURLConnection
                            // interface.
                            if (isUsingOkHttp) {
                                OkHttpClient okHttpClient = new OkHttpClient();
                                dbCon = okHttpClient.open(dbUrl);
                            } else {
                                dbCon = (HttpURLConnection) dbUrl.openConnection();
                            }

                            if (resFile.exists()) {
                                boolean isBrokenTransUsable;
                                // The _unfinished key records which version the partial file
                                // belongs to; 0 is the default when none has been stored.
                                int unfinishedResourceVersion = storePreference.getInt(resourceVersionKey(dictType, resType, name) + "_unfinished", 0);
                                if (version == unfinishedResourceVersion) {
                                    isBrokenTransUsable = true;
                                } else {
                                    isBrokenTransUsable = false;
                                }

                                // Resumes only when the partial file is shorter than the declared
                                // size and belongs to the same version. Example: with 300 of 1000
                                // bytes on disk, the request starts at byte 300 and those 300
                                // bytes count toward progress at once. Otherwise the old file is
                                // deleted, and after a successful delete the download starts from
                                // zero.
                                if (startDownloadPosition < size && isUsingBrokenTrans && isBrokenTransUsable) {
                                    dbCon.setRequestProperty("Range", "bytes=" + startDownloadPosition + "-" + size);
                                    totalDownloadedSize += startDownloadPosition;
                                } else {
                                    boolean isDelete = resFile.delete();
                                    if (isDelete) {
                                        startDownloadPosition = 0;
                                        LogUtil.d("delete success!");
                                    } else {
                                        LogUtil.d("delete fail!");
                                    }
                                }
                            }
                            dbCon.setConnectTimeout(5 * 1000);
                            dbCon.setReadTimeout(10 * 1000);
                            dbCon.connect();
                            is = dbCon.getInputStream();
                            // Append mode lets a Range resume continue after the existing bytes;
                            // after a delete it simply creates a new file.
                            fos = new FileOutputStream(resFile, true);

                            //record the version of currently downloading resource, which be used to break-point transmission the next time.
                            storePreferenceEditor.putInt(resourceVersionKey(dictType, resType, name) + "_unfinished", version);
                            // Saved before the first byte is written, so a stop or crash during
                            // the transfer leaves the version that the next run compares before
                            // resuming.
                            storePreferenceEditor.apply();

                            while ((len = is.read(buf)) != -1) {
                                // The flag is checked only between buffers, so a stop takes effect
                                // after the current read; the finally block still closes the
                                // streams.
                                if (currentThread.isStopDownload()) { //interrupt download
                                    return -1;
                                }
                                fos.write(buf, 0, len);
                                totalDownloadedSize += len;
                                if (!isSilenceDownload) {
                                    Message msgupdate = Message.obtain();
                                    msgupdate.what = RESOURCE_DOWNLOAD_PROGRESS_BAR_UPDATE;
                                    msgupdate.obj = totalDownloadedSize;
                                    downloadHandler.sendMessage(msgupdate);
                                }
                            }

                            // download finished, send log; 1 is success.
                            final String resourceDownloadEndTime = String.valueOf(System.currentTimeMillis());
                            // The success log is sent before the MD5 check, so a mismatch produces
                            // both this log and a failure log.
                            if (RESOURCE_DOWNLOAD_LOG_SEND_URL != null) {
                                StatsUtil.sendResourceDownloadLog(RESOURCE_DOWNLOAD_LOG_SEND_URL, Uri.encode(downloadUrl), String.valueOf(resourceDownloadStartTime), resourceDownloadEndTime, "1", String.valueOf(startDownloadPosition), "", "", "", retryCount);
                            }
                        }
                        // The MD5 covers the whole file, including bytes written by an earlier
                        // attempt that was resumed.
                        String actulMd5 = MD5Util.getFileMD5Code(resFile);
                        if (md5.equals(actulMd5)) {
                            // check MD5, if md5 matches the expected one, save version into preferences
                            storePreferenceEditor.putInt(resourceVersionKey(dictType, resType, name), version);
                            storePreferenceEditor.apply();

                        } else {
                            //MD5 check faild!
                            if (resFile.exists()) {
                                // Deleting the bad file makes a later run start this resource from
                                // zero instead of resuming a corrupt file.
                                boolean isDelete = resFile.delete();
                                if (isDelete) {
                                    LogUtil.d("delete success!");
                                }
                                else {
                                    LogUtil.d("delete fail!");
                                }
                            }

                            //notify UI MD5 faild
                            if (!isSilenceDownload) {
                                downloadHandler.sendEmptyMessage(RESOURCE_DOWNLOAD_MD5_CHECK_FAILD);
                            }

                            // log ,0 is check md5 fail.
                            final String resourceDownloadEndTime = String.valueOf(System.currentTimeMillis());
                            if (RESOURCE_DOWNLOAD_LOG_SEND_URL != null) {
                                StatsUtil.sendResourceDownloadLog(RESOURCE_DOWNLOAD_LOG_SEND_URL, Uri.encode(downloadUrl), String.valueOf(resourceDownloadStartTime), resourceDownloadEndTime, "0", String.valueOf(startDownloadPosition), "md5_check_falied", md5, actulMd5, retryCount);
                            }
                            // An MD5 mismatch is not retried here; the resource is fetched again
                            // only on a later run.
                            return -1;
                        }

                    } catch (Exception e) {
                        // Failures are told apart by the exception message text. The no-space and
                        // permission cases are not retried, and after logging they end the
                        // download with -1.
                        if (e.getMessage() != null && e.getMessage().trim().equals("No space left on device")) {

                            if (!isSilenceDownload) {
                                //notify UI space not enough
                                downloadHandler.sendEmptyMessage(RESOURCE_DOWNLOAD_SDCARD_SPACE_NOT_ENOUGH);
                            }

                            // log ,0 is sdcard space not enough.
                            final String resourceDownloadEndTime = String.valueOf(System.currentTimeMillis());
                            if (RESOURCE_DOWNLOAD_LOG_SEND_URL != null) {
                                StatsUtil.sendResourceDownloadLog(RESOURCE_DOWNLOAD_LOG_SEND_URL, Uri.encode(downloadUrl), String.valueOf(resourceDownloadStartTime), resourceDownloadEndTime, "0", String.valueOf(startDownloadPosition), "sdcard_space_not_enough", "", "", retryCount);
                            }

                        } else if (e instanceof FileNotFoundException && e.getMessage() != null && e.getMessage().contains("Permission denied")) {

                            if (!isSilenceDownload) {
                                //notify UI sdcard in mount
                                downloadHandler.sendEmptyMessage(RESOURCE_DOWNLOAD_SDCARD_IN_USED);
                            }

                            // log ,0 is sdcard in use.
                            final String resourceDownloadEndTime = String.valueOf(System.currentTimeMillis());
                            if (RESOURCE_DOWNLOAD_LOG_SEND_URL != null) {
                                StatsUtil.sendResourceDownloadLog(RESOURCE_DOWNLOAD_LOG_SEND_URL, Uri.encode(downloadUrl), String.valueOf(resourceDownloadStartTime), resourceDownloadEndTime, "0", String.valueOf(startDownloadPosition), "sdcard_inused", "", "", retryCount);
                            }

                        } else {
                            LogUtil.d("retry exception is " + e.getMessage());
                            // Example: the first failure, with count 0, waits 1 s and retries; the
                            // fourth failure, with count 3, posts NETWORK_ERROR and returns -1.
                            if (retryCount < 3) {
                                LogUtil.d("retry count is " + retryCount);
                                retry = true;
                                retryCount++;

                                try {
                                    Thread.sleep(retryCount * 1000);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }

                                LogUtil.d("retry after " + retryCount * 1000);
                            } else {
                                if (!isSilenceDownload) {
                                    //notify UI connection error
                                    downloadHandler.sendEmptyMessage(RESOURCE_DOWNLOAD_NETWORK_ERROR);
                                }
                            }

                            // log ,0 is connection error.
                            final String resourceDownloadEndTime = String.valueOf(System.currentTimeMillis());
                            // A log is sent for every connection failure, including those that are
                            // retried, each with the current retry count.
                            if (RESOURCE_DOWNLOAD_LOG_SEND_URL != null) {
                                StatsUtil.sendResourceDownloadLog(RESOURCE_DOWNLOAD_LOG_SEND_URL, Uri.encode(downloadUrl), String.valueOf(resourceDownloadStartTime), resourceDownloadEndTime, "0", String.valueOf(startDownloadPosition), "connection_error", "", "", retryCount);
                            }

                        }
                        e.printStackTrace();
                        if (retry) {
                            // Drops the bytes counted by the failed attempt, because the next
                            // attempt adds the file length again when it resumes; without this
                            // reset those bytes would be counted twice.
                            totalDownloadedSize = sizeBeforeResource;
                        } else {
                            // a resource that failed for good fails the whole download
                            return -1;
                        }
                    } finally {
                        // Runs on every exit from an attempt, including the early return from the
                        // stop check and the returns on errors.
                        if (dbCon != null) {
                            dbCon.disconnect();
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        }
        return totalDownloadedSize;
    }

    /**
     * The preference key of a resource's stored version; dictType is "" for webRes.
     */
    static String resourceVersionKey(String dictType, String resType, String name) {
        // Example: dictType en, type dbRes and name words give en_dbRes_words; a web resource
        // named main gives _webRes_main.
        return dictType + "_" + resType + "_" + name;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. Requiring the base plus a separator as the
     * prefix excludes the base itself and siblings such as webResX, and an IOException counts as
     * outside.
     */
    private static boolean isInsideDir(String baseDir, File file) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Thread subclass that carries the stop flag. The flag is volatile, so a value set from
     * another thread is seen by the read loop without locking.
     */
    private class DownladerThread extends Thread {
        private volatile boolean stopDownload = false;

        public void setStopDownload(boolean isStop) {
            stopDownload = isStop;
        }

        public boolean isStopDownload() {
            return stopDownload;
        }
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
