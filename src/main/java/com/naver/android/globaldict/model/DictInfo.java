/*
 * Mutable data holder for one dictionary's names, description, download and update state, sizes,
 * display order, entry count and a JSON configuration object. Each field is read and written only
 * through its own getter and setter, with no validation and no cross-field updates, so keeping the
 * flags and sizes consistent is up to callers.
 */
package com.naver.android.globaldict.model;

import org.json.JSONObject;

public class DictInfo {

    private String dictSimpleName;
    private String dictLeftName;
    private String dictRightName;
    /**
     * Starts as an empty string rather than null, so reading it before any setter call gives
     * displayable text; the setter can still store null.
     */
    private String dictDescription = "";
    /**
     * The three download flags are independent: no setter changes another, so combinations such as
     * downloading and downloaded both true are not prevented.
     */
    private boolean isDownloading = false;
    private boolean isDownloaded = false;
    private boolean isDownloadedComplete = false;
    private boolean isHavingUpdate = false;
    private boolean hasOnLineSearch = false;
    private int dictSize = 0;
    /**
     * Downloaded and total sizes are floats while dictSize is an int; none is derived from the
     * others, and nothing checks that the downloaded size stays at or below the total.
     */
    private float dictDownloadedSize = 0;
    private float dictTotalSize = 0;
    private int dictOrder = 0;
    private int entryCount = 0;

    /**
     * Stored and returned by reference, so edits to the object returned by getConfigObj change
     * what this instance holds; it is null until setConfigObj is called.
     */
    private JSONObject configObj;

    public String getDictSimpleName() {
        return dictSimpleName;
    }

    public void setDictSimpleName(String dictSimpleName) {
        this.dictSimpleName = dictSimpleName;
    }

    public String getDictLeftName() {
        return dictLeftName;
    }

    public void setDictLeftName(String dictLeftName) {
        this.dictLeftName = dictLeftName;
    }

    public String getDictRightName() {
        return dictRightName;
    }

    public void setDictRightName(String dictRightName) {
        this.dictRightName = dictRightName;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public boolean isDownloadedComplete() {
        return isDownloadedComplete;
    }

    public void setDownloadedComplete(boolean isDownloadedComplete) {
        this.isDownloadedComplete = isDownloadedComplete;
    }

    public boolean isHavingUpdate() {
        return isHavingUpdate;
    }

    public void setHavingUpdate(boolean isHavingUpdate) {
        this.isHavingUpdate = isHavingUpdate;
    }

    public int getDictSize() {
        return dictSize;
    }

    public void setDictSize(int dictSize) {
        this.dictSize = dictSize;
    }

    public JSONObject getConfigObj() {
        return configObj;
    }

    public void setConfigObj(JSONObject configObj) {
        this.configObj = configObj;
    }

    public int getDictOrder() {
        return dictOrder;
    }

    public void setDictOrder(int dictOrder) {
        this.dictOrder = dictOrder;
    }

    public int getEntryCount() {
        return entryCount;
    }

    public void setEntryCount(int entryCount) {
        this.entryCount = entryCount;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    public float getDictDownloadedSize() {
        return dictDownloadedSize;
    }

    public void setDictDownloadedSize(float dictDownloadedSize) {
        this.dictDownloadedSize = dictDownloadedSize;
    }

    public float getDictTotalSize() {
        return dictTotalSize;
    }

    public void setDictTotalSize(float dictTotalSize) {
        this.dictTotalSize = dictTotalSize;
    }

    public boolean isHasOnLineSearch() {
        return hasOnLineSearch;
    }

    public void setHasOnLineSearch(boolean hasOnLineSearch) {
        this.hasOnLineSearch = hasOnLineSearch;
    }

    public String getDictDescription() {
        return dictDescription;
    }

    public void setDictDescription(String dictDescription) {
        this.dictDescription = dictDescription;
    }
}
