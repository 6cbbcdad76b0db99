/*
 * Runs the search screen. Typing in mSearchEt runs a paged search through JNIDataManager into one
 * AutoCompleteBaseAdapter shown in a SwipeListView, and the same adapter and list switch to
 * word-card rows when the word-cards button is pressed. A second ListView shows the downloaded
 * dictionaries: picking one changes the current dictionary type and reruns the search, and its
 * delete button removes the folder and the stored list entry. Tapping a result loads an entry page
 * in a HybridWebView pushed into the drawer, and the player button streams a pronunciation through
 * a single MediaPlayer. mAdapterType and mHasNextPage carry state between searching, paging and
 * word-card mode.
 */
package com.naver.android.globaldict;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.naver.android.globaldict.adapter.AutoCompleteAdapter;
import com.naver.android.globaldict.adapter.AutoCompleteBaseAdapter;
import com.naver.android.globaldict.adapter.DictsManagerAdapter;
import com.naver.android.globaldict.dbmanager.JNIDataManager;
import com.naver.android.globaldict.dbmanager.LineDictWordCardDBManager;
import com.naver.android.globaldict.model.DictInfo;
import com.naver.android.globaldict.slippingview.BothSideHorizontalDrawer;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.Downloader;
import com.naver.android.globaldict.util.HybridWebviewFactory;
import com.naver.android.globaldict.util.LogUtil;
import com.naver.android.globaldict.util.WordsUpUtil;
import com.naver.android.globaldict.view.SwipeListView;
import com.naver.android.hybrid.HybridWebView;
import com.naver.android.hybrid.pluginapi.HybridInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search box, result list, word cards, the downloaded dictionaries and the entry pages.
 */
public class MainActivity extends Activity implements HybridInterface {
    /**
     * Passed as the translation type to each searchSimpleMeanList call in this class.
     */
    private static final String TRANS_TYPE = "singleTrans";
    /**
     * Rows asked for per page; a page that comes back full is taken to mean more rows may follow.
     */
    private static final int PAGE_SIZE = 20;

    private EditText mSearchEt;
    private SwipeListView mResultList;
    private ListView mDictList;
    private BothSideHorizontalDrawer mDrawer;
    private AutoCompleteBaseAdapter mAdapter;
    private DictsManagerAdapter mDictsAdapter;
    private HybridWebviewFactory mWebviewFactory;
    private MediaPlayer mMediaPlayer;
    /**
     * The row type the adapter was last set to, so search can tell when the dictionary type or
     * word-card mode has changed it.
     */
    private int mAdapterType = AutoCompleteAdapter.DEFAULT_TYPE;
    /**
     * True only after a page came back full; the scroll listener checks it before loading more.
     */
    private boolean mHasNextPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mSearchEt = (EditText) findViewById(R.id.search_et);
        mResultList = (SwipeListView) findViewById(R.id.result_list);
        mDictList = (ListView) findViewById(R.id.dict_list);
        mDrawer = (BothSideHorizontalDrawer) findViewById(R.id.card_drawer);

