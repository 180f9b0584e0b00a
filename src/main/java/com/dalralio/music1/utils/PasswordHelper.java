/*
 * Links a ToggleButton to an EditText so the toggle's checked state switches the field between
 * plain and masked text.
 */
package com.dalralio.music1.utils;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ToggleButton;

public class PasswordHelper {

    /**
     * Private constructor, since only the static helper is meant to be called.
     */
    private PasswordHelper() {

    }

    /**
     * 密码输入框绑定"小眼睛"：选中时显示明文，未选中时隐藏
     */
    public static void bindPasswordEye(final EditText editText, ToggleButton eye) {
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor after the last character so typing continues at the end after
                // each switch.
                editText.setSelection(editText.getText().length());
            }
        };
        eye.setOnCheckedChangeListener(listener);
        // Called once directly so the field matches the toggle's current state right away, not
        // only after the first change.
        listener.onCheckedChanged(eye, eye.isChecked());
    }
}
