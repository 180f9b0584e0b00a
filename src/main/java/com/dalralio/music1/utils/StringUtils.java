/*
 * Small text helpers: null and blank checks, null-safe toString, millisecond-to-mm:ss formatting,
 * and setting a TextView with a fallback.
 */
package com.dalralio.music1.utils;

import android.widget.TextView;

import java.util.Locale;

public class StringUtils {

    /** null 或只含空白 */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** null 或空串 */
    public static boolean isNull(String str) {
        return str == null || str.length() == 0;
    }

    /** null 显示为 "" */
    public static String getStringValueEx(Object value) {
        return value == null ? "" : value.toString();
    }

    /** 毫秒 -> "mm:ss" */
    public static String GetsongTime(int ms) {
        int seconds = ms / 1000;
        // Truncates to whole seconds: 125999 ms gives 125 s, shown as "02:05"; minutes keep
        // growing past an hour, so 3600000 shows "60:00".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static void setViewText(TextView view, String text, String defaultText) {
        // Whitespace-only text counts as blank, so "  " shows the default text.
        view.setText(isBlank(text) ? defaultText : text);
    }
}
