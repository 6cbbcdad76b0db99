/*
 * Creates and opens the word-card SQLite database "LineDict.db" and builds its three tables from
 * the contract's names. SQLiteOpenHelper calls onCreate only when the database file does not exist
 * yet, and calls onUpgrade when DATABASE_VERSION is higher than the stored version. onUpgrade here
 * is empty, so raising the version would leave the existing tables as they are.
 */
package com.naver.android.globaldict.dbmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.naver.android.globaldict.dbmanager.LineDictWordCardDBContract.StudyData;
import com.naver.android.globaldict.dbmanager.LineDictWordCardDBContract.WordCard;
import com.naver.android.globaldict.dbmanager.LineDictWordCardDBContract.WordCardFolderInfo;

public class LineDictWordCardDBHelper extends SQLiteOpenHelper {

    /**
     * Type strings start with a space because they are appended directly after column names.
     */
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * Rows are unique per entry_assembled_id; entry_id is plain text and may repeat. Flags such as
     * is_online_data are INTEGER because SQLite has no boolean type.
     */
    private static final String SQL_CREATE_WORDCARD =
            "CREATE TABLE " + WordCard.TABLE_NAME + " (" +
                    WordCard.COLUMN_NAME_ENTRY_ID + TEXT_TYPE + COMMA_SEP +
                    WordCard.COLUMN_NAME_ENTRY_ASSEMBLED_ID + TEXT_TYPE + " PRIMARY KEY" + COMMA_SEP +
                    WordCard.COLUMN_NAME_ENTRY + TEXT_TYPE + COMMA_SEP +
                    WordCard.COLUMN_NAME_DICTTYPE + TEXT_TYPE + COMMA_SEP +
                    WordCard.COLUMN_NAME_FOLDER + INTEGER_TYPE + COMMA_SEP +
                    WordCard.COLUMN_NAME_LEVEL + INTEGER_TYPE + COMMA_SEP +
                    WordCard.COLUMN_NAME_ADDED_TIME + INTEGER_TYPE + COMMA_SEP +
                    WordCard.COLUMN_NAME_LATEST_SEARCH_TIME + INTEGER_TYPE + COMMA_SEP +
                    WordCard.COLUMN_NAME_SEARCH_COUNT + INTEGER_TYPE + COMMA_SEP +
                    WordCard.COLUMN_NAME_IS_ONLINE_DATA + INTEGER_TYPE + COMMA_SEP +
                    WordCard.COLUNM_NAME_IS_REMEMBER + INTEGER_TYPE +
                    ")";

    private static final String SQL_CREATE_STUDY_DATA =
            "CREATE TABLE " + StudyData.TABLE_NAME + " (" +
                    StudyData.COLUMN_NAME_DATA_ID + " TEXT PRIMARY KEY" + COMMA_SEP +
                    StudyData.COLUMN_NAME_DATA_CONTENT + TEXT_TYPE + COMMA_SEP +
                    StudyData.COLUMN_NAME_LEVEL + INTEGER_TYPE +
                    ")";

    /**
     * AUTOINCREMENT makes SQLite assign folder ids that are not reused after a delete. entry_count
     * is a stored value that writers must keep up to date; it is not derived from wordcard.
     */
    private static final String SQL_CREATE_WORDCARD_FOLDER_INFO =
            "CREATE TABLE " + WordCardFolderInfo.TABLE_NAME + " (" +
                    WordCardFolderInfo.COLUMN_NAME_FOLDER_ID + INTEGER_TYPE +
                    " PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
                    WordCardFolderInfo.COLUMN_NAME_FOLDER_NAME + TEXT_TYPE + COMMA_SEP +
                    WordCardFolderInfo.COLUMN_NAME_FOLDER_CREATED_TIME + INTEGER_TYPE + COMMA_SEP +
                    WordCardFolderInfo.COLUMN_NAME_ENTRY_COUNT + INTEGER_TYPE +
                    ")";

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "LineDict.db";

    public LineDictWordCardDBHelper(Context context) {
        // A null CursorFactory means default cursors are used.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction, so a failing statement leaves none
        // of the three tables. The tables declare no references to each other, so their order does
        // not matter.
        db.execSQL(SQL_CREATE_WORDCARD);
        db.execSQL(SQL_CREATE_STUDY_DATA);
        db.execSQL(SQL_CREATE_WORDCARD_FOLDER_INFO);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
