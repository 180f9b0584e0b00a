// Stands in for RxTool's com.tamsiree.rxkit.RxDeviceTool (written from the app's callers).
package com.tamsiree.rxkit;

import android.content.Context;
import android.os.Build;

/**
 * 设备信息
 */
public class RxDeviceTool {

    /** 厂商, 如 Xiaomi */
    public static String getBuildBrand() {
        return Build.BRAND;
    }

    /** 型号 */
    public static String getBuildBrandModel() {
        return Build.MODEL;
    }

    /** 应用版本名 */
    public static String getAppVersionName(Context context) {
        return RxAppTool.getAppVersionName(context);
    }
}
