/*
 * Checks CommonUtil's settings helpers, which keep a JSON string under "setting_values" and a
 * downloaded-dictionary list under "DOWNLOAD_DICT_LIST_TAG" in the app's setting preferences. It
 * also covers the locale and version-code helpers, unzipping into a dictionary folder, and folder
 * and config size sums. storeSettings writes the JSON past CommonUtil. That lets the tests see how
 * the plain getters and the cached FastMode getters react to values they did not set themselves,
 * malformed JSON included.
 */
package com.naver.android.globaldict.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.naver.android.globaldict.AppTestCase;
import com.naver.android.globaldict.GlobalDictApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;

public class CommonUtilTest extends AppTestCase {

    private static void storeSettings(String json) {
        // commit writes synchronously, so the next getter already sees the new JSON.
        GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor().putString("setting_values", json).commit();
    }

    @Test
    public void currentDictionaryIsStoredAndCached() {
        assertEquals("enid", CommonUtil.getCurrentDictType());
        CommonUtil.setCurrentDictType("enth");
        assertEquals("enth", CommonUtil.getCurrentDictTypeByFastMode());
        assertEquals("enth", CommonUtil.getCurrentDictType());
        // the cache keeps the value until the setter changes it
        storeSettings("{\"currentDict\":\"enid\"}");
        assertEquals("enth", CommonUtil.getCurrentDictTypeByFastMode());
        CommonUtil.setCurrentDictType("enth");
        assertEquals("enth", CommonUtil.getCurrentDictType());
        // settings without a current dictionary keep their other values
        storeSettings("{\"defaultPron\":\"UK\"}");
        CommonUtil.setCurrentDictType("enth");
        assertEquals("enth", CommonUtil.getCurrentDictType());
        assertEquals("UK", CommonUtil.getDefaultPron());
    }

    @Test
    public void defaultPronunciationAndDownloadedDictionaries() {
        assertEquals("US", CommonUtil.getDefaultPron());
        storeSettings("{\"defaultPron\":\"UK\"}");
        assertEquals("UK", CommonUtil.getDefaultPronByFastMode());
        // Unparsable settings fall back to "US", and asycDefaultPronValues refreshes the fast
        // value from "UK" to that same fallback.
        storeSettings("not json");
        assertEquals("US", CommonUtil.getDefaultPron());
        CommonUtil.asycDefaultPronValues();
        assertEquals("US", CommonUtil.getDefaultPronByFastMode());

        assertEquals("[\"enid\"]", CommonUtil.getDownloadedDictList().toString());
        GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor().putString("DOWNLOAD_DICT_LIST_TAG", "[\"enth\",\"enid\"]").commit();
        // The default dictionary is the first one in the downloaded list: ["enth","enid"] gives
        // "enth".
        assertEquals("enth", CommonUtil.getDefaultDictType());
        GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor().putString("DOWNLOAD_DICT_LIST_TAG", "broken").commit();
        assertEquals(0, CommonUtil.getDownloadedDictList().length());
        // With both the settings JSON and the downloaded list unreadable, the list is empty and
        // the current dictionary is "" rather than an error.
        assertEquals("", CommonUtil.getCurrentDictType());
    }

    @Test
    public void languageAndInstalledVersionCode() {
        CommonUtil.changeCurrentLocaleSetting(GlobalDictApplication.getCurrentApplicationContext(), new Locale("th", "TH"));
        assertEquals("th", CommonUtil.getCurrentLanguage());
        CommonUtil.updateLocaleSetting();
        // updateLocaleSetting applies the stored language to the context's Configuration, so "th"
        // appears there too.
        assertEquals("th", GlobalDictApplication.getCurrentApplicationContext().getResources().getConfiguration().locale.getLanguage());

        assertEquals(100, CommonUtil.getInstalledAppVerCode());
        CommonUtil.setInstalledAppVerCode(CommonUtil.getAppVersionCode(GlobalDictApplication.getCurrentApplicationContext()));
        // The stored code starts at 100 here; after saving the app's own version code it reads 1.
        assertEquals(1, CommonUtil.getInstalledAppVerCode());
    }

    @Test
    public void unzipsIntoTheDictionaryFolderAndSkipsEscapingEntries() throws Exception {
        File dictDir = new File(CommonUtil.getSDCardDir() + "/globaldict/dbRes/enid");
        File zipDir = new File(dictDir, "temp");
        // The zip sits in a temp folder inside dbRes/enid, and old.jsonl stands for earlier
        // dictionary data in that folder.
        assertTrue(zipDir.mkdirs());
        File old = new File(dictDir, "old.jsonl");
        assertTrue(old.createNewFile());
        File zip = new File(zipDir, "enid.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("enid/"));
        out.putNextEntry(new ZipEntry("enid/enid.jsonl"));
        out.write("{\"b\":\"apple\"}\n".getBytes("UTF-8"));
        // This entry's name climbs out of the dictionary folder; the check below shows nothing is
        // written one level up.
        out.putNextEntry(new ZipEntry("../escaped.txt"));
        out.write("x".getBytes("UTF-8"));
        out.close();

        // With true, unzip clears old.jsonl from the dictionary folder but leaves the zip itself,
        // and isUnZipping is back to false when it returns.
        CommonUtil.unzip(zip.getAbsolutePath(), true);

        assertTrue(new File(dictDir, "enid/enid.jsonl").isFile());
        assertFalse(new File(dictDir.getParentFile(), "escaped.txt").exists());
        assertFalse(old.exists());
        assertTrue(zip.exists());
        assertFalse(CommonUtil.isUnZipping);
    }

    @Test
    public void folderSizeCountsSubfoldersInKiB() throws Exception {
        File dir = new File(CommonUtil.getSDCardDir(), "sized");
        assertTrue(new File(dir, "sub").mkdirs());
        FileOutputStream out = new FileOutputStream(new File(dir, "sub/a.bin"));
        out.write(new byte[3 * 1024]);
        out.close();
        out = new FileOutputStream(new File(dir, "b.bin"));
        out.write(new byte[1024]);
        out.close();
        // 3 KiB in the subfolder plus 1 KiB at the top gives 4, so nested files are counted.
        assertEquals(4, CommonUtil.getFolderSize(dir));
    }

    @Test
    public void sumsSizesFromConfig() throws Exception {
        JSONObject config = new JSONObject("{\"supportedDictTypes\":[\"enid\",\"enth\"],\"dbRes\":{"
                + "\"enid\":[{\"size\":300,\"unzipsize\":3},{\"size\":200,\"unzipsize\":2}],\"enth\":[{\"size\":50,\"unzipsize\":1}]}}");
        // Sums over supportedDictTypes: unzipsize 3 + 2 + 1 = 6, and size 300 + 200 + 50 = 550.
        assertEquals(6, CommonUtil.getUnzippedSizeFromConfig(config));
        assertEquals(550, CommonUtil.getDBSizeFromConfig(config));
    }
}
