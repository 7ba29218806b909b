/*
 * Reports the connection type as one of three codes, using two checks from NetWorkStateUtils.
 */
package com.selvino.mobileir.mobileirparts.utils

import android.content.Context
import com.selvino.mobileir.mobileirparts.yun.NetWorkStateUtils

class NetworkUtils {

    companion object {
        const val NETWORK_WIFI = 1
        const val NETWORK_MOBILE = 2
        const val NETWORK_NONE = 3

        /**
         * 1 Wi-Fi, 2 another connected network, 3 no network.
         */
        fun getNetWorkState(ctx: Context): Int = when {
            // Wi-Fi is tested first, so a device on both Wi-Fi and mobile data reports 1.
            NetWorkStateUtils.isWifiConnected(ctx) -> NETWORK_WIFI
            NetWorkStateUtils.isNetworkConnected(ctx) -> NETWORK_MOBILE
            else -> NETWORK_NONE
        }
    }
}
