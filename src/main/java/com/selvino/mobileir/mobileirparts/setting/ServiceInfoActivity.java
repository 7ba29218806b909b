/*
 * Shows a bundled "about" HTML page in a WebView, with a back button that finishes the activity.
 * The page file depends on LoginHelper.isZh: about.html when it returns true, about_es.html
 * otherwise.
 */
package com.selvino.mobileir.mobileirparts.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selvino.mobileir.mobileirparts.MainApp;
import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.base.BaseActivity;
import com.selvino.mobileir.mobileirparts.login.utils.LoginHelper;
import com.selvino.mobileir.mobileirparts.utils.judgeNotchUtils;

public class ServiceInfoActivity extends BaseActivity {

    private WebView webView;

    @Override
    @JavascriptInterface
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_info);
        if (judgeNotchUtils.hasNotchScreen(this)) {
            changeStatusBarTextImgColor(true);
        } else {
            hideStatusBar();
        }
        webView = (WebView) findViewById(R.id.wv_help);
        WebSettings settings = webView.getSettings();
        // Scripts in the bundled page run only because JavaScript is enabled here. Zoom and the
        // app cache are switched off.
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setAppCacheEnabled(false);
        settings.setAllowFileAccess(true);
        // SINGLE_COLUMN lays the page out to fit the screen width.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Exposes this activity to the page's scripts under the object name changeVersionJs.
        webView.addJavascriptInterface(this, "changeVersionJs");
        // Only two pages exist: any result other than true from isZh, whatever the device
        // language, loads about_es.html.
        if (LoginHelper.isZh(MainApp.getContext())) {
            webView.loadUrl("file:///android_asset/about.html");
        } else {
            webView.loadUrl("file:///android_asset/about_es.html");
        }
        // The back button sits outside the WebView and simply finishes the activity.
        findViewById(R.id.service_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
    }
}
