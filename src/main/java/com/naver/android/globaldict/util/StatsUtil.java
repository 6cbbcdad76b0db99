/*
 * Builds GET URLs for download, click and page-not-found logs, and hands each one to send. send
 * opens the connection on a new thread, reads only the status code and writes it to the debug log.
 * Callers never wait for a send and never learn whether it worked.
 */
package com.naver.android.globaldict.util;

import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends usage and error logs. Each send is an HTTP GET on its own thread; a failure is only
 * logged.
 */
public class StatsUtil {

    public static void sendResourceDownloadLog(String url, String encodedDownloadUrl, String startTime, String endTime,
                                               String result, String startPosition, String reason, String md5,
                                               String actualMd5, int retryCount) {
        // encodedDownloadUrl goes in as given, so the caller must encode it. Every other string
        // passes through Uri.encode, so a space or "&" cannot break the query. retryCount is
        // appended as a plain number.
        send(url + "?url=" + encodedDownloadUrl + "&start=" + Uri.encode(startTime) + "&end=" + Uri.encode(endTime)
                + "&result=" + Uri.encode(result) + "&start_pos=" + Uri.encode(startPosition) + "&reason=" + Uri.encode(reason)
                + "&md5=" + Uri.encode(md5) + "&actual_md5=" + Uri.encode(actualMd5) + "&retry=" + retryCount);
    }

    public static void sendnClickLogUsingClickName(String clickName) {
        // The host URL is read from AppConfigUtil at each call.
        send(AppConfigUtil.getInstance().getHostUrl() + "/stats/click?name=" + Uri.encode(clickName));
    }

    public static void sendPageNotFoundErrorLog(String sdcardMounted, String errorCode) {
        send(AppConfigUtil.getInstance().getHostUrl() + "/stats/pagenotfound?sdcard_mounted=" + Uri.encode(sdcardMounted)
                + "&error_code=" + Uri.encode(errorCode));
    }

    private static void send(final String fullUrl) {
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) new URL(fullUrl).openConnection();
                    // Both timeouts are 5000 ms, so a stalled server ends the thread with a logged
                    // exception.
                    con.setConnectTimeout(5000);
                    con.setReadTimeout(5000);
                    // getResponseCode is what sends the request; the body is never read.
                    LogUtil.d(fullUrl + " : " + con.getResponseCode());
                } catch (Exception e) {
                    LogUtil.d("log not sent: " + e);
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }
        }.start();
    }
}
