// Stands in for RxTool's com.tamsiree.rxkit.RxActivityTool (written from the app's callers).
package com.tamsiree.rxkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 界面跳转
 */
public class RxActivityTool {

    /** 打开 clz 界面 */
    public static void skipActivity(Context context, Class<?> clz) {
        Intent intent = new Intent(context, clz);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
