/*
 * Stand-in for the offline dictionary engine's result record (the engine is a native library
 * that can't be had here): one entry's headword, type and content.
 */
package com.naver.android.globaldict.util;

public class NcikuDictInfo {
    private String entrySearch = "";
    private String dicType = "";
    private String entryContent = "";

    public String getEntrySearch() {
        return entrySearch;
    }

    public String getDicType() {
        return dicType;
    }

    public String getEntryContent() {
        return entryContent;
    }

    void fill(String entrySearch, String dicType, String entryContent) {
        this.entrySearch = entrySearch;
        this.dicType = dicType;
        this.entryContent = entryContent;
    }
}
