/*
 * Names the tables and columns of the word-card SQLite database: saved entries, study data and
 * folders, plus a per-folder entry cap. The nested holders implement BaseColumns, which adds the
 * _ID and _COUNT names, but LineDictWordCardDBHelper's create statements declare no _id column.
 */
package com.naver.android.globaldict.dbmanager;

import android.provider.BaseColumns;

public final class LineDictWordCardDBContract {

    private LineDictWordCardDBContract() {
    }

    public static abstract class WordCard implements BaseColumns {
        public static final String TABLE_NAME = "wordcard";
        public static final String COLUMN_NAME_ENTRY_ID = "entry_id"; // 词条ID
        /**
         * This is the primary key in the helper's schema, so saving the same entry twice
         * conflicts; JNIDataManager looks word cards up by this id to set an entry's mark status.
         */
        public static final String COLUMN_NAME_ENTRY_ASSEMBLED_ID = "entry_assembled_id";  // 使用我们自己拼接生成的id，去重
        public static final String COLUMN_NAME_ENTRY = "entry"; // 单词名称，搜索用
        public static final String COLUMN_NAME_DICTTYPE = "dict_type"; // 词条的字典类型
        public static final String COLUMN_NAME_FOLDER = "folder_id";  // 文件夹ID
        public static final String COLUMN_NAME_LEVEL = "level"; // 词条标记等级
        public static final String COLUMN_NAME_ADDED_TIME = "added_time"; // 词条添加时间
        public static final String COLUMN_NAME_LATEST_SEARCH_TIME = "latest_search_time"; // 词条最新一次被搜索的时间
        public static final String COLUMN_NAME_SEARCH_COUNT = "search_count"; // 某个词条被搜索的次数
        public static final String COLUMN_NAME_IS_ONLINE_DATA = "is_online_data"; // 某个词条是否是在线词条
        public static final String COLUNM_NAME_IS_REMEMBER = "is_remember"; // 某个词条是否标记成记住了
    }

    public static abstract class StudyData implements BaseColumns {
        public static final String TABLE_NAME = "studydata";
        /**
         * Reuses the column name "entry_id", the same name as WordCard's entry id column; here it
         * is the table's text primary key.
         */
        public static final String COLUMN_NAME_DATA_ID = "entry_id";
        public static final String COLUMN_NAME_DATA_CONTENT = "content";
        public static final String COLUMN_NAME_LEVEL = "level";
    }

    public static abstract class WordCardFolderInfo implements BaseColumns {
        public static final String TABLE_NAME = "folderinfo";
        public static final String COLUMN_NAME_FOLDER_ID = "folder_id";
        public static final String COLUMN_NAME_FOLDER_NAME = "folder_name";
        public static final String COLUMN_NAME_FOLDER_CREATED_TIME = "created_time";
        public static final String COLUMN_NAME_ENTRY_COUNT = "entry_count";
    }

    /**
     * Cap of 1000 entries per folder; the schema has no constraint for it, so it holds only where
     * code checks it.
     */
    public static final int FOLDER_ENTRY_COUNT_LIMITE = 1000;
}
