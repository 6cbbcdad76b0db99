/*
 * Fetches the resource config JSON over HTTP and compares the resource versions it lists with
 * those kept in a private SharedPreferences file. obtainResourceConfig works on its own thread and
 * always reports back through the WeakHandler, with a null obj on any failure. The config it
 * delivers is what isResourceUpdated expects. isResourceUpdated checks the web resources first,
 * then the DB resources of each supported dict type, and stops at the first version that differs.
 * All reads go through getStorePreference, so they see whatever Downloader last stored.
 */
package com.naver.android.globaldict.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.naver.android.globaldict.GlobalDictApplication;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The launch flow's view of the resources. Its simple name is the preference file where
 * Downloader keeps the resource versions and RESOURCE_DOWNLOAD_COMPLETE.
 */
public class DownLoadUtil {

    /**
     * The file name comes from the class's simple name, so renaming this class would point every
     * read at a new, empty file.
     */
    private static SharedPreferences getStorePreference() {
        return GlobalDictApplication.getCurrentApplicationContext().getSharedPreferences(DownLoadUtil.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Fetches the config JSON on a thread and posts RESOURCE_DOWNLOAD_CONFIG_OBJ_OBTAIN, with the
     * JSONObject as obj, or null when it could not be had.
     */
    public static void obtainResourceConfig(final WeakHandler handler) {
        new Thread() {
            @Override
            public void run() {
                JSONObject configObj = null;
                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) new URL(AppConfigUtil.getInstance().getResourceConfigUrl()).openConnection();
                    // Both timeouts are in milliseconds: 5 s to connect and 10 s to read. A server
                    // slower than that throws, and the config stays null.
                    con.setConnectTimeout(5 * 1000);
                    con.setReadTimeout(10 * 1000);
                    // Any status other than 200 leaves configObj null without reading the body.
                    if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream is = con.getInputStream();
                        // A body that is not a JSON object throws a JSONException, which the catch
                        // below turns into a null config.
                        configObj = new JSONObject(CommonUtil.inputStream2String(is));
                    }
                } catch (Exception e) {
                    LogUtil.d("config not obtained: " + e);
                } finally {
                    if (con != null) {
                        // The finally block releases the connection whether the fetch succeeded,
                        // failed or threw.
                        con.disconnect();
                    }
                }
                // The message is sent after the try block, so the receiver hears back even when
                // every step above failed.
                Message msg = Message.obtain();
                msg.what = Downloader.RESOURCE_DOWNLOAD_CONFIG_OBJ_OBTAIN;
                msg.obj = configObj;
                handler.sendMessage(msg);
            }
        }.start();
    }

    public static boolean isResourceDownloadComplete() {
        // A missing key reads as false, so a fresh install counts as not downloaded.
        return getStorePreference().getBoolean(Downloader.RESOURCE_DOWNLOAD_COMPLETE, false);
    }

    /**
     * True when a resource of the config has a version other than the stored one.
     */
    public static boolean isResourceUpdated(JSONObject configObj) {
        // Web resources have no dict type, so their version keys are built with an empty one.
        if (isVersionChanged(configObj.optJSONArray(Downloader.RESOURCE_TYPE_TAG_WEB_RES), "", Downloader.RESOURCE_TYPE_TAG_WEB_RES)) {
            return true;
        }
        JSONArray supportedDictTypes = configObj.optJSONArray("supportedDictTypes");
        JSONObject dbResource = configObj.optJSONObject(Downloader.RESOURCE_TYPE_TAG_DB_RES);
        // A config lacking either part is judged only on its web resources.
        if (supportedDictTypes == null || dbResource == null) {
            return false;
        }
        for (int i = 0; i < supportedDictTypes.length(); i++) {
            String dictType = supportedDictTypes.optString(i);
            // A dict type with no entry in dbResource gives a null array, which isVersionChanged
            // treats as unchanged.
            if (isVersionChanged(dbResource.optJSONArray(dictType), dictType, Downloader.RESOURCE_TYPE_TAG_DB_RES)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isVersionChanged(JSONArray resArray, String dictType, String resType) {
        if (resArray == null) {
            return false;
        }
        SharedPreferences storePreference = getStorePreference();
        for (int i = 0; i < resArray.length(); i++) {
            JSONObject resObj = resArray.optJSONObject(i);
            String key = Downloader.resourceVersionKey(dictType, resType, resObj.optString("name"));
            // A key never stored reads as -1, so a new resource counts as changed. For example,
            // stored 3 against config 4 returns true. An entry with no version reads as 0.
            if (storePreference.getInt(key, -1) != resObj.optInt("version")) {
                return true;
            }
        }
        return false;
    }
}
