// Stands in for RxTool's com.tamsiree.rxkit.RxDataTool (written from the app's callers).
package com.tamsiree.rxkit;

/**
 * 数据判断
 */
public class RxDataTool {

    /** null 或 只有空白 */
    public static boolean isNullString(String str) {
        return str == null || str.trim().length() == 0;
    }
}
