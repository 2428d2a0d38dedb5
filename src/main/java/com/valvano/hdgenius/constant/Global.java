/*
 * Reads and writes the welcome-page and mask-page flags through GlobalUtils under the two key
 * constants; each flag reads as true until false is stored.
 */
package com.valvano.hdgenius.constant;

import com.valvano.hdgenius.lib.utils.GlobalUtils;

public class Global {
    /**
     * The setter and getter of each flag must use the same key constant, or reads fall back to the
     * default.
     */
    public static final String SHOW_MASK = "show_mask";
    public static final String SHOW_WELCOME = "show_welcome";

    /**
     * 设置是否需要显示欢迎页面
     *
     * @param isShow 是否需要显示欢迎页面
     */
    public static void setShowWelcome(boolean isShow) {
        GlobalUtils.put(SHOW_WELCOME, isShow);
    }

    /**
     * 判断是否需要显示欢迎页面，默认需要
     */
    public static boolean isShowWelcome() {
        return GlobalUtils.get(SHOW_WELCOME, true);
    }

    /**
     * 设置是否需要显示仅擦除页面
     *
     * @param isShow 设置是否需要显示仅擦除页面
     */
    public static void setShowMask(boolean isShow) {
        GlobalUtils.put(SHOW_MASK, isShow);
    }

    /**
     * 判断是否需要显示仅擦除页面，默认需要
     */
    public static boolean isShowMask() {
        return GlobalUtils.get(SHOW_MASK, true);
    }
}
