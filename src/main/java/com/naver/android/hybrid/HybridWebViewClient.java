/*
 * Routes WebView navigation and load errors for a hybrid screen through a HybridInterface that
 * supplies the hosting Activity. In shouldOverrideUrlLoading, app-launch links (intent:, line:,
 * market: and Play web URLs) are handed to other apps first, and Facebook or Twitter links then go
 * to a popup page. Any other URL falls back to the default WebViewClient handling. On a
 * file-not-found or unknown error it may log statistics for sdcard pages and opens an error popup
 * activity, guarded by a static flag shared by every instance.
 */
package com.naver.android.hybrid;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.naver.android.globaldict.GlobalDictApplication;
import com.naver.android.globaldict.MainActivity;
import com.naver.android.globaldict.PageErrorPopupActivity;
import com.naver.android.globaldict.util.CommonUtil;
import com.naver.android.globaldict.util.LogUtil;
import com.naver.android.globaldict.util.StatsUtil;
import com.naver.android.hybrid.pluginapi.HybridInterface;

import java.io.File;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;

public class HybridWebViewClient extends WebViewClient {

    /**
     * Static, so one error popup is shared by all clients; only an error seen while this is false
     * opens a popup.
     */
    public static boolean POPUP_ERROR_PAGE_SHOWING = false;

    /**
     * Supplies the Activity used to start every outgoing intent and the error popup.
     */
    private HybridInterface mHybridInterface;
    private static final String MARKET_HTTP_DEATILS_STARTS_WITH = "http://market.android.com/details?";
    private static final String MARKET_HTTP_SEARCH_STARTS_WITH = "http://market.android.com/search?";
    private static final String FACEBOOK_TAG = "facebook.com";
    private static final String TWITTER_TAG = "twitter.com";

    public HybridWebViewClient(HybridInterface hybridInterface) {
        this.mHybridInterface = hybridInterface;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        LogUtil.d(url);

        boolean processed = false;
        if (processUrlWithBaseScheme(url)) {
            processed = true;
        } else {
            // Social links open in the popup page instead of this WebView, but only when the
            // interface is a MainActivity.
            if ((url.contains(FACEBOOK_TAG) || url.contains(TWITTER_TAG)) && mHybridInterface instanceof MainActivity) {
                ((MainActivity)mHybridInterface.getActivity()).openPopupPageWithUrl(url);
                processed = true;
            } else {
                // The default WebViewClient returns false, so the WebView loads the URL itself.
                processed = super.shouldOverrideUrlLoading(view, url);
            }
        }

        return processed;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        // 에러 상황을 통계에 보내기 위함 처리
        if ((errorCode == ERROR_FILE_NOT_FOUND) || (errorCode == ERROR_UNKNOWN)) {

            // indexOf equal to 0 means the URL starts with this prefix; only these errors are sent
            // to statistics.
            if (failingUrl.indexOf("file:///mnt/sdcard") == 0) {
                String SDcardPath = CommonUtil.getSDCardDir();
                String abslouteFilePath = failingUrl.replaceFirst("file:///mnt/sdcard", SDcardPath);
                int hashLocation = abslouteFilePath.indexOf("#");
                if (hashLocation > 0)
                    abslouteFilePath = abslouteFilePath.substring(0, hashLocation);

                String SDcardMounted = "true";
                File resFile = new File(abslouteFilePath);
                // Whether the page file exists is reported as the mounted value.
                if (!resFile.exists()) {
                    SDcardMounted = "false";
                }

                String messageStatistics = Integer.toString(errorCode);

                StatsUtil.sendPageNotFoundErrorLog(SDcardMounted, messageStatistics);
            }

            if (POPUP_ERROR_PAGE_SHOWING == false) {
                POPUP_ERROR_PAGE_SHOWING = true;

                Activity activity = mHybridInterface.getActivity();

                Intent intent = new Intent(activity, PageErrorPopupActivity.class);
                // The popup's result returns to this activity's onActivityResult with this request
                // code.
                activity.startActivityForResult(intent, 2182);
            }
        }
    }
    
    private boolean processUrlWithBaseScheme(String url) {
        boolean processed = false;
        Intent intent = null;
        // Only the Play web check is case-insensitive; the scheme checks below match the original
        // URL's case.
        String urlLower = url.toLowerCase(Locale.US);
        String pkg;

        if (url.startsWith("intent:")) {
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // Adding BROWSABLE and clearing component and selector means only browsable
                // activities resolve the intent, not a component named in the link.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);

                // Intent 에서 package 이름을 추출할 수 없는 경우는 그냥 문서 종료
                pkg = intent.getPackage();
                // With no package there is nothing to look up or send to the market, so this
                // returns false and the URL falls back to the social-link check or default
                // loading.
                if (pkg == null)
                    return processed;

                if (pkg.length() == 0)
                    return processed;

                // 인텐트를 처리할 수 있는 액티비티가 있는지 여부를 파악
                IntentQueryResult queryResult = queryIntentActivity(intent);

                switch (queryResult) {
                    case NO_MATCHING_ACTIVITY: 
                        // No installed activity handles the intent, so the package's store page
                        // opens instead.
                        goMarket(pkg);
                        break;
                    case OTHER_ACTIVITY:
                        Activity activity = mHybridInterface.getActivity();
                        activity.startActivity(intent);
                        break;
                    default:
                        break;
                }
                
                // Reached whichever way the lookup went, so the WebView never loads an intent: URL
                // itself.
                processed = true;
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith("line:") || url.startsWith("market:")) {
            try {
                intent = new Intent(Intent.ACTION_VIEW);

                intent.setData(Uri.parse(url));
                Activity activity = mHybridInterface.getActivity();
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

            // Set even when no app handled the link, so the WebView does not try to load these
            // schemes.
            processed = true;
        } else if (isMarketWeb(urlLower)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            Activity activity = mHybridInterface.getActivity();
            activity.startActivity(intent);
            processed = true;
        }

        return processed;
    }

    private void goMarket(String pkg) {
        try {
            String sValue = "market://details?id=" + pkg;
            Intent intentMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(sValue));
            Activity activity = mHybridInterface.getActivity();
            activity.startActivity(intentMarket);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isMarketWeb(String url) {
        return (url.startsWith(MARKET_HTTP_DEATILS_STARTS_WITH) ||
                url.startsWith(MARKET_HTTP_SEARCH_STARTS_WITH));
    }
    
    /**
     * intent로 실행될 수 있는 activity가 어떤 것이 있는지 살펴본다.
     */
    private IntentQueryResult queryIntentActivity(Intent intent) {
        Context ctx = GlobalDictApplication.getCurrentApplicationContext();
        PackageManager pm = ctx.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities with the default category, which is what
        // startActivity can launch.
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // A null or empty list both count as no handler.
        if (list == null || list.isEmpty())
            return IntentQueryResult.NO_MATCHING_ACTIVITY;
        return IntentQueryResult.OTHER_ACTIVITY;
        
    }
    
    private enum IntentQueryResult { NO_MATCHING_ACTIVITY, OTHER_ACTIVITY }
}
