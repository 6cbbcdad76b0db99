package com.naver.android.globaldict;

import java.util.HashMap;

/**
 * Values shared by the whole app.
 */
public class Global {
    public static final String APP_CODE = "globaldict";
    public static final String RES_ROOT_PATH = "/globaldict/";
    public static final String WEB_RES_ROOT_PATH_URI_HEADER = "file:///mnt/sdcard" + RES_ROOT_PATH + "webRes/";
    public static final boolean IS_DB_INCLUDE_LEVEL_INFO = true;
    public static boolean IS_SMALL_SCREEN = false;

    /** dictionary code -> entry type stored in the engine's entries under "p" */
    public static final HashMap<String, String> DICT_TYPE_MAP = new HashMap<String, String>();
    /** pronunciation code "c" -> pronunciation name */
    public static final HashMap<String, String> PRON_TYPE_MAP = new HashMap<String, String>();

    static {
        DICT_TYPE_MAP.put("enid", "en_id");
        DICT_TYPE_MAP.put("enth", "en_th");
        PRON_TYPE_MAP.put("1", "US");
        PRON_TYPE_MAP.put("2", "UK");
    }
}
