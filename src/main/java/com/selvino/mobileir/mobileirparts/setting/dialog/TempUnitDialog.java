/*
 * Shows a single-choice list of temperature units with the stored unit index checked, saves the
 * picked row index and closes.
 */
package com.selvino.mobileir.mobileirparts.setting.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.selvino.mobileir.mobileirparts.R;
import com.selvino.mobileir.mobileirparts.manager.AppSettingsManager;

/**
 * Temperature unit choice. The row index is the stored unit index the live screen reads
 * (0 Celsius, 1 Kelvin, 2 Fahrenheit); it applies the unit when it resumes.
 */
public class TempUnitDialog implements DialogInterface.OnClickListener {

    private Context mContext;

    public TempUnitDialog(Context context) {
        this.mContext = context;
    }

    public void showTempUnitDialog() {
        // The row order in R.array.temp_unit_items must match the stored index order, because the
        // row index is saved unchanged.
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.setting_temp_unit)
                .setSingleChoiceItems(R.array.temp_unit_items,
                        AppSettingsManager.Companion.getTempUnitIndex(mContext), this)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every click stores its row, even the one already checked, and nothing is posted, so
        // other screens see the change only when they next read the setting.
        AppSettingsManager.Companion.putTempUnitIndex(mContext, which);
        dialog.dismiss();
    }
}
