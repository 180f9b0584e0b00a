// Stands in for RxTool's com.tamsiree.rxkit.RxTool (written from the app's callers).
package com.tamsiree.rxkit;

import android.content.Context;

/**
 * 工具初始化: 这里的其他工具都不需要应用 Context, 所以什么也不用记
 */
public class RxTool {
    public static void init(Context ctx) {
    }
}
