/*
 * Keeps the app's settings in SharedPreferences through RxSPTool and holds one shared progress
 * dialog. Each getter reads its key through get(), and each setter writes one key with
 * RxSPTool.putString. showProgress and dismissProgress share the static progressDialog field, so
 * at most one dialog opened here is on screen at a time. Both methods build or dismiss a dialog,
 * so they are meant to be called from the main thread.
 */
package constants;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;

import com.tamsiree.rxkit.RxSPTool;

/**
 * 全局常量与本地存储 (SharedPreferences 经 RxSPTool, 未保存时读作 "")
 */
public class Constants {
    /**
     * This is read once, when the class is first loaded, so it holds the external storage root as
     * it was at that moment.
     */
    public static final String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();

    private static final String SPU_BLUETOOTH = "SPU_BLUETOOTH";
    private static final String SPU_PHONE = "SPU_PHONE";
    private static final String SPU_PASSWORD = "SPU_PASSWORD";
    private static final String SPU_VIP_ID = "SPU_VIP_ID";
    private static final String SPU_VIP_TOKEN = "SPU_VIP_TOKEN";
    private static final String SPU_VOICE = "SPU_VOICE";
    private static final String SPU_PLAY_MODE = "SPU_PLAY_MODE";

    /**
     * The field is static, so the dialog and the Context it was built with stay referenced until
     * dismissProgress sets the field to null.
     */
    private static ProgressDialog progressDialog;

    /**
     * A null from RxSPTool is turned into "" here, so callers can use equals or isEmpty on the
     * result without checking for null first.
     */
    private static String get(Context context, String key) {
        String value = RxSPTool.getString(context, key);
        return value == null ? "" : value;
    }

    /** 已绑定的刺激仪蓝牙地址, "" 表示未绑定 */
    public static String GET_SPU_BLUETOOTH(Context context) {
        return get(context, SPU_BLUETOOTH);
    }

    public static void SET_SPU_BLUETOOTH(Context context, String mac) {
        RxSPTool.putString(context, SPU_BLUETOOTH, mac);
    }

    public static String GET_SPU_PHONE(Context context) {
        return get(context, SPU_PHONE);
    }

    public static void SET_SPU_PHONE(Context context, String phone) {
        RxSPTool.putString(context, SPU_PHONE, phone);
    }

    public static String GET_SPU_PASSWORD(Context context) {
        return get(context, SPU_PASSWORD);
    }

    public static void SET_SPU_PASSWORD(Context context, String password) {
        RxSPTool.putString(context, SPU_PASSWORD, password);
    }

    public static String GET_SPU_VIPID(Context context) {
        return get(context, SPU_VIP_ID);
    }

    public static void SET_SPU_VIPID(Context context, String vipId) {
        RxSPTool.putString(context, SPU_VIP_ID, vipId);
    }

    public static String GET_SPU_VIPTOKEN(Context context) {
        return get(context, SPU_VIP_TOKEN);
    }

    public static void SET_SPU_VIPTOKEN(Context context, String token) {
        RxSPTool.putString(context, SPU_VIP_TOKEN, token);
    }

    /** 提醒铃声: 内置铃声的资源 id 文本, 或 "自定义" */
    public static String GET_SPU_VOICE(Context context) {
        return get(context, SPU_VOICE);
    }

    public static void SET_SPU_VOICE(Context context, String voice) {
        RxSPTool.putString(context, SPU_VOICE, voice);
    }

    /** 外放模式: 不检查耳机, 拔出耳机也不暂停 */
    public static boolean IS_SPU_PLAY_MODE(Context context) {
        // Only the exact text "1" counts as on; any other stored text, or no saved value, means
        // play mode is off.
        return "1".equals(get(context, SPU_PLAY_MODE));
    }

    public static void showProgress(Context context, String message) {
        // Any dialog still on screen is dismissed first, so repeated calls never stack dialogs and
        // the field never loses track of a dialog that is shown.
        dismissProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // The dialog is not cancelable, so the back key cannot close it; it stays up until
        // dismissProgress is called.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so the old Context is
        // released and the next showProgress starts fresh.
        progressDialog = null;
    }
}
