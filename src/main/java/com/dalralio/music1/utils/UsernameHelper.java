/*
 * Configures a username input field for email mode or phone-number mode, and checks the entered
 * text under the same mode flag, showing an error toast on failure. Callers should pass the same
 * emailMode to both methods so the hint, the allowed characters and the error messages agree.
 */
package com.dalralio.music1.utils;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.widget.EditText;
import android.widget.Toast;

import com.dalralio.music1.R;
import com.tamsiree.rxkit.view.RxToast;

public class UsernameHelper {

    private UsernameHelper() {

    }

    /**
     * 初始化输入窗口
     */
    public static void initEditText(EditText view, boolean emailMode) {
        if (emailMode) {
            view.setHint(R.string.hint_input_username);
            view.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // The listener limits typed characters to those in the alphabet_and_number string
            // resource, which is read from the view's context on each query.
            view.setKeyListener(new NumberKeyListener() {
                @Override
                protected char[] getAcceptedChars() {
                    String str = view.getContext().getString(R.string.alphabet_and_number);
                    return str.toCharArray();
                }

                @Override
                public int getInputType() {
                    return InputType.TYPE_CLASS_TEXT;
                }
            });
        } else {
            view.setHint(R.string.hint_input_phone_number);
            view.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

    }

    /**
     * 验证用户名其它输入
     */
    public static boolean verify(Activity activity, String username, boolean emailMode) {
        String errorMsg = null;

        if (TextUtils.isEmpty(username)) {
            errorMsg = emailMode ? activity.getString(R.string.tip_username_empty) : activity.getString(R.string.tip_phone_number_empty);
        }

        // In email mode a name longer than 10 characters fails: 11 characters gives the too-long
        // message. Phone mode has no length limit here.
        if (emailMode && username.length() > 10) {
            errorMsg = activity.getString(R.string.tip_username_too_long);
        }

        if (errorMsg != null) {
            RxToast.error(activity, errorMsg, Toast.LENGTH_SHORT, true).show();
        }

        // Returns true only when no check set a message.
        return errorMsg == null;
    }
}
