package com.naver.android.globaldict;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.naver.android.hybrid.HybridWebViewClient;

/**
 * Told when a local page could not be shown. While it is open, HybridWebViewClient starts no
 * second one.
 */
public class PageErrorPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_error_popup);
        findViewById(R.id.page_error_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        HybridWebViewClient.POPUP_ERROR_PAGE_SHOWING = false;
        super.finish();
    }
}
