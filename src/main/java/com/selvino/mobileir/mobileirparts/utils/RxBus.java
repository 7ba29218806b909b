/*
 * Returns the rxbus library's shared Bus, so every caller posts and subscribes on one instance.
 */
package com.selvino.mobileir.mobileirparts.utils;

import com.hwangjr.rxbus.Bus;

/**
 * The app's event bus: the one bus of the rxbus library.
 */
public class RxBus {

    public static Bus get() {
        return com.hwangjr.rxbus.RxBus.get();
    }
}
