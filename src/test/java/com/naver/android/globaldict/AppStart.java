package com.naver.android.globaldict;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app run as a person would, for ./start (not one of the tests): the launcher, the download
 * accepted, MainActivity, each word of the system property start.words typed into the search box
 * and the rows that the screen then shows printed.
 */
public class AppStart extends AppTestCase {

    @Test
    public void run() throws Exception {
        Intent main = startThroughLauncher();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        EditText searchBox = (EditText) activity.findViewById(R.id.search_et);
        ListView results = (ListView) activity.findViewById(R.id.result_list);
        for (String word : System.getProperty("start.words", "").trim().split("\\s+")) {
            if (word.length() == 0) {
                continue;
            }
            searchBox.setText(word);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("> " + word);
            for (int i = 0; i < results.getChildCount(); i++) {
                System.out.println("  " + rowText(results.getChildAt(i)));
            }
        }
    }

    private static String rowText(View row) {
        TextView plain = (TextView) row.findViewById(R.id.auto_data_tv);
        if (plain != null) {
            return plain.getText().toString();
        }
        return ((TextView) row.findViewById(R.id.entry_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.entry_mean)).getText().toString().replace('\n', ' ');
    }
}
