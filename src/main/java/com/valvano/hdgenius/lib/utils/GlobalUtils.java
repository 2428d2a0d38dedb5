/*
 * Forwards storing, reading, deleting and clearing of values to Hawk's persistent key-value store,
 * so Hawk must be initialised before any call.
 */
package com.valvano.hdgenius.lib.utils;

import com.orhanobut.hawk.Hawk;

public class GlobalUtils {
    // 存值
    public static <T> boolean put(String key, T value) {
        return Hawk.put(key, value);
    }

    public static <T> T get(String key) {
        return Hawk.get(key);
    }

    /**
     * Returns defaultValue when the key has no stored value.
     */
    public static <T> T get(String key, T defaultValue) {
        return Hawk.get(key, defaultValue);
    }

    public static boolean delete(String key) {
        return Hawk.delete(key);
    }

    public static void clearAll(){
        Hawk.deleteAll();
    }
}
