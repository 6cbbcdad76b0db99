package com.naver.android.hybrid.pluginapi;

import android.app.Activity;

/**
 * What a host of hybrid web views gives them: the Activity they live in.
 */
public interface HybridInterface {
    Activity getActivity();
}
