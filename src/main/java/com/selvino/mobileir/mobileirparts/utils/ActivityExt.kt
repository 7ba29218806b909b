/*
 * Kotlin extensions on AppCompatActivity. One swaps a fragment into a container view; the other
 * installs a toolbar as the action bar and then configures it.
 */
package com.selvino.mobileir.mobileirparts.utils

import android.support.annotation.IdRes
import android.support.v4.app.Fragment
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar

fun AppCompatActivity.replaceFragmentInActivity(fragment: Fragment, @IdRes frameId: Int) {
    supportFragmentManager.beginTransaction().replace(frameId, fragment).commit()
}

fun AppCompatActivity.setupActionBar(@IdRes toolbarId: Int, action: ActionBar.() -> Unit) {
    setSupportActionBar(findViewById<Toolbar>(toolbarId))
    // The configuration block runs only when supportActionBar is non-null after the toolbar is
    // set.
    supportActionBar?.run { action() }
}
