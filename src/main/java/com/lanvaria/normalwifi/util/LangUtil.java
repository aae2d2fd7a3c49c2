package com.lanvaria.normalwifi.util;

import com.lanvaria.normalwifi.ui.MainApplication;

public class LangUtil {

    /**
     * The device's language code: the one picked in the app ("language_code"), else the code for
     * the system language, with the same codes as the language lists (English "5").
     */
    public static String getDeviceLanguageCode() {
        String code = PreferencesHelper.getSharedPreferences(MainApplication.getApplication())
                .getString("language_code", "-1");
        if (!"-1".equals(code)) return code;
        switch (AppUtils.getSysPreferredLocale().getLanguage()) {
            case "de": return "7";
            case "fr": return "6";
            case "it": return "8";
            case "nl": return "9";
            case "es": return "11";
            case "cs": return "13";
            case "el": return "23";
            case "hr": return "24";
            case "sl": return "25";
            case "lt": return "26";
            case "sk": return "27";
            default: return "5";
        }
    }
}
