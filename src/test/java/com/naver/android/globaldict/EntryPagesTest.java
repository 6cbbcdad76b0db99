/*
 * Robolectric tests of MainActivity's card drawer. Clicking the first result row opens an entry
 * page in a BothSideHorizontalDrawer history, and the tests check how back presses, a history size
 * cap and left-edge drags move through that history. The helpers open, drawer and settle work on
 * the activity and results list that start from MainActivityTestCase sets up, so each test calls
 * start before using them. Two more tests call the WebViewClient of a new HybridWebView directly.
 * One checks which links start activities or show a popup dialog, and the other checks how load
 * errors on a local page start the error popup activity.
 */
package com.naver.android.globaldict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.naver.android.globaldict.slippingview.BothSideHorizontalDrawer;
import com.naver.android.globaldict.util.HybridWebviewFactory;
import com.naver.android.hybrid.HybridWebView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The entry pages of the results, in the card history of MainActivity. */
public class EntryPagesTest extends MainActivityTestCase {

    /**
     * Looks the drawer up from the current activity on each call, so it always belongs to the
     * activity that the last start built.
     */
    private BothSideHorizontalDrawer drawer() {
        return (BothSideHorizontalDrawer) activity.findViewById(R.id.card_drawer);
    }

    /**
     * Types the word, clicks the first result row, then idles the main looper so the work the
     * click posted runs and the new page is in the drawer. It returns the history view at the
     * drawer's current index, which is the page just opened.
     */
    private View open(String word) {
        type(word);
        results.performItemClick(results.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return drawer().getHistoryViews().get(drawer().getCurrentIndex());
    }

    /**
     * Runs main-looper tasks due within the next second of simulated time, so delayed work started
     * by back presses and drags has finished before the index is checked.
     */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void resultClicksMakeAHistoryThatBackStepsThrough() throws Exception {
        start("enid");
        View air = open("air");
        // Opening an entry hides the result list.
        assertEquals(View.GONE, results.getVisibility());
        String url = shadowOf((WebView) air).getLastLoadedUrl();
        // Only the prefix up to ts= is compared, because the test does not fix what follows it;
        // id0013 is the entry the test data gives for air.
        assertTrue(url, url.startsWith(HybridWebviewFactory.PREPARED_DICT_WEBVIEW_URL + "#entry=id0013&ts="));
        open("apple");
        assertEquals(2, drawer().getHistoryViews().size());
        // Two pages sit at indexes 0 and 1, and the latest page reached from the result list is
        // the one at index 1.
        assertEquals(1, drawer().getLatestIndexFromAutoComplete());

        // The first back goes to the previous page. The second back, with only the root page left,
        // shows the results again and keeps the activity alive. The third back finishes the
        // activity.
        activity.onBackPressed();
        settle();
        assertEquals(0, drawer().getCurrentIndex());
        assertSame(air, drawer().getCurrentShownWebview());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, results.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFullHistoryDropsTheSecondEntryAndKeepsTheRoot() throws Exception {
        start("enid");
        // With a cap of 3, the fourth open has to evict one entry.
        drawer().setHistoryMaxCount(3);
        View root = open("air");
        View second = open("apple");
        View third = open("book");
        View fourth = open("water");
        // Trace: after three opens the history [air, apple, book] is full, so opening water drops
        // apple, the entry right after the root. That gives [air, book, water], with water current
        // at index 2.
        assertEquals(3, drawer().getHistoryViews().size());
        assertSame(root, drawer().getHistoryViews().get(0));
        assertFalse(drawer().getHistoryViews().contains(second));
        assertSame(third, drawer().getHistoryViews().get(1));
        assertSame(fourth, drawer().getCurrentShownWebview());
        assertEquals(2, drawer().getCurrentIndex());
    }

    @Test
    public void anEdgeDragFromTheLeftGoesBackOneEntry() throws Exception {
        start("enid");
        View air = open("air");
        open("apple");
        long t = SystemClock.uptimeMillis();
        // The drag runs along the vertical middle of the drawer.
        float y = drawer().getHeight() / 2f;
        // The drag starts 4 pixels from the left edge and moves right in steps 20 ms apart,
        // reaching 200 at t+80.
        float[] xs = {4, 30, 80, 140, 200};
        drawer().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            drawer().dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        // The up comes at t+120, 40 ms after the last move, ending a quick rightward drag that
        // began at the edge.
        drawer().dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
        settle();
        assertEquals(0, drawer().getCurrentIndex());
        assertSame(air, drawer().getCurrentShownWebview());

        // a drag that starts away from the edge moves nothing
        t = SystemClock.uptimeMillis();
        // This drag starts at x 150 and runs leftward to 10; the index must stay at 0 afterwards.
        drawer().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, y, 0));
        drawer().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, y, 0));
        drawer().dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, y, 0));
        settle();
        assertEquals(0, drawer().getCurrentIndex());
    }

    @Test
    public void linksStartWhatTheySay() throws Exception {
        start("enid");
        // The client is read straight from a new page and called without loading anything; the
        // activities it starts are recorded on this activity.
        HybridWebView page = new HybridWebView(activity);
        WebViewClient client = shadowOf(page).getWebViewClient();

        // A return of true means the client handled the link itself. A custom-scheme link is
        // started as an activity carrying the same URI as its data.
        assertTrue(client.shouldOverrideUrlLoading(page, "line://msg/text/hello"));
        assertEquals("line://msg/text/hello", shadowOf(activity).getNextStartedActivity().getDataString());
        // Market links are started with ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(page, "market://details?id=jp.naver.line.android"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // an app that is not installed: its market page
        assertTrue(client.shouldOverrideUrlLoading(page, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"));
        // The value after package= in the intent URI becomes the id of the market details link.
        assertEquals("market://details?id=com.example.scanner", shadowOf(activity).getNextStartedActivity().getDataString());
        // An intent URI without a package= part and a plain http URL both return false, leaving
        // the load to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(page, "intent://scan/#Intent;scheme=zxing;end"));
        assertFalse(client.shouldOverrideUrlLoading(page, "http://dictionary.example/page"));
        // Neither false case started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An https share link is handled by showing a Dialog whose content view holds a new
        // HybridWebView that loads the same URL.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://www.facebook.com/sharer?u=x"));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        HybridWebView popupPage = (HybridWebView) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.facebook.com/sharer?u=x", shadowOf(popupPage).getLastLoadedUrl());
    }

    @Test
    public void aFailingLocalPageShowsTheErrorPopupOnceUntilItCloses() throws Exception {
        start("enid");
        HybridWebView page = new HybridWebView(activity);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A file URL under the sdcard web resources, with an entry fragment.
        String missing = "file:///mnt/sdcard/globaldict/webRes/html/missing.html#entry=1";

        // The first error starts PageErrorPopupActivity. A second error with another code, while
        // that popup is still open, starts nothing.
        client.onReceivedError(page, -1, "not found", missing);
        Intent popup = shadowOf(activity).getNextStartedActivity();
        assertEquals(PageErrorPopupActivity.class.getName(), popup.getComponent().getClassName());
        client.onReceivedError(page, -14, "not found", missing);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The popup is built from the intent the page started. Once its close button finishes it,
        // the next error starts a new popup.
        PageErrorPopupActivity errorPopup = Robolectric.buildActivity(PageErrorPopupActivity.class, popup).setup().get();
        errorPopup.findViewById(R.id.page_error_close_btn).performClick();
        assertTrue(errorPopup.isFinishing());
        client.onReceivedError(page, -1, "not found", missing);
        assertEquals(PageErrorPopupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
