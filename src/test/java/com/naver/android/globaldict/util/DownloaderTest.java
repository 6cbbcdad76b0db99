/*
 * Runs Downloader and DownLoadUtil end to end against the fetched config: fetching, unzipping,
 * recording versions, and the order of the handler messages. It also covers resuming a partial
 * file, failures from a missing resource or a broken zip, and stopping mid-download. Versions go
 * into the "DownLoadUtil" preferences under keys such as "enth_dbRes_enth", while web resources
 * use keys with an empty prefix such as "_webRes_html". download, fetchConfig and waitUntil come
 * from AppTestCase; download returns the message codes it received.
 */
package com.naver.android.globaldict.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.naver.android.globaldict.AppTestCase;
import com.naver.android.globaldict.GlobalDictApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class DownloaderTest extends AppTestCase {
    private static final String ROOT = "/globaldict/";

    private static SharedPreferences store() {
        return GlobalDictApplication.getCurrentApplicationContext().getSharedPreferences("DownLoadUtil", 0);
    }

    private static File sdcard(String path) {
        return new File(CommonUtil.getSDCardDir() + ROOT + path);
    }

    /**
     * stopDownloadEndsIt swaps in a blocking log stream; clearing it after each test keeps other
     * tests from waiting on those latches.
     */
    @After
    public void plainLog() {
        ShadowLog.stream = null;
    }

    @Test
    public void downloadsUnzipsAndStoresEveryResource() throws Exception {
        JSONObject config = fetchConfig();
        List<Integer> messages = download(config);

        assertTrue(sdcard("dbRes/enid/enid/enid.jsonl").isFile());
        assertTrue(sdcard("dbRes/enth/enth/enth.jsonl").isFile());
        assertTrue(sdcard("webRes/html/dict.html").isFile());
        // The temp zip is gone once its contents are unzipped.
        assertFalse(sdcard("dbRes/enid/temp/enid.zip").exists());
        int enthVersion = config.getJSONObject("dbRes").getJSONArray("enth").getJSONObject(0).getInt("version");
        assertEquals(enthVersion, store().getInt("enth_dbRes_enth", -1));
        assertEquals(config.getJSONArray("webRes").getJSONObject(0).getInt("version"), store().getInt("_webRes_html", -1));
        assertTrue(DownLoadUtil.isResourceDownloadComplete());
        // Stored versions match the config, so no update is reported; lowering the enth version by
        // one below makes it report one.
        assertFalse(DownLoadUtil.isResourceUpdated(config));
        assertEquals("[\"enid\",\"enth\"]", GlobalDictApplication.getGlobalDictApplication().getSettingStorePreference().getString("DOWNLOAD_DICT_LIST_TAG", ""));

        assertEquals(Downloader.RESOURCE_DOWNLOAD_PROGRESS_BAR_INIT, (int) messages.get(0));
        assertTrue(messages.contains(Downloader.RESOURCE_DOWNLOAD_PROGRESS_BAR_UPDATE));
        List<Integer> ends = messages.subList(messages.size() - 2, messages.size());
        assertEquals(Arrays.asList(Downloader.RESOURCE_DOWNLOAD_SUCCESS, Downloader.RESOURCE_DOWNLOAD_LAUNCHING_MAIN_ACTIVITY), ends);
        // Web resources complete before the overall success, and success is followed only by the
        // launch message.
        assertTrue(messages.indexOf(Downloader.RESOURCE_DOWNLOAD_WEBRES_COMPLETE) < messages.indexOf(Downloader.RESOURCE_DOWNLOAD_SUCCESS));

        store().edit().putInt("enth_dbRes_enth", enthVersion - 1).commit();
        assertTrue(DownLoadUtil.isResourceUpdated(config));
    }

    /** A partial zip of the same version is continued with Range, not fetched again. */
    @Test
    public void resumesAPartialFileAndChecksItsMd5() throws Exception {
        JSONObject config = fetchConfig();
        JSONObject web = config.getJSONArray("webRes").getJSONObject(0);
        String url = "http://dictionary.example/res/webRes/html/" + web.getInt("version") + "/html.zip";
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        InputStream in = new URL(url).openStream();
        for (int b = in.read(); b != -1; b = in.read()) {
            zip.write(b);
        }
        byte[] bytes = zip.toByteArray();
        File partial = sdcard("webRes/temp/html.zip");
        assertTrue(partial.getParentFile().mkdirs());
        // Recording the current version as unfinished makes the downloader treat the partial file
        // as a prefix to continue.
        store().edit().putInt("_webRes_html_unfinished", web.getInt("version")).commit();

        // a partial file whose bytes differ from the server's: kept and continued, so the MD5 fails
        byte[] wrong = Arrays.copyOf(bytes, 100);
        // Flipping byte 50 keeps the length at 100, so the rest is appended after it and the
        // joined file fails its MD5. The partial file is then deleted and no version is stored.
        wrong[50] ^= 0x55;
        writeFile(partial, wrong);
        List<Integer> messages = download(config);
        assertTrue(messages.contains(Downloader.RESOURCE_DOWNLOAD_MD5_CHECK_FAILD));
        assertFalse(partial.exists());
        assertEquals(-1, store().getInt("_webRes_html", -1));

        // the right first bytes: continued to a whole, valid zip
        writeFile(partial, Arrays.copyOf(bytes, 100));
        messages = download(config);
        assertEquals(Downloader.RESOURCE_DOWNLOAD_LAUNCHING_MAIN_ACTIVITY, (int) messages.get(messages.size() - 1));
        assertTrue(sdcard("webRes/html/dict.html").isFile());
    }

    /** A resource that fails for good fails the download, though the next one would load. */
    @Test
    public void aResourceThatFailsForGoodEndsTheDownload() throws Exception {
        JSONObject config = fetchConfig();
        // The "missing" resource comes before the real html one, so its failure stops the run
        // before html is fetched.
        JSONArray webRes = new JSONArray().put(new JSONObject("{\"name\":\"missing\",\"version\":1,\"size\":10,\"md5\":\"x\"}"))
                .put(config.getJSONArray("webRes").get(0));
        config.put("webRes", webRes);
        assertTrue(download(config).contains(Downloader.RESOURCE_DOWNLOAD_NETWORK_ERROR));
        // The size line is written after the download ends, so the test waits until it appears in
        // the log.
        waitUntil(() -> loggedWebResSize() != null);
        assertEquals("-1", loggedWebResSize());
        assertFalse(sdcard("webRes/html/dict.html").exists());
    }

    /**
     * Returns the text after the size prefix of the first matching log line, or null if no such
     * line was logged.
     */
    private static String loggedWebResSize() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("downloaded webResSize is : ")) {
                return item.msg.substring("downloaded webResSize is : ".length());
            }
        }
        return null;
    }

    /** A zip that can't be unzipped is not stored as downloaded, and the download is not complete. */
    @Test
    public void aZipThatCannotBeUnzippedIsFetchedAgain() throws Exception {
        JSONObject config = fetchConfig();
        int enidVersion = config.getJSONObject("dbRes").getJSONArray("enid").getJSONObject(0).getInt("version");
        // downloaded before, but broken
        File zip = sdcard("dbRes/enid/temp/enid.zip");
        assertTrue(zip.getParentFile().mkdirs());
        writeFile(zip, "not a zip".getBytes("UTF-8"));
        // The stored version matches, so the broken zip counts as downloaded until unzipping
        // fails. That failure posts MD5_CHECK_FAILD and clears the version to -1, so
        // isResourceUpdated reports an update.
        store().edit().putInt("enid_dbRes_enid", enidVersion).commit();

        List<Integer> messages = download(config);
        assertTrue(messages.contains(Downloader.RESOURCE_DOWNLOAD_MD5_CHECK_FAILD));
        assertFalse(messages.contains(Downloader.RESOURCE_DOWNLOAD_LAUNCHING_MAIN_ACTIVITY));
        assertFalse(DownLoadUtil.isResourceDownloadComplete());
        assertEquals(-1, store().getInt("enid_dbRes_enid", -1));
        assertTrue(DownLoadUtil.isResourceUpdated(config));
    }

    private static void writeFile(File file, byte[] bytes) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }

    @Test
    public void stopDownloadEndsIt() throws Exception {
        final JSONObject config = fetchConfig();
        final CountDownLatch connecting = new CountDownLatch(1);
        final CountDownLatch stopped = new CountDownLatch(1);
        final CountDownLatch ended = new CountDownLatch(1);
        // holds the download thread in its log line just before it connects
        ShadowLog.stream = new PrintStream(new ByteArrayOutputStream()) {
            @Override
            public void println(String line) {
                try {
                    if (line.contains("startDownload is 0") && connecting.getCount() > 0) {
                        connecting.countDown();
                        stopped.await(10, TimeUnit.SECONDS);
                    } else if (line.contains("downloaded webResSize is : -1")) {
                        ended.countDown();
                    }
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        };
        final List<Integer> messages = Collections.synchronizedList(new ArrayList<Integer>());
        Downloader downloader = new Downloader();
        downloader.downloadResource(config, new WeakHandler(msg -> messages.add(msg.what)), true, false);
        assertTrue(connecting.await(10, TimeUnit.SECONDS));
        // stopDownload is called while the thread is held before its connection, and only then is
        // the thread let go.
        downloader.stopDownload();
        stopped.countDown();
        assertTrue(ended.await(10, TimeUnit.SECONDS));
        waitUntil(() -> true);

        // After a stop there is no success or launch message, the download is not complete, and
        // html was never unzipped.
        assertFalse(messages.contains(Downloader.RESOURCE_DOWNLOAD_SUCCESS));
        assertFalse(messages.contains(Downloader.RESOURCE_DOWNLOAD_LAUNCHING_MAIN_ACTIVITY));
        assertFalse(DownLoadUtil.isResourceDownloadComplete());
        assertFalse(sdcard("webRes/html/dict.html").exists());
    }
}