        // Starts empty; search results and word cards reuse this adapter and change only its type
        // and data.
        mAdapter = new AutoCompleteBaseAdapter(this, new JSONArray());
        mAdapter.setSwipListView(mResultList);
        mAdapter.setBtnClick(new AutoCompleteAdapter.BaseBtnClickCallBack() {
            @Override
            public void onPlayerBtnClick(int position) {
                playPronunciation((JSONObject) mAdapter.getItem(position));
            }

            @Override
            public void onWordCardToggleBtnCheckedChange(int position, boolean isChecked) {
                markWordCard((JSONObject) mAdapter.getItem(position), isChecked);
            }

            @Override
            public void onWordCardDelBtnClick(int position) {
                deleteWordCard(position);
            }
        });
        // The first row type follows the current dictionary: "enth" gets ENTH_AUTOCOMPLETE_TYPE
        // and any other gets DEFAULT_TYPE.
        setAdapterType(searchAdapterType());
        mResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openEntry((JSONObject) mAdapter.getItem(position));
            }
        });
        mResultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads more once the last row is on screen: with 20 rows, 12 as the first visible
                // row and 8 visible, 12 + 8 >= 20 is true. The totalItemCount check keeps an empty
                // list from loading.
                if (mHasNextPage && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNextPage();
                }
            }
        });
        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit runs a full search right away on the trimmed text, so every keystroke
                // queries the engine.
                search(s.toString().trim());
            }
        });
        findViewById(R.id.word_cards_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWordCards();
            }
        });
        findViewById(R.id.dictionaries_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDictionaries();
            }
        });
        mDictList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switches the dictionary by the row's simple name, then reruns the current query
                // so the results and row type follow it; search also hides this list again.
                CommonUtil.setCurrentDictType(mDictsAdapter.getDataList().get(position).getDictSimpleName());
                search(mSearchEt.getText().toString().trim());
            }
        });

        mWebviewFactory = new HybridWebviewFactory(this);
        // Must be initialized here, because openEntry later asks it for a prepared webview.
        mWebviewFactory.init();

        // A missing or empty setting becomes "{}", so reminders are issued from an empty object;
        // text that is not valid JSON is only logged.
        String settingValues = GlobalDictApplication.getGlobalDictApplication().getSettingStorePreference().getString("setting_values", "");
        try {
            WordsUpUtil.issueWordsUpRemindersBySettings(new JSONObject(settingValues.length() > 0 ? settingValues : "{}"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    private int searchAdapterType() {
        return "enth".equals(CommonUtil.getCurrentDictTypeByFastMode())
                ? AutoCompleteAdapter.ENTH_AUTOCOMPLETE_TYPE : AutoCompleteAdapter.DEFAULT_TYPE;
    }

    /**
     * A new type gets the adapter set again, so that rows bound in the old type are not reused.
     */
    private void setAdapterType(int adapterType) {
        mAdapterType = adapterType;
        mAdapter.setAdapterType(adapterType);
        mResultList.setAdapter(mAdapter);
    }

    private void showResultList() {
        mDictList.setVisibility(View.GONE);
        mResultList.setVisibility(View.VISIBLE);
    }

    private void search(String word) {
        showResultList();
        // Checked on every search, because picking another dictionary or leaving word-card mode
        // can leave the adapter in the wrong type.
        if (mAdapterType != searchAdapterType()) {
            setAdapterType(searchAdapterType());
        }
        mAdapter.setKeyWord(word);
        // Reset before the query, so an empty word leaves paging off.
        mHasNextPage = false;
        if (word.length() == 0) {
            mAdapter.clear();
        } else {
            // Passes 0 and PAGE_SIZE - 1 (19) as the range bounds; loadNextPage carries on with
            // page and page + 19 in the same form.
            JSONArray rows = JNIDataManager.searchSimpleMeanList(word, CommonUtil.getCurrentDictTypeByFastMode(), TRANS_TYPE, 0, PAGE_SIZE - 1);
            // Exactly 20 rows counts as maybe more; if the next page then comes back short or
            // empty, paging turns off.
            mHasNextPage = rows.length() >= PAGE_SIZE;
            mAdapter.setData(rows);
        }
        mAdapter.notifyDataSetChanged();
        // New results always start scrolled to the top.
        mResultList.setSelection(0);
    }

    private void loadNextPage() {
        // The current row count is the start: after two full pages the count is 40, so it asks for
        // 40 to 59. The query is read again from the edit text, so it has to match the search that
        // filled the adapter.
        int page = mAdapter.getCount();
        JSONArray rows = JNIDataManager.searchSimpleMeanList(mSearchEt.getText().toString().trim(),
                CommonUtil.getCurrentDictTypeByFastMode(), TRANS_TYPE, page, page + PAGE_SIZE - 1);
        mHasNextPage = rows.length() >= PAGE_SIZE;
        for (int i = 0; i < rows.length(); i++) {
            mAdapter.add(rows.optJSONObject(i));
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Checking inserts the single row through the batch insert as a one-element array, and
     * unchecking deletes by its assembled id. Afterwards the row's "mark" is set in memory, so the
     * toggle shows the new state when the row is bound again.
     */
    private void markWordCard(JSONObject item, boolean isChecked) {
        if (isChecked) {
            JSONArray entries = new JSONArray();
            entries.put(item);
            LineDictWordCardDBManager.getInstence().batchInsertWordCard(entries);
        } else {
            LineDictWordCardDBManager.getInstence().delWordCardByEntryAssembledId(CommonUtil.generateAssembledId(item));
        }
        try {
            item.put("mark", isChecked ? "1" : "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks in "f" for an mp3 URL. An entry needs a nonempty "c" and "e", and its "c" must either
     * map through PRON_TYPE_MAP to the default pronunciation or be "0". Later matches overwrite
     * earlier ones, so if both a "1" entry (US, the default) and a later "0" entry match, the "0"
     * URL is played.
     */
    private void playPronunciation(JSONObject item) {
        String mp3Url = "";
        JSONArray pronList = item.optJSONArray("f");
        for (int i = 0; pronList != null && i < pronList.length(); i++) {
            JSONObject pronItem = pronList.optJSONObject(i);
            String pronType = pronItem == null ? "" : pronItem.optString("c", "");
            if (pronType.length() > 0 && pronItem.optString("e", "").length() > 0
                    && (CommonUtil.getDefaultPronByFastMode().equals(Global.PRON_TYPE_MAP.get(pronType)) || pronType.equals("0"))) {
                mp3Url = pronItem.optString("e");
            }
        }
        // Any earlier playback is released first, so at most one player exists.
        releaseMediaPlayer();
        // With nothing to play, rebinding the rows resets the player icons, the same as when
        // playback finishes.
        if (mp3Url.length() == 0) {
            mAdapter.notifyDataSetChanged();
            return;
        }
        mMediaPlayer = new MediaPlayer();
        // prepareAsync returns at once, so playback only starts here once the player is prepared.
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // rebinding the rows sets every player icon back to bt_play_default
                mAdapter.notifyDataSetChanged();
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mAdapter.notifyDataSetChanged();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            mMediaPlayer.setDataSource(mp3Url);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtil.d("can't play " + mp3Url + ": " + e);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Paging and the keyword are cleared and all cards are loaded before setAdapterType sets the
     * adapter again, so the list redraws with word-card rows and this data.
     */
    private void showWordCards() {
        showResultList();
        mHasNextPage = false;
        mAdapter.setKeyWord("");
        mAdapter.setData(LineDictWordCardDBManager.getInstence().searchAllWordCardEntry());
        setAdapterType(AutoCompleteAdapter.WORD_CARD_TYPE);
    }

    private void deleteWordCard(int position) {
        JSONObject item = (JSONObject) mAdapter.getItem(position);
        // Deleting only works in word-card mode and on a row that exists; in the other modes the
        // button does nothing.
        if (mAdapterType != AutoCompleteAdapter.WORD_CARD_TYPE || item == null) {
            return;
        }
        LineDictWordCardDBManager.getInstence().delWordCardByEntryAssembledId(CommonUtil.generateAssembledId(item));
        mAdapter.removeItem(position);
        // Resets the open state kept for this position, which after the removal belongs to the row
        // that followed.
        mResultList.setItemsOpenStatus(position, false);
        mAdapter.notifyDataSetChanged();
    }

    private File getDictFolder(String dictType) {
        // The path is built from the SD card directory, "/globaldict/", the db resource tag and
        // the dictionary type, as in ".../globaldict/<tag>/enth".
        return new File(CommonUtil.getSDCardDir() + Global.RES_ROOT_PATH + Downloader.RESOURCE_TYPE_TAG_DB_RES + File.separator + dictType);
    }

    private void showDictionaries() {
        ArrayList<DictInfo> dicts = new ArrayList<DictInfo>();
        JSONArray dictList = CommonUtil.getDownloadedDictList();
        for (int i = 0; i < dictList.length(); i++) {
            String dictType = dictList.optString(i);
            DictInfo dictInfo = new DictInfo();
            dictInfo.setDictSimpleName(dictType);
            // The first two letters name the left language and the rest the right one: "enth"
            // gives Locale("en") and Locale("th"), shown in the device language. Math.min keeps
            // short names from throwing: "e" gives "e" and "".
            dictInfo.setDictLeftName(new Locale(dictType.substring(0, Math.min(2, dictType.length()))).getDisplayLanguage());
            dictInfo.setDictRightName(new Locale(dictType.substring(Math.min(2, dictType.length()))).getDisplayLanguage());
            try {
                // The folder size is divided by 1024 and truncated to an int, so 2097152 becomes
                // 2048; any exception shows 0.
                dictInfo.setDictSize((int) (CommonUtil.getFolderSize(getDictFolder(dictType)) / 1024));
            } catch (Exception e) {
                dictInfo.setDictSize(0);
            }
            dicts.add(dictInfo);
        }
        // One listener serves every row; the cast needs each delete button's tag to be the row
        // position as an Integer.
        final View.OnClickListener delClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDictionary((Integer) v.getTag());
            }
        };
        mDictsAdapter = new DictsManagerAdapter(this, dicts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // Set again on each getView, so recycled rows get the listener too.
                row.findViewById(R.id.download_edit_item_del_btn_iv).setOnClickListener(delClickListener);
                return row;
            }
        };
        mDictList.setAdapter(mDictsAdapter);
        mResultList.setVisibility(View.GONE);
        mDictList.setVisibility(View.VISIBLE);
    }

    /**
     * The files go first. Then every matching entry is removed from the stored list, walking
     * backwards so a removal does not shift indexes not yet visited, and the list is written and
     * committed through the shared editor.
     */
    private void deleteDictionary(int position) {
        String dictType = mDictsAdapter.getDataList().get(position).getDictSimpleName();
        CommonUtil.deleteFolder(getDictFolder(dictType));
        JSONArray dictList = CommonUtil.getDownloadedDictList();
        for (int i = dictList.length() - 1; i >= 0; i--) {
            if (dictType.equals(dictList.optString(i))) {
                dictList = CommonUtil.removeJSONObj(dictList, i);
            }
        }
        GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor().putString("DOWNLOAD_DICT_LIST_TAG", dictList.toString());
        GlobalDictApplication.getGlobalDictApplication().getSettingStorePreferenceEditor().commit();
        mDictsAdapter.deleteItemAtPostion(position);
        // If the deleted dictionary was the current one, the first remaining dictionary becomes
        // current, or "" when none is left.
        if (dictType.equals(CommonUtil.getCurrentDictTypeByFastMode())) {
            CommonUtil.setCurrentDictType(dictList.optString(0, ""));
        }
    }

    private void openEntry(JSONObject item) {
        if (item == null) {
            return;
        }
        HybridWebView webView;
        try {
            // Uses the factory's prepared webview; any exception falls back to a new plain
            // HybridWebView.
            webView = mWebviewFactory.obtainPreparedHybridWebview();
        } catch (Exception e) {
            webView = new HybridWebView(this);
        }
        // The entry id from "a" goes into the prepared page's fragment as "#entry=", and
        // CommonUtil adds its time-stamp hash to the URL.
        webView.loadUrl(CommonUtil.rebuildUrlByAppendingTimeStampHash(
                HybridWebviewFactory.PREPARED_DICT_WEBVIEW_URL + "#entry=" + item.optString("a", "")));
        // The page is added first, then the drawer's latest index is updated, and the result list
        // is hidden so the page shows.
        mDrawer.addViewToContainerAndCacheList(webView, false);
        mDrawer.updateLatestIndexFromAutoComplete();
        mResultList.setVisibility(View.GONE);
    }

    /**
     * Shows the url in a dialog holding a HybridWebView.
     */
    public void openPopupPageWithUrl(String url) {
        HybridWebView webView = new HybridWebView(this);
        webView.loadUrl(url);
        Dialog dialog = new Dialog(this);
        dialog.setContentView(webView);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the drawer's history first, then from the dictionary list or a hidden
        // result list back to the results, and only then uses the default handling.
        if (mDrawer.isCanGoBack()) {
            mDrawer.goBack();
        } else if (mResultList.getVisibility() != View.VISIBLE) {
            showResultList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Released here so playback stops and the player's resources are freed when the activity
        // goes away.
        releaseMediaPlayer();
        super.onDestroy();
    }
}
