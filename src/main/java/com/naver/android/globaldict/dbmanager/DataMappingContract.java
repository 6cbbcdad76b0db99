/*
 * Short JSON keys used in dictionary entry objects, so the code that reads entry content and the
 * code that adds fields to it use the same names. The outer class cannot be instantiated; all keys
 * are constants in a nested holder.
 */
package com.naver.android.globaldict.dbmanager;

public final class DataMappingContract {

    private DataMappingContract() {
    }

    public static abstract class JsonDataKeyAbb {
        public static final String ENTRY_ID = "a";
        public static final String ENTRY_NAME = "b";
        public static final String TYPE = "c";
        public static final String PRON = "d";
        public static final String MP3 = "e";
        public static final String ENTRY_PRON_MP3 = "f";
        public static final String ENTRY_MEAN = "g";
        public static final String ENTRY_PRIORITY = "h";
        public static final String ENTRY_SUP_NUM = "i";
        public static final String ENTRY_STROKE = "j";
        public static final String TOTAL_STROKE = "k";
        public static final String STROKE_FILE_NAME = "l";
        public static final String HSK_LEVEL = "m";
        public static final String HAS_MP3 = "n";
        public static final String ENTRY_SEQ = "o";
        public static final String DICT_TYPE = "p";
        public static final String SYMILARENTRY = "q";
        public static final String EXAMS = "r";
        public static final String EXAMPLE = "s";
        public static final String TRANSLATION = "t";
        /**
         * Unlike the one-letter keys above, these are spelled out; MARK_STATUS and DICT_TYPE_FULL
         * are the keys JNIDataManager puts on each entry object after parsing it.
         */
        public static final String ONLINE_DATA = "online";
        public static final String MARK_STATUS = "mark";
        public static final String DICT_TYPE_FULL = "dicType";
    }
}
