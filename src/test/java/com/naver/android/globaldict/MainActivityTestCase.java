/*
 * Base class for tests that drive MainActivity. Before each test it downloads the dictionaries
 * listed in the fetched config, and start then sets the dictionary type and builds the activity.
 * type, adapter and row all act on the results list of the activity that start last built, so
 * start must come first.
 */
package com.naver.android.globaldict;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.naver.android.globaldict.adapter.AutoCompleteAdapter;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.view.SwipeListView;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;

/** MainActivity as Robolectric starts it, over the dictionaries that the stand-in's download put in place. */
public abstract class MainActivityTestCase extends AppTestCase {
    protected MainActivity activity;
    protected SwipeListView results;

    @Before
    public void downloadDictionaries() throws Exception {
        download(fetchConfig());
    }

    protected void start(String dictType) {
        // Set before the activity is built, so the activity opens on this dictionary.
        CommonUtil.setCurrentDictType(dictType);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        results = (SwipeListView) activity.findViewById(R.id.result_list);
    }

    protected void type(String word) {
        ((EditText) activity.findViewById(R.id.search_et)).setText(word);
        // Idling after setText lets the search triggered by the text change fill the list before
        // the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected AutoCompleteAdapter adapter() {
        return (AutoCompleteAdapter) results.getAdapter();
    }

    protected JSONObject row(int position) {
        return (JSONObject) adapter().getItem(position);
    }

}
