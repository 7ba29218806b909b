/*
 * Shows a single-choice list of languages with the stored index checked. Picking a different row
 * stores the new index, posts a change event on RxBus and recreates the host. The context must be
 * an Activity, because onClick casts it for the recreate.
 */
package com.selvino.mobileir.mobileirparts.setting.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.selvino.mobileir.mobileirparts.Constants;
import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.manager.AppSettingsManager;
import com.selvino.mobileir.mobileirparts.utils.RxBus;

/**
 * Language choice (0 Chinese, 1 English, the index BaseActivity.switchLanguage reads). A new
 * choice is stored, posted so the live screen recreates itself, and this screen is recreated in
 * the new language.
 */
public class LanguageDialog implements DialogInterface.OnClickListener {

    private Context mContext;

    public LanguageDialog(Context context) {
        this.mContext = context;
    }

    public void showLanguageDialog() {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.setting_language)
                .setSingleChoiceItems(R.array.language_items,
                        AppSettingsManager.Companion.getLanguageIndex(mContext), this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every click dismisses first, so picking the checked row again only closes the dialog.
        dialog.dismiss();
        // Comparing with the stored index skips the post and the recreate when nothing changed.
        if (which != AppSettingsManager.Companion.getLanguageIndex(mContext)) {
            // The index is stored before the post, so a subscriber that reads the setting sees the
            // new value.
            AppSettingsManager.Companion.putLanguageIndex(mContext, which);
            RxBus.get().post(Constants.RXBUS_CHANGE_LAUNAGE, Constants.RXBUS_CHANGE_LAUNAGE_VALUE);
            ((Activity) mContext).recreate();
        }
    }
}
