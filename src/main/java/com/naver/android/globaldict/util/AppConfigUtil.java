/*
 * Lazily builds one shared configuration object that holds service URLs, a phase label and a debug
 * flag. getInstance creates it on the first call and fills it through private setters, and the
 * public getters only read it back. Most setters ignore null or empty input, so the field
 * initializers stay as fallbacks. The resource config URL is built rather than copied: it joins a
 * base URL, the app version code and device properties into a query string, which needs the
 * application context to be available.
 */
package com.naver.android.globaldict.util;

import android.util.DisplayMetrics;

import com.naver.android.globaldict.Global;
import com.naver.android.globaldict.GlobalDictApplication;

public class AppConfigUtil {
	/**
	 * Shared instance, created on the first getInstance call and reused after that.
	 */
	private static AppConfigUtil appConfig = null;

	private String mResourceConfigUrl = "http://dictionary.example/android/100/config.dict";
	private String mPinghostUrl = "http://dictionary.example/ping";
	private String mHostUrl = "http://dictionary.example";
	private String mOnlineSearchUrlPrefix = "http://suggest.dictionary.example";
	private String mPhase = "real";
	private boolean mDebug = false;

	private AppConfigUtil() {

	}

	/**
	 * Only the first call runs the setters; every later call returns the same object unchanged.
	 */
	public static AppConfigUtil getInstance() {
		if (appConfig == null) {
			appConfig = new AppConfigUtil();

			appConfig.setPhase("real");
			// This replaces the initializer value of mResourceConfigUrl with a URL rebuilt from
			// this base and the current device.
			appConfig
					.setResourceConfigUrl("http://dictionary.example/android/");
			appConfig.setPinghostUrl("http://dictionary.example/ping");
			appConfig.setHostUrl("http://dictionary.example");
			appConfig.setOnlineSearchUrlPrefix("http://suggest.dictionary.example");
			appConfig.setDebug(false);

		}
		return appConfig;
	}

	// Builds the config URL from the base, the app version and device properties
	private void setResourceConfigUrl(String resourceConfigUrl) {
		// A null or empty base leaves the previous URL in place.
		if (resourceConfigUrl != null && resourceConfigUrl.length() > 0) {
			String versionCode = Integer.toString(CommonUtil
					.getAppVersionCode(GlobalDictApplication
							.getCurrentApplicationContext()));
			// Counts the processors the runtime currently reports, not a fixed hardware figure.
			int cpu_count = java.lang.Runtime.getRuntime()
					.availableProcessors();

			DisplayMetrics dm = GlobalDictApplication
					.getCurrentApplicationContext().getResources()
					.getDisplayMetrics();
			int screen_width = dm.widthPixels;
			int screen_height = dm.heightPixels;

			// Example: version code 100, 8 processors and a 1080x1920 screen give
			// ".../android/100/config.dict?app_code=" plus Global.APP_CODE, then
			// "&cpu_count=8&screen_width=1080&screen_height=1920".
			mResourceConfigUrl = resourceConfigUrl + versionCode
					+ "/config.dict?app_code=" + Global.APP_CODE
					+ "&cpu_count=" + cpu_count + "&screen_width="
					+ screen_width + "&screen_height=" + screen_height;
		}
	}

	private void setPinghostUrl(String pinghostUrl) {
		if (pinghostUrl != null && pinghostUrl.length() > 0) {
			mPinghostUrl = pinghostUrl;
		}
	}

	private void setPhase(String phase) {
		if (phase != null && phase.length() > 0) {
			mPhase = phase;
		}
	}

	private void setDebug(boolean debug) {
		mDebug = debug;
	}

	private void setHostUrl(String hostUrlStr) {
		if (hostUrlStr != null && hostUrlStr.length() > 0) {
			mHostUrl = hostUrlStr;
		}
	}

	private void setOnlineSearchUrlPrefix(String onlineSearchUrlPrefix) {
		// Unlike the other string setters, this one has no null or empty check, so a null argument
		// is stored as is.
		mOnlineSearchUrlPrefix = onlineSearchUrlPrefix;
	}

	public String getResourceConfigUrl() {
		return mResourceConfigUrl;
	}

	public String getPinghostUrl() {
		return mPinghostUrl;
	}

	public String getPhase() {
		return mPhase;
	}

	public boolean isDebug() {
		return mDebug;
	}

	public String getHostUrl() {
		return mHostUrl;
	}

	public String getOnlineSearchUrlPrefix() {
		return mOnlineSearchUrlPrefix;
	}
}
