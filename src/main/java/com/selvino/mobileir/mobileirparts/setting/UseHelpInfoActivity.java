/*
 * Full-screen activity whose only content is a WebView. It loads the address from the starting
 * intent once, in onCreate, and its back control ends the screen.
 */
package com.selvino.mobileir.mobileirparts.setting;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.selvino.mobileir.mobileirparts.Constants;
import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.base.BaseActivity;

/**
 * Help page viewer. Shows the page HelpInfoActivity01 names in the "usehelp_url" extra.
 */
public class UseHelpInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the two findViewById calls, or both lookups return null.
        setContentView(R.layout.activity_use_help_info);
        hideStatusBar();
        WebView webView = (WebView) findViewById(R.id.wv_help);
        webView.loadUrl(getIntent().getStringExtra(Constants.USEHELP_URL));
        findViewById(R.id.help_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish returns to whichever screen started this one.
                finish();
            }
        });
    }
}
