/*
 * Stand-in for the offline dictionary engine, a native library that can't be had here. This Java
 * replacement reads every *.jsonl file (one entry JSON a line) under <sdcard>/globaldict/dbRes/,
 * and reads them again when those files change. lookup matches the headwords ("b") that start
 * with the word, toolTipLookup those equal to it, both ignoring case and sorted by headword.
 */
package com.naver.android.globaldict.util;

import com.naver.android.globaldict.Global;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NcikuDictJni {
    private static NcikuDictJni sInstance;

    private List<String[]> mEntries = new ArrayList<String[]>();
    private String mLoadedSignature = null;
    private List<String[]> mMatches = new ArrayList<String[]>();
    private List<String[]> mToolTipMatches = new ArrayList<String[]>();

    public static synchronized NcikuDictJni getInstance() {
        if (sInstance == null) {
            sInstance = new NcikuDictJni();
        }
        return sInstance;
    }

    public synchronized boolean lookup(int dictIndex, String word) {
        mMatches = match(word, false);
        return true;
    }

    public synchronized boolean toolTipLookup(int dictIndex, String word) {
        mToolTipMatches = match(word, true);
        return true;
    }

    public synchronized long getMatchNum() {
        return mMatches.size();
    }

    public synchronized long getToolTipMatchNum() {
        return mToolTipMatches.size();
    }

    public synchronized void getItemIntroInfo(int dictIndex, int index, NcikuDictInfo info) {
        fill(mMatches, index, info);
    }

    public synchronized void getToolTipItemIntroInfo(int dictIndex, int index, NcikuDictInfo info) {
        fill(mToolTipMatches, index, info);
    }

    private static void fill(List<String[]> matches, int index, NcikuDictInfo info) {
        if (index >= 0 && index < matches.size()) {
            String[] entry = matches.get(index);
            info.fill(entry[0], entry[1], entry[2]);
        }
    }

    private List<String[]> match(String word, boolean exact) {
        reloadIfChanged();
        String key = word.toLowerCase(Locale.US);
        List<String[]> result = new ArrayList<String[]>();
        for (String[] entry : mEntries) {
            String headword = entry[0].toLowerCase(Locale.US);
            if (exact ? headword.equals(key) : headword.startsWith(key)) {
                result.add(entry);
            }
        }
        return result;
    }

    private void reloadIfChanged() {
        List<File> files = new ArrayList<File>();
        collect(new File(CommonUtil.getSDCardDir() + Global.RES_ROOT_PATH + "dbRes"), files);
        Collections.sort(files);
        StringBuilder signature = new StringBuilder();
        for (File file : files) {
            signature.append(file.getPath()).append(':').append(file.lastModified()).append(':').append(file.length()).append(';');
        }
        if (signature.toString().equals(mLoadedSignature)) {
            return;
        }
        List<String[]> entries = new ArrayList<String[]>();
        for (File file : files) {
            read(file, entries);
        }
        Collections.sort(entries, new Comparator<String[]>() {
            @Override
            public int compare(String[] lhs, String[] rhs) {
                int byHeadword = lhs[0].compareToIgnoreCase(rhs[0]);
                return byHeadword != 0 ? byHeadword : lhs[2].compareTo(rhs[2]);
            }
        });
        mEntries = entries;
        mLoadedSignature = signature.toString();
    }

    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, files);
            } else if (child.getName().endsWith(".jsonl")) {
                files.add(child);
            }
        }
    }

    private static void read(File file, List<String[]> entries) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() == 0) {
                        continue;
                    }
                    try {
                        JSONObject entry = new JSONObject(line);
                        entries.add(new String[]{entry.optString("b", ""), entry.optString("p", ""), line});
                    } catch (JSONException e) {
                        LogUtil.d("bad entry in " + file + ": " + line);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            LogUtil.d("can't read " + file + ": " + e);
        }
    }
}
