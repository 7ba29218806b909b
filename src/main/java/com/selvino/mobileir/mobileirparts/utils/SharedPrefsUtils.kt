/*
 * Int and boolean get and put helpers for one private SharedPreferences file, looked up by name on
 * every call.
 */
package com.selvino.mobileir.mobileirparts.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * One SharedPreferences file, named at construction.
 */
class SharedPrefsUtils(private val name: String) {

    private fun sp(ctx: Context): SharedPreferences = ctx.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * apply updates memory at once and writes to disk in the background, so a following get
     * already sees the value.
     */
    fun putIntValue(ctx: Context, key: String, value: Int) = sp(ctx).edit().putInt(key, value).apply()

    fun getIntValue(ctx: Context, key: String, defValue: Int): Int = sp(ctx).getInt(key, defValue)

    fun putBooleanValue(ctx: Context, key: String, value: Boolean) = sp(ctx).edit().putBoolean(key, value).apply()

    fun getBooleanValue(ctx: Context, key: String, defValue: Boolean): Boolean = sp(ctx).getBoolean(key, defValue)

    /**
     * Removes every key in this file only.
     */
    fun clear(ctx: Context) = sp(ctx).edit().clear().apply()
}
