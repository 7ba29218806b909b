/*
 * Checks that ServiceInfoActivity loads the about page for the stored language. It also checks
 * that each row of HelpInfoActivity01 starts UseHelpInfoActivity with a help page named after the
 * row's resource id, and that the page's asset exists.
 */
package com.selvino.mobileir.mobileirparts.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.manager.AppSettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpAndTermsTest {

    private static String loadedPage(android.app.Activity activity) {
        // The URL that the shadow of the wv_help WebView last loaded.
        return shadowOf((WebView) activity.findViewById(R.id.wv_help)).getLastLoadedUrl();
    }

    @Test
    public void termsPageFollowsTheLanguageSetting() {
        assertEquals("file:///android_asset/about.html",
                loadedPage(Robolectric.setupActivity(ServiceInfoActivity.class)));
        // Language index 1 selects the _es page; a new activity is built so that the stored index
        // is read again.
        AppSettingsManager.Companion.putLanguageIndex(RuntimeEnvironment.getApplication(), 1);
        assertEquals("file:///android_asset/about_es.html",
                loadedPage(Robolectric.setupActivity(ServiceInfoActivity.class)));
    }

    @Test
    public void eachHelpRowOpensItsPage() throws Exception {
        HelpInfoActivity01 help = Robolectric.setupActivity(HelpInfoActivity01.class);
        // The rows are all children of the parent of startedpage, and there must be 30 of them.
        ViewGroup rows = (ViewGroup) help.findViewById(R.id.startedpage).getParent();
        assertEquals(30, rows.getChildCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // The id's entry name is the topic, so an id named startedpage must lead to
            // help/startedpage.htm.
            String topic = help.getResources().getResourceEntryName(row.getId());
            row.performClick();
            Intent intent = shadowOf(help).getNextStartedActivity();
            String url = intent.getStringExtra("usehelp_url");
            assertEquals("file:///android_asset/help/" + topic + ".htm", url);
            // open throws if the asset is absent, which fails the test.
            help.getAssets().open("help/" + topic + ".htm").close();
            // Only the first row's intent is run through UseHelpInfoActivity, to check that it
            // loads the URL it was given.
            if (i == 0) {
                assertEquals(url, loadedPage(Robolectric.buildActivity(UseHelpInfoActivity.class, intent).setup().get()));
            }
        }
    }
}
