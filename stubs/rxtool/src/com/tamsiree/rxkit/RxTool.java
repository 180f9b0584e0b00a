// Stands in for RxTool's com.tamsiree.rxkit.RxTool (written from the app's callers).
package com.tamsiree.rxkit;

import android.content.Context;

/**
 * 工具初始化: 记住应用 Context
 */
public class RxTool {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
