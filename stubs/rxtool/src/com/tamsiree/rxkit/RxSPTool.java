// Stands in for RxTool's com.tamsiree.rxkit.RxSPTool (written from the app's callers).
package com.tamsiree.rxkit;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取 (同一个文件)
 */
public class RxSPTool {
    private static final String FILE_NAME = "config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    /** 未保存时返回 null */
    public static String getString(Context context, String key) {
        return sp(context).getString(key, null);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
