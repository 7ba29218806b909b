package com.selvino.mobileir.mobileirparts.utils

import android.content.Context
import android.net.ConnectivityManager

class NetworkUtils {

    companion object {
        const val NETWORK_WIFI = 1
        const val NETWORK_MOBILE = 2
        const val NETWORK_NONE = 3

        /**
         * 1 Wi-Fi, 2 another connected network, 3 no network.
         */
        fun getNetWorkState(ctx: Context): Int {
            val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = cm.activeNetworkInfo
            if (info == null || !info.isConnected) return NETWORK_NONE
            return if (info.type == ConnectivityManager.TYPE_WIFI) NETWORK_WIFI else NETWORK_MOBILE
        }
    }
}
