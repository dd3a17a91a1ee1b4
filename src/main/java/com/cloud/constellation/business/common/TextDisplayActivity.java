/*
 * Screen that shows one page in a WebView. openAssetsFile packs a title resource and a URL into an
 * intent and starts this activity through AppRouter, and onCreate reads both extras back.
 */
package com.cloud.constellation.business.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.webkit.WebView;

import com.cloud.constellation.R;
import com.cloud.constellation.app.AppBaseActivity;
import com.welnozo.openim.android.foundation.app.AppRouter;

/**
 * 页面功能描述: 文本展示, shows one page (e.g. an assets text) under the given title
 */
public class TextDisplayActivity extends AppBaseActivity {

    private static final String EXTRA_TITLE = "titleRes";
    private static final String EXTRA_URL = "url";

    /**
     * Opens the page at url, e.g. "file:///android_asset/user_privacy.txt", titled from titleRes.
     */
    public static void openAssetsFile(@StringRes int titleRes, String url) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_TITLE, titleRes);
        intent.putExtra(EXTRA_URL, url);
        // AppRouter turns this route into
        // com.cloud.constellation.business.common.TextDisplayActivity, this class; the intent
        // carries only the extras, and AppRouter sets its component.
        AppRouter.getInstance().openWithIntent(".business.common.TextDisplay", intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_display);
        // Without the title extra the app name is used; setTitle reaches
        // BaseActivity.onTitleChanged, which puts the text in the title bar.
        setTitle(getIntent().getIntExtra(EXTRA_TITLE, R.string.app_name));

        WebView webView = findViewById(R.id.text_display_web_view);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
