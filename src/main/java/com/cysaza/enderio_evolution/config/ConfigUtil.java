/*
 * Selects Chinese comment text when the JVM default language code contains zh, and English
 * otherwise; the choice is made once at class load.
 */
package com.cysaza.enderio_evolution.config;

import java.util.Locale;

public class ConfigUtil {
    // 当前系统的默认语言是否为中文
    private static final boolean IS_ZH = Locale.getDefault().getLanguage().toLowerCase(Locale.ROOT).contains("zh");

    public static String[] localized(String[] en, String[] zh) {
        return IS_ZH ? zh : en;
    }
}
