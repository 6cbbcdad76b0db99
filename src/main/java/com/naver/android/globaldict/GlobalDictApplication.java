/*
 * Holds process-wide state: a static reference to the running Application, set in onCreate; a
 * "SETTING_STORE" preferences file that is opened lazily and has one shared Editor; and two fixed
 * lists of word-card filter and order choices. onCreate also records in Global.IS_SMALL_SCREEN
 * whether the screen layout is small, and finally calls CommonUtil.updateLocaleSetting. The static
 * getters return the instance that onCreate assigns, so they can only be used after the
 * Application has been created.
 */
package com.naver.android.globaldict;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.naver.android.globaldict.model.WordsUpFilterOrderInfo;
import com.naver.android.globaldict.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

public class GlobalDictApplication extends Application {
    /**
     * Null until onCreate runs, so getCurrentApplicationContext throws a NullPointerException if
     * it is called before then.
     */
    private static GlobalDictApplication mInstance;

    private SharedPreferences mSettingStorePreference;
    private SharedPreferences.Editor mSettingStorePreferenceEditor;
    private final List<WordsUpFilterOrderInfo> mWordsUpFilterList = new ArrayList<WordsUpFilterOrderInfo>();
    private final List<WordsUpFilterOrderInfo> mWordsUpOrderList = new ArrayList<WordsUpFilterOrderInfo>();

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Only SCREENLAYOUT_SIZE_SMALL counts as small after masking the size bits; normal, large,
        // xlarge and undefined layouts all give false.
        Global.IS_SMALL_SCREEN = (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL;

        // The order of the adds fixes each choice's index: index 0 has neither a column nor a
        // condition, and indexes 1 to 3 pair the level column with "1", "2" and "3".
        mWordsUpFilterList.add(new WordsUpFilterOrderInfo(null, null));
        mWordsUpFilterList.add(new WordsUpFilterOrderInfo("level", "1"));
        mWordsUpFilterList.add(new WordsUpFilterOrderInfo("level", "2"));
        mWordsUpFilterList.add(new WordsUpFilterOrderInfo("level", "3"));
        // The order conditions keep their leading space, as in " DESC", because each condition is
        // glued to its column name; random() has an empty condition.
        mWordsUpOrderList.add(new WordsUpFilterOrderInfo("added_time", " DESC"));
        mWordsUpOrderList.add(new WordsUpFilterOrderInfo("latest_search_time", " DESC"));
        mWordsUpOrderList.add(new WordsUpFilterOrderInfo("random()", ""));

        CommonUtil.updateLocaleSetting();
    }

    public static Context getCurrentApplicationContext() {
        return mInstance.getApplicationContext();
    }

    public static GlobalDictApplication getGlobalDictApplication() {
        return mInstance;
    }

    /**
     * Opened in private mode on the first call; every later call returns the same object.
     */
    public SharedPreferences getSettingStorePreference() {
        if (mSettingStorePreference == null) {
            mSettingStorePreference = getSharedPreferences("SETTING_STORE", Context.MODE_PRIVATE);
        }
        return mSettingStorePreference;
    }

    /**
     * The same Editor every call, so that a put and a later commit made through separate calls
     * reach the same edit.
     */
    public SharedPreferences.Editor getSettingStorePreferenceEditor() {
        if (mSettingStorePreferenceEditor == null) {
            mSettingStorePreferenceEditor = getSettingStorePreference().edit();
        }
        return mSettingStorePreferenceEditor;
    }

    /**
     * Returns the field itself, not a copy, so any change a caller makes is seen by every other
     * user.
     */
    public List<WordsUpFilterOrderInfo> getWordsUpFilterList() {
        return mWordsUpFilterList;
    }

    public List<WordsUpFilterOrderInfo> getWordsUpOrderList() {
        return mWordsUpOrderList;
    }
}
