// Stands in for RxTool's com.tamsiree.rxkit.view.RxToast (written from the app's callers).
package com.tamsiree.rxkit.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示: 返回带文字的 Toast, 由调用方 show()
 */
public class RxToast {

    /**
     * Plain Toast for every kind, withIcon ignored; RxToast colours each kind and can add icons.
     */
    public static Toast error(Context context, String message, int duration, boolean withIcon) {
        return make(context, message, duration);
    }

    public static Toast warning(Context context, String message, int duration, boolean withIcon) {
        return make(context, message, duration);
    }

    public static Toast success(Context context, String message, int duration, boolean withIcon) {
        return make(context, message, duration);
    }

    public static Toast info(Context context, String message, int duration, boolean withIcon) {
        return make(context, message, duration);
    }

    private static Toast make(Context context, String message, int duration) {
        return Toast.makeText(context, message, duration);
    }
}
