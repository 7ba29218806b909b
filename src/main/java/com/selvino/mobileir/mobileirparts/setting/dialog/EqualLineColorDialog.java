/*
 * Keeps the context it is constructed with and has no other state or behaviour.
 */
package com.selvino.mobileir.mobileirparts.setting.dialog;

import android.content.Context;

/** Isotherm colour dialog. SettingMainActivity builds it and never shows it. */
public class EqualLineColorDialog {

    private Context mContext;

    public EqualLineColorDialog(Context context) {
        this.mContext = context;
    }
}
