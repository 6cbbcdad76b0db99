/*
 * Keeps a pool of HybridWebView instances already loading the dictionary page, so callers can take
 * one without waiting for a fresh load. init schedules the first batch through the handler, which
 * builds the views five seconds later. obtainPreparedHybridWebview hands out the head of the pool
 * and schedules a new batch once the pool runs dry. addRecycleViewToList puts used views back
 * while the pool is below its target size. The pool and its target size are static, so every
 * instance and static caller shares them.
 */
package com.naver.android.globaldict.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.naver.android.globaldict.Global;
import com.naver.android.hybrid.HybridWebView;

import java.util.LinkedList;

public class HybridWebviewFactory {
    private static final int CREAT_PREPARED_DICT_WEBVIEW_DELAY = 1;
    /**
     * Shared by all factory instances; the handler refill is the only step that replaces its whole
     * contents.
     */
    private static LinkedList<HybridWebView> webviewContainer = new LinkedList<HybridWebView>();
    private static int mPreparedViewCount = 3;
    public static final String PREPARED_DICT_WEBVIEW_URL = Global.WEB_RES_ROOT_PATH_URI_HEADER + "html/dict.html";

    /**
     * A refill clears the pool before adding num new views, so views recycled during the delay are
     * dropped. mContext is read when the message arrives, so the context set in the constructor is
     * the one used.
     */
    private WeakHandler asynCreatingPreparedHybridWebviewsHandler = new WeakHandler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CREAT_PREPARED_DICT_WEBVIEW_DELAY:
                    int num = msg.arg1;
                    webviewContainer.clear();
                    LogUtil.d("creating webviews " + num);
                    for (int i = 0; i < num; i++) {
                        HybridWebView preparingWebview = new HybridWebView(mContext);
                        preparingWebview.loadUrl(PREPARED_DICT_WEBVIEW_URL);
                        webviewContainer.add(preparingWebview);
                    }
                    break;

            }
            return true;
        }

    });
    private Context mContext;

    private HybridWebviewFactory() {

    }

    public HybridWebviewFactory(Context context) {
        mContext = context;

    }

    public void init() {
        createPreparedHybridWebviews(mPreparedViewCount);
    }

    public HybridWebView obtainPreparedHybridWebview() throws Exception {
        LogUtil.d(webviewContainer.size());
        // Throws before init and during the five-second wait after any refill is scheduled. With a
        // count of 3, the third call empties the pool, and a fourth call within five seconds
        // fails.
        if (webviewContainer.size() < 1) {
            throw new Exception("createPrepatedHybridWebviews need to be called first!");
        }

        HybridWebView preparedHybriedWebview = webviewContainer.get(0);
        webviewContainer.remove(0);

        LogUtil.d(webviewContainer.size());
        // 取空后自动重新补充
        if (webviewContainer.size() < 1) {
            createPreparedHybridWebviews(mPreparedViewCount);
        }

        return preparedHybriedWebview;
    }

    private void createPreparedHybridWebviews(int num) {
        // 延迟创建dictview容器
        Message msg = Message.obtain();
        msg.what = CREAT_PREPARED_DICT_WEBVIEW_DELAY;
        msg.arg1 = num;
        asynCreatingPreparedHybridWebviewsHandler.sendMessageDelayed(msg, 5000);
    }

    public static void addRecycleViewToList(View recycleView) {
        if (webviewContainer.size() < mPreparedViewCount && recycleView instanceof HybridWebView) {
            webviewContainer.add((HybridWebView) recycleView);
            LogUtil.d(webviewContainer.size());
        }
    }

    public void setPreparedViewCount(int preparedViewCount) {
        mPreparedViewCount = preparedViewCount;
    }

    public static void clear() {
        webviewContainer.clear();
    }
}
