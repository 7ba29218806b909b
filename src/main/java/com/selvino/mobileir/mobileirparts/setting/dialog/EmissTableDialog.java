/*
 * Keeps the context it is constructed with and has no other state or behaviour.
 */
package com.selvino.mobileir.mobileirparts.setting.dialog;

import android.content.Context;

/** Emissivity table dialog. SettingMainActivity builds it and never shows it. */
public class EmissTableDialog {

    private Context mContext;

    public EmissTableDialog(Context context) {
        this.mContext = context;
    }
}
