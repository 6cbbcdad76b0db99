/*
 * Static helpers the dictionary app calls from many places: storage and memory sizing, reminder
 * sounds, home-screen shortcuts, locale, version and SIM checks, JSON config sums and zip
 * extraction. Settings come from the app's setting preference, where "setting_values" holds a JSON
 * string whose "currentDict" and "defaultPron" fields back two static caches that fill on first
 * use; setCurrentDictType writes to both the preference and the cache. Smaller values live in a
 * private preferences file named after this class's simple name. unzip extracts dictionary
 * archives into the folder above their "temp" folder, clears old files first for paths under
 * "/dbRes/", skips entries that resolve outside the target, and raises isUnZipping while it runs.
 */
package com.naver.android.globaldict.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.naver.android.globaldict.GlobalDictApplication;
import com.naver.android.globaldict.LaunchActivity;
import com.naver.android.globaldict.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {
    /**
     * Key for the installed version code in the preferences file named after this class;
     * getInstalledAppVerCode returns 100 when it was never stored.
     */
    public static final String INSTALLED_APP_VER_CODE_TAG = "INSTALLED_APP_VER_CODE";
    /**
     * Key for the chosen UI language; when it is absent, readers fall back to
     * getSystemLanguageValue.
     */
    public static final String CURRENT_LOCALE_LANGUAGE_TAG = "CURRENT_LOCALE_LANGUAGE";
    //当前模式(兼容模式还是普通模式)
    public static final String IS_COMPATIBLE_MODE_TAG = "IS_COMPATIBLE_MODE";
    /**
     * Key for the last study-data caching time in this class's preferences file; the getter
     * returns 0 when none was stored.
     */
    public static final String LATEST_ASYNC_CACHING_STUDY_DATA_TIME_TAG = "LATEST_ASYNC_CACHING_STUDY_DATA_TIME_TAG";
    /**
     * Cache of "currentDict" from "setting_values"; null means not loaded yet.
     * getCurrentDictTypeByFastMode fills it on first use, and setCurrentDictType overwrites it
     * together with the preference.
     */
    private static String CURRENT_DICT_TYEP = null;
    /**
     * Cache of "defaultPron"; null means not loaded yet. It is filled by getDefaultPronByFastMode
     * on first use or refreshed by asycDefaultPronValues.
     */
    private static String DEFAULT_PRON = null;

    //判断SDCard是否存在 [当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
    public static boolean isSDCardAvaliable() {
        return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); //判断sd卡是否存在
    }

    /**
     * Free space on external storage in MiB, truncated. For example, 1000 free blocks of 4096
     * bytes are 4,096,000 bytes, which divide to 4000 KiB and then 3 MiB.
     */
    public static long getAvaliableSize() {
        File path = Environment.getExternalStorageDirectory(); //取得sdcard文件路径
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // The product is taken in long before dividing, so large cards do not overflow int.
        return (availableBlocks * blockSize) / 1024 / 1024;  //MIB单位

    }

    /**
     * The ringer mode is checked on a new thread, so callers return at once. Normal mode plays the
     * named sound, vibrate mode buzzes for 500 ms only when usingVibrator is true, and silent mode
     * does nothing.
     */
    public static void playReminderSound(final String soundName,final boolean usingVibrator) {
        new Thread() {
            public void run() {
                AudioManager am = (AudioManager) GlobalDictApplication.getCurrentApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                int currentRingerMode = am.getRingerMode();
                switch (currentRingerMode) {
                    case AudioManager.RINGER_MODE_NORMAL:
                        SoundPoolManager.getSingleInstance().playSound(soundName);
                        break;
                    case AudioManager.RINGER_MODE_SILENT:
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        if (usingVibrator) {
                            Vibrator vibrator = (Vibrator) GlobalDictApplication.getCurrentApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(500);
                        }

                        break;
                }

            }
        }.start();
    }

    /**
     * Joins the entry name "b" and sequence "o" into one id; a missing "o" counts as "0". For
     * example, b="apple" and o="2" give "apple2", and a missing "b" gives just the sequence.
     */
    public static String generateAssembledId(JSONObject itemJsonObj) {
        String entryName = itemJsonObj.optString("b", "");
        String seq = itemJsonObj.optString("o", "0");
        return entryName + seq;
    }

    /**
     * Sums every "unzipsize" over each dictionary type listed in "supportedDictTypes", using that
     * type's array in "dbRes". For example, types ["enid"] with dbRes
     * {"enid":[{"unzipsize":10},{"unzipsize":5}]} give 15. Both keys and each listed type's array
     * must be present, since optJSONArray and optJSONObject return null when a key is missing.
     */
    public static long getUnzippedSizeFromConfig(JSONObject configObj) {
        long dbSize = 0;
        JSONArray supportedDictTypes = configObj.optJSONArray("supportedDictTypes");
        JSONObject dbResource = configObj.optJSONObject("dbRes");
        for (int i = 0; i < supportedDictTypes.length(); i++) {
            String dictType = supportedDictTypes.optString(i);
            JSONArray dbResourceArrayByLang = dbResource.optJSONArray(dictType);
            // Each type's subtotal is an int; only the running total across types is a long.
            int caculatedSize = 0;
            for (int j = 0; j < dbResourceArrayByLang.length(); j++) {
                caculatedSize = caculatedSize + dbResourceArrayByLang.optJSONObject(j).optInt("unzipsize");
            }
            dbSize = dbSize + caculatedSize;
        }
        return dbSize;
    }

    /**
     * Same walk as getUnzippedSizeFromConfig, but it sums each resource's "size" field. A resource
     * without "size" adds 0 through optInt.
     */
    public static long getDBSizeFromConfig(JSONObject configObj) {
        long dbSize = 0;
        JSONArray supportedDictTypes = configObj.optJSONArray("supportedDictTypes");
        JSONObject dbResource = configObj.optJSONObject("dbRes");
        for (int i = 0; i < supportedDictTypes.length(); i++) {
            String dictType = supportedDictTypes.optString(i);
            JSONArray dbResourceArrayByLang = dbResource.optJSONArray(dictType);
            int caculatedSize = 0;
            for (int j = 0; j < dbResourceArrayByLang.length(); j++) {
                caculatedSize = caculatedSize + dbResourceArrayByLang.optJSONObject(j).optInt("size");
            }
            dbSize = dbSize + caculatedSize;
        }
        return dbSize;
    }

    //获取RAM容量
    public static long getRAMSize() {
        long mTotal = 0;
        String path = "/proc/meminfo";
        String content = null;
        BufferedReader br = null;
        try {
            // Only the first line of /proc/meminfo is read, which is the total memory in kB.
            br = new BufferedReader(new FileReader(path), 8);
            String line;
            if ((line = br.readLine()) != null) {
                content = line;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // beginIndex
        if (content != null) {
            // The number sits between the ':' and the first 'k' of "kB". For example, "MemTotal:
            // 2048000 kB" trims to "2048000", which divides to 2000 MiB.
            int begin = content.indexOf(':');
            // endIndex
            int end = content.indexOf('k');
            // If either marker is missing, or the file could not be read, the result stays 0.
            if (begin > -1 && end > -1) {
                content = content.substring(begin + 1, end).trim();
                mTotal = Integer.parseInt(content);
                mTotal = mTotal / 1024;
            }
        }
        return mTotal;
    }

    /**
     * Returns the package of the top activity in the most recent running task, or null when the
     * service, the list or the component is missing. Any exception, including an empty list at
     * get(0), is caught and also gives null.
     */
    public static String getTopActivityPackageName(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager)
                    (context.getSystemService(Context.ACTIVITY_SERVICE));
            if (activityManager == null) {
                return null;
            }
            List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(1);
            if (runningTaskInfoList == null) {
                return null;
            }
            ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfoList.get(0);
            ComponentName componentName = runningTaskInfo.topActivity;
            if (componentName == null) {
                return null;
            }
            return runningTaskInfo.topActivity.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保证每次加载时候，网页都被刷新，所以每次请求网页都需要添加时间戳hash值
     */
    public static String rebuildUrlByAppendingTimeStampHash(String url) {
        String compoundUrl;
        if (url.contains("#")) {
            compoundUrl = url + "&ts=" + System.currentTimeMillis();
        } else {
            compoundUrl = url + "#ts=" + System.currentTimeMillis();
        }
        return compoundUrl;
    }

    /**
     * Re-reads the default pronunciation from preferences into the cache, so a value changed
     * outside setCurrentDictType-style writers becomes visible.
     */
    public static void asycDefaultPronValues() {
        DEFAULT_PRON = getDefaultPron();
    }

    /**
     * 改变内存中的DEFAULT_PRON值，则必须该变sp中的值
     */
    public static String getDefaultPronByFastMode() {
        if (DEFAULT_PRON == null) {
            DEFAULT_PRON = getDefaultPron();
        }
        return DEFAULT_PRON;
    }

    /**
     * Reads "defaultPron" from the "setting_values" JSON. An absent, empty or unparsable setting
     * falls back to "US".
     */
    public static String getDefaultPron() {
        String currentSettingValuse;
        String settingDefaultPron = "";
        currentSettingValuse = GlobalDictApplication.getGlobalDictApplication().getSettingStorePreference().getString("setting_values", "");
        if (currentSettingValuse != null && currentSettingValuse.length() > 0) {
            try {
                settingDefaultPron = new JSONObject(currentSettingValuse).optString("defaultPron", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (settingDefaultPron.length() < 1) {
            settingDefaultPron = "US";
        }
        return settingDefaultPron;
    }

    /**
     * 改变内存中的CURRENT_DICT_TYEP值，则必须该变sp中的值
     */
    public static String getCurrentDictTypeByFastMode() {
        if (CURRENT_DICT_TYEP == null) {
            CURRENT_DICT_TYEP = getCurrentDictType();
        }
        return CURRENT_DICT_TYEP;
    }


    /**
     * 如果记录的当前词典为空，则从已下载的词典列表中取第一个为当前词典
     */
    public static String getCurrentDictType() {
        String currentSettingValuse;
        String settingCurrentDict = "";
        currentSettingValuse = GlobalDictApplication.getGlobalDictApplication().getSettingStorePreference().getString("setting_values", "");
        if (currentSettingValuse != null && currentSettingValuse.length() > 0) {
            try {
                // A parse failure leaves settingCurrentDict as "", which then takes the fallback
                // below.
                settingCurrentDict = new JSONObject(currentSettingValuse).optString("currentDict", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (settingCurrentDict.length() < 1) {
            settingCurrentDict = getDefaultDictType();
        }
        return settingCurrentDict;
    }

    /**
     * Returns "" when no dictionary is recorded as downloaded.
     */
    public static String getDefaultDictType() {
        JSONArray downloadedDictList = getDownloadedDictList();
        String daultDictType = "";
        if (downloadedDictList.length() > 0) {
            daultDictType = downloadedDictList.optString(0);
        }
        return daultDictType;
    }

    /**
     * With no stored list, the default is ["enid"]. A stored value that is not a JSON array is
     * logged, and an empty array is returned.
     */
    public static JSONArray getDownloadedDictList() {
        String dictlistStr = GlobalDictApplication.getGlobalDictApplication().getSettingStorePreference().getString("DOWNLOAD_DICT_LIST_TAG",
                "[\"enid\"]");
        JSONArray dictsAry = new JSONArray();
        if (dictlistStr != null) {
            try {
                dictsAry = new JSONArray(dictlistStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dictsAry;
    }

    /**
     * Writes the dictionary type into the "setting_values" JSON and commits it synchronously, then
     * updates the in-memory cache so later fast reads agree. A malformed stored JSON string is
     * logged, and nothing is changed.
     */
    public static void setCurrentDictType(String currentDictType) {
        String currentSettingValuse;
        try {
            currentSettingValuse = GlobalDictApplication.getGlobalDictApplication().getSettingStorePreference().getString("setting_values", "");
            if (currentSettingValuse != null && currentSettingValuse.length() > 0) {
                JSONObject settingJsonObj = new JSONObject(currentSettingValuse);
                String settingCurrentDict = settingJsonObj.optString("currentDict", "");
                // An existing setting is rewritten, keeping its other values, when its
                // "currentDict" differs or is missing. When it is equal, neither preferences nor
                // the cache change.
                if (!settingCurrentDict.equals(currentDictType)) {
                    settingJsonObj.put("currentDict", currentDictType);
                    GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor().putString("setting_values", settingJsonObj.toString());
                    GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor().commit();
                    CURRENT_DICT_TYEP = currentDictType;
                }
            } else {
                // With no settings stored yet, a new JSON object holding only "currentDict"
                // becomes the whole "setting_values" value.
                JSONObject settingDefaultValuesObj = new JSONObject();
                settingDefaultValuesObj.put("currentDict", currentDictType);
                GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor().putString("setting_values", settingDefaultValuesObj.toString());
                GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor().commit();
                CURRENT_DICT_TYEP = currentDictType;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static long getLatestAsyncCachingStudyDataTime() {
        SharedPreferences sharedPre = GlobalDictApplication.getCurrentApplicationContext().getSharedPreferences(CommonUtil.class.getSimpleName(), Context.MODE_PRIVATE);
        return sharedPre.getLong(LATEST_ASYNC_CACHING_STUDY_DATA_TIME_TAG, 0L);
    }

    /**
     * apply() writes in the background, so a read right after this call sees the new value in
     * memory, but the disk copy may lag.
     */
    public static void setLatestAsyncCachingStudyDataTime(Long latestTime) {
        SharedPreferences sharedPre = GlobalDictApplication.getCurrentApplicationContext().getSharedPreferences(CommonUtil.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreEditor = sharedPre.edit();
        sharedPreEditor.putLong(LATEST_ASYNC_CACHING_STUDY_DATA_TIME_TAG, latestTime);
        sharedPreEditor.apply();
    }

    /**
     * Reapplies the stored UI language to the application's resources, using the system language
     * when none was stored. It goes through changeCurrentLocaleSetting, so the value is stored
     * again as well.
     */
    public static void updateLocaleSetting() {
        SharedPreferences sharedPre = GlobalDictApplication.getCurrentApplicationContext().getSharedPreferences(CommonUtil.class.getSimpleName(), Context.MODE_PRIVATE);
        String localLanguage = sharedPre.getString(CURRENT_LOCALE_LANGUAGE_TAG, CommonUtil.getSystemLanguageValue());
        changeCurrentLocaleSetting(GlobalDictApplication.getCurrentApplicationContext(), new Locale(localLanguage));
    }

    /**
     * Changes the locale of the given context's resources, then stores only the locale's language
     * code, not its country. The context's resources are updated, but the value is always saved to
     * the application-wide preferences file.
     */
    public static void changeCurrentLocaleSetting(Context context, Locale local) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = local;
        DisplayMetrics dm = resources.getDisplayMetrics();
        resources.updateConfiguration(config, dm);
        SharedPreferences sharedPre = GlobalDictApplication.getCurrentApplicationContext().getSharedPreferences(CommonUtil.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreEditor = sharedPre.edit();
        sharedPreEditor.putString(CURRENT_LOCALE_LANGUAGE_TAG, local.getLanguage());
        sharedPreEditor.apply();

    }

    /**
     * 100 is returned when no version code has been stored yet.
     */
    public static int getInstalledAppVerCode() {
        SharedPreferences sharedPre = GlobalDictApplication.getGlobalDictApplication().getSharedPreferences(CommonUtil.class.getSimpleName(), Context.MODE_PRIVATE);
        return sharedPre.getInt(INSTALLED_APP_VER_CODE_TAG, 100);
    }

    public static void setInstalledAppVerCode(int verCode) {
        SharedPreferences sharedPre = GlobalDictApplication.getGlobalDictApplication().getSharedPreferences(CommonUtil.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreEditor = sharedPre.edit();
        sharedPreEditor.putInt(INSTALLED_APP_VER_CODE_TAG, verCode);
        sharedPreEditor.apply();


    }

    /**
     * 获取当前APP的语言
     */
    public static String getCurrentLanguage() {
        SharedPreferences sharedPre = GlobalDictApplication.getCurrentApplicationContext().getSharedPreferences(CommonUtil.class.getSimpleName(), Context.MODE_PRIVATE);
        return sharedPre.getString(CURRENT_LOCALE_LANGUAGE_TAG, CommonUtil.getSystemLanguageValue());
    }

    /**
     * 获得mnc值
     */
    public static String getMNC() {
        String mncValue;
        TelephonyManager telManager = (TelephonyManager) GlobalDictApplication.getCurrentApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator gives MCC followed by MNC. The first three characters are the MCC, and
        // the rest is the MNC, so "12345" gives "45". Three characters or fewer, or null, give "".
        String MccMnc = telManager.getSimOperator();
        if (MccMnc != null && MccMnc.length() > 3) {
            mncValue = MccMnc.substring(3, MccMnc.length());
        } else {
            mncValue = "";
        }
        return mncValue;
    }

    /**
     * 获取MCC值
     */
    public static String getMCC() {
        String mccValue;
        TelephonyManager telManager = (TelephonyManager) GlobalDictApplication.getCurrentApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Same split as getMNC: "12345" gives "123". Strings of three characters or fewer give "",
        // even though they would hold a full MCC.
        String MccMnc = telManager.getSimOperator();
        if (MccMnc != null && MccMnc.length() > 3) {
            mccValue = MccMnc.substring(0, 3);
        } else {
            mccValue = "";
        }
        return mccValue;
    }

    /**
     * 获得系统默认语言的值，中文手机区分简繁体
     */
    public static String getSystemLanguageValue() {
        // For Chinese, the full locale string is used so that regions stay apart, such as "zh_CN"
        // versus "zh_TW". For any other language, only the code is used, such as "en".
        String currentLanguage;
        if ((Locale.getDefault().getLanguage()).equals(Locale.CHINESE.getLanguage())) {
            currentLanguage = Locale.getDefault().toString();
        } else {
            currentLanguage = Locale.getDefault().getLanguage();
        }
        LogUtil.d(currentLanguage);
        return currentLanguage;
    }

    /**
     * Sends the launcher's uninstall-shortcut broadcast for a shortcut with the app's name that
     * opens LaunchActivity. The name and intent must match the ones used when the shortcut was
     * made.
     */
    public static void delDeskShortCutForTest(Context context) {
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name)); // 快捷方式的标题
        Intent shortcutIntent = new Intent(context, LaunchActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        context.sendBroadcast(shortcut);
    }

    /**
     * 创建快捷方式
     */
    public static void createDeskShortCut(Context context) {
        // The ids are looked up by name at run time in the app's own package. If either resource
        // is missing, the lookup gives 0 and no shortcut is requested.
        int appNameStrId = context.getResources().getIdentifier("app_name", "string", CommonUtil.getAppPackageName());
        int appIconId = context.getResources().getIdentifier("ic_launcher", "drawable", CommonUtil.getAppPackageName());
        if (appNameStrId == 0 || appIconId == 0) {
            return;
        }
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 不允许重复创建
        shortcutIntent.putExtra("duplicate", false);
        // 快捷方式的标题
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(appNameStrId));
        // 快捷方式的图标
        Parcelable icon = Intent.ShortcutIconResource.fromContext(context, appIconId);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        // The shortcut opens LaunchActivity as a MAIN/LAUNCHER intent, the same form
        // delDeskShortCutForTest uses to remove it.
        Intent launcherAppIntent = new Intent(context, LaunchActivity.class);
        launcherAppIntent.setAction(Intent.ACTION_MAIN);
        launcherAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherAppIntent);
        context.sendBroadcast(shortcutIntent);
    }

    /**
     * 仅供debug-test开发模式和release版本做区分
     */
    public static void createDeskShortCutForTest(Context context) {
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra("duplicate", false); // 不允许重复创建
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name)); // 快捷方式的标题
        int shortCutIconId = R.drawable.ic_launcher;
        // The build phase from AppConfigUtil picks the shortcut icon. A phase other than "dev",
        // "stg" or "real" keeps the default ic_launcher.
        String buildPhase = AppConfigUtil.getInstance().getPhase();
        LogUtil.d(buildPhase);
        switch (buildPhase) {
            case "dev":
                shortCutIconId = R.drawable.ic_launcher_dev;
                break;
            case "stg":
                shortCutIconId = R.drawable.ic_launcher_stg;
                break;
            case "real":
                shortCutIconId = R.drawable.ic_launcher_real;
                break;
        }
        Parcelable icon = Intent.ShortcutIconResource.fromContext(context, shortCutIconId);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        Intent launcherAppIntent = new Intent(context, LaunchActivity.class);
        launcherAppIntent.setAction(Intent.ACTION_MAIN);
        launcherAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherAppIntent);
        context.sendBroadcast(shortcutIntent);
    }

    /**
     * 获取文件夹大小
     *
     * @throws Exception
     */
    public static long getFolderSize(File file) throws Exception {
        // file must be a directory, since listFiles() returns null otherwise. The result is in
        // KiB, truncated; a subfolder's KiB are turned back into bytes before they are summed.
        long size = 0;
        File[] fileList = file.listFiles();
        for (File childItem : fileList) {
            if (childItem.isDirectory()) {
                // The recursive call returns KiB, so multiplying by 1024 turns it back into bytes
                // before adding. For example, a subfolder holding 3000 bytes returns 2, which adds
                // 2048 bytes here.
                size = size + getFolderSize(childItem) * 1024;
            } else {
                size = size + childItem.length();
            }
        }
        return size / 1024;   //KIB
    }

    /**
     * 删除最先创建的几个的文件,fileNum为删除文件的数量
     */
    public static void removeOlderFiles(File dir, int fileNum) {
        // dir must be a folder, because listFiles() returns null for anything else, and addAll
        // would then fail.
        File[] fileArray = dir.listFiles();    //它是文件夹
        ArrayList<File> fileList = new ArrayList<File>();
        Collections.addAll(fileList, fileArray);
        // Files are sorted by last-modified time, oldest first, so the files deleted below are the
        // oldest ones. Files with equal times keep their listing order.
        Collections.sort(fileList, new Comparator<File>() {
            public int compare(File lhs, File rhs) {
                long lhsTime = lhs.lastModified();
                long rhsTime = rhs.lastModified();
                return lhsTime > rhsTime ? 1 : lhsTime < rhsTime ? -1 : 0;  //按时间升序
            }
        });
        int delFileNum;
        // The count is capped at the number of entries: asking for 8 in a folder of 5 deletes 5. A
        // zero or negative count deletes nothing. A subfolder in the list is only removed if it is
        // empty, because File.delete fails otherwise.
        if (fileNum > fileList.size()) {
            delFileNum = fileList.size();
        } else {
            delFileNum = fileNum;
        }
        for (int i = 0; i < delFileNum; i++) {
            boolean isDeleted = fileList.get(i).delete();
            if (isDeleted) {
                LogUtil.d(fileList.get(i).getName() + " is deleted!");
            } else {
                LogUtil.d(fileList.get(i).getName() + " is not deleted!");
            }
        }
    }

    /**
     * 根据手机分辨率从dp转成px
     */
    public static int dip2px(Context context, float dipValue) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Reads the whole stream as lines in the platform's default charset and joins them with '\n',
     * so the result ends with a newline, and any "\r\n" becomes "\n". The stream is closed through
     * the reader. On a read error, the text gathered so far is returned.
     */
    public static String inputStream2String(InputStream in) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static String getSDCardDir() {
        File sdCardFile = Environment.getExternalStorageDirectory();
        return sdCardFile.toString();
    }

    /**
     * 获取包名
     */
    public static String getAppPackageName() {
        return GlobalDictApplication.getGlobalDictApplication().getPackageName();
    }

    /**
     * 获取应用程序版本（versionCode）
     */
    public static int getAppVersionCode(Context context) {
        // 0 is returned when the package info cannot be read.
        int versionCode = 0;
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = context.getPackageManager();
            // getPackageName()是当前应用的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取应用程序版本（versionName）
     */
    public static String getAppVersionName(Context context) {
        // "" is returned when the lookup fails; a successful lookup returns versionName exactly as
        // the package reports it.
        String versionName = "";
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = context.getPackageManager();
            // getPackageName()是当前应用的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static JSONArray removeJSONObj(JSONArray ojsonArray, int index) {
        if (isOrGreaterThanKikat()) {
            ojsonArray.remove(index);
        } else {

            JSONArray njsonArry = new JSONArray();
            try {
                for (int i = 0; i < ojsonArray.length(); i++) {
                    // On older levels, an index outside the array matches no element, so every
                    // element is copied.
                    if (i != index) {
                        njsonArry.put(ojsonArray.get(i));
                    }
                }
                ojsonArray = njsonArry;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ojsonArray;

    }

    /**
     * 先加载预备页面，6秒后在UI线程加载目标URL
     */
    public static void loadUrlUsingWebviewByCompatibleMode(final WebView wv, final String url, final Activity act) {
        // The prepared page is shown first; the real URL is loaded 6000 ms later.
        wv.loadUrl(HybridWebviewFactory.PREPARED_DICT_WEBVIEW_URL);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // the only task: its thread ends with it
                timer.cancel();
                // Timer tasks run on the timer's own thread, and WebView must be driven from the
                // UI thread, so the load is posted to the activity.
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wv.loadUrl(url);
                    }
                });
            }
        }, 6000);
    }

    public static boolean isOrGreaterThanLollipop() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {  //>=21
            return true;
        } else {
            return false;
        }
    }

    public static boolean isOrGreaterThanKikat() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {  //>=19,版本不低于4.4
            return true;
        } else {
            return false;
        }
    }


    public static boolean isOrGreaterThanJellyBean() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * HONEYCOMB_MR2 is API 13, so this is true from API 14. API 11 to 13 are neither greater here
     * nor lower in isLowerThanHoneycomb.
     */
    public static boolean isGreaterThanHoneycomb() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion > Build.VERSION_CODES.HONEYCOMB_MR2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only below API 11, where HONEYCOMB starts.
     */
    public static boolean isLowerThanHoneycomb() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion < Build.VERSION_CODES.HONEYCOMB) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除文件或者文件夹
     */
    public static void deleteFolder(File file) {
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles.length > 0) {
                for (File childFile : childFiles) {
                    deleteFolder(childFile);
                }
            }
        }
        boolean isDeleted = file.delete();
        if (isDeleted) {
            LogUtil.d("delete success!");
        } else {
            LogUtil.d("delete fail!");
        }
    }

    /**
     * @param exceptFileName 例外的文件夹或者文件名
     */
    public static void deleteFolderExcept(File file, String exceptFileName) {
        if (!file.getName().equals(exceptFileName)) {
            if (file.isDirectory()) {
                File[] childFiles = file.listFiles();
                if (childFiles.length > 0) {
                    for (File childFile : childFiles) {
                        deleteFolderExcept(childFile, exceptFileName);
                    }
                }
            }
            boolean isDeleted = file.delete();
            if (isDeleted) {
                LogUtil.d("delete success!");
            } else {
                LogUtil.d("delete fail!");
            }
        }


    }

    /**
     * True while unzip runs and set back to false when it returns; other code can read it to see
     * that an extraction is in progress.
     */
    public static boolean isUnZipping = false;

    /**
     * Canonical paths resolve ".." and links before comparing, and the base folder itself counts
     * as inside. The separator is added so that "/a/bc" is not taken as inside "/a/b".
     */
    private static boolean isInsideDirectory(File file, String baseDir) throws IOException {
        String canonicalBase = new File(baseDir).getCanonicalPath();
        String canonicalFile = file.getCanonicalPath();
        if (canonicalFile.equals(canonicalBase)) {
            return true;
        }
        String basePrefix = canonicalBase.endsWith(File.separator) ? canonicalBase : canonicalBase + File.separator;
        return canonicalFile.startsWith(basePrefix);
    }

    /**
     * 执行解压Zip文件
     *
     * @param path 要解压的文件
     * @return false when the zip could not be read or written out
     */
    public static boolean unzip(String path, boolean isDeletingFilesBeforceUnzipping) {

        isUnZipping = true;

        ZipFile zipFile = null;
        ZipEntry zipEntry;
        String filename;
        InputStream inputStream = null;

        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        byte[] buffer;
        int num;
        int readSize = 2048;
        boolean isUnzipped = true;

        //得到zip文件的存放路径,获取.zip文件所在的绝对路径，由String型存于savePath中，以处理zip包内的文件保存
        String savePath = path.substring(0, path.lastIndexOf("/"));
        savePath = savePath.replace("temp", "");
        //delete all files except "temp" for current dict before unzipping
        if (savePath.contains("/dbRes/")) {
            deleteFolderExcept(new File(savePath), "temp");
        }

        if (new File(savePath).mkdir()) {
            LogUtil.d("Dir created success!");
        } else {
            LogUtil.d("Dir created fail!");
        }
        try {
            zipFile = new ZipFile(path);
            // The boundary is savePath cut after its last '/'. In the example above, that is
            // "/sd/dbRes/enid/" itself.
            String extractDir = savePath.substring(0, savePath.lastIndexOf("/") + 1);
            for (Enumeration<?> enumeration = zipFile.entries(); enumeration.hasMoreElements(); ) {
                // A new 2048-byte buffer is made for each entry and used for all its reads.
                buffer = new byte[readSize];
                zipEntry = (ZipEntry) enumeration.nextElement();
                // An entry name with ".." or an absolute form can resolve outside the boundary.
                // Such entries are skipped and logged, and extraction goes on with the rest.
                filename = savePath + zipEntry.getName();
                if (!isInsideDirectory(new File(filename), extractDir)) {
                    LogUtil.d(zipEntry.getName() + " is outside of the target folder, skipped!");
                    continue;
                }

                //文件夹
                if (zipEntry.isDirectory()) {
                    // With the delete flag, an existing folder and everything in it is removed,
                    // then made again empty below. Without the flag, it is kept as is.
                    File file = new File(filename);
                    if (file.exists() && file.isDirectory()) {
                        if (isDeletingFilesBeforceUnzipping) {
                            deleteFolder(file);
                        }
                    }
                    if (!file.exists()) {
                        if (file.mkdirs()) {
                            LogUtil.d("Created success!");
                        } else {
                            LogUtil.d("Created fail!");
                        }
                    }
                    continue;
                }

                //处理文件的解压
                File file = new File(filename);
                if (!file.exists()) {
                    //要先建立对应目录，否则创建文件会报错
                    if (new File(filename.substring(0, filename.lastIndexOf("/"))).mkdirs()) {
                        LogUtil.d("Created success!");
                    } else {
                        LogUtil.d("Created fail!");
                    }
                } else if (isDeletingFilesBeforceUnzipping) {
                    boolean isDeleted = file.delete();
                    if (isDeleted) {
                        LogUtil.d("delete success!");
                    } else {
                        LogUtil.d("delete fail!");
                    }
                }
                //linux环境下:createNewFile要求在上层目录已经存在的前提下才合法.
                //android环境下也一样才行
                if (!file.exists()) {
                    if (file.createNewFile()) {
                        LogUtil.d("Created success!");
                    } else {
                        LogUtil.d("Created fail!");
                    }
                }
                //读写操作
                inputStream = zipFile.getInputStream(zipEntry);
                fileOutputStream = new FileOutputStream(file);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream, readSize);
                while ((num = inputStream.read(buffer)) > -1) {
                    bufferedOutputStream.write(buffer, 0, num);
                }
                // Streams are closed after each entry, so only the last entry's streams can still
                // be open when the finally block runs.
                bufferedOutputStream.flush();
                bufferedOutputStream.close();
                fileOutputStream.close();
                inputStream.close();
            }
            zipFile.close();

        } catch (IOException exception) {
            exception.printStackTrace();
            isUnzipped = false;
        } finally {
            // These closes can repeat ones already done in the loop; closing a stream twice has no
            // effect here, and any error is only logged.
            try {
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached after both success and an IOException, so the flag is cleared in either case.
        isUnZipping = false;
        return isUnzipped;
    }
}
