/*
 * A plain holder for one folder row: an int id, a name, a creation time stored as a long, and the
 * count of entries in the folder, each with a getter and a setter that do no checks.
 */
package com.naver.android.globaldict.dbmanager.model;

/**
 * One row of the folderinfo table.
 */
public class WordCardFolderInfoModel {
    private int id;
    private String folderName;
    private long createdTime;
    private int entryCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public int getEntryCount() {
        return entryCount;
    }

    public void setEntryCount(int entryCount) {
        this.entryCount = entryCount;
    }
}
