/*
 * Builds a titled dialog around a caller-supplied content view using the shared dialog_custom
 * layout, with fixed 确定 and 取消 button labels.
 */
package com.dalralio.music1.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalralio.music1.R;

/**
 * 对话框工具
 */
public class DialogUtil {

    /**
     * 标题 + 自定义内容 + "取消"/"确定" 的对话框; 按钮只调用监听器, 由调用方关闭与显示
     */
    public static Dialog createOkCancleDialog2(View content, Context context, String title,
                                               OnClickListener okListener, OnClickListener cancelListener) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Same layout as CustomDialog; the message row is hidden and the caller's view is placed
        // in fl_content instead.
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
        ((TextView) layout.findViewById(R.id.tv_title)).setText(title);
        layout.findViewById(R.id.tv_message).setVisibility(View.GONE);
        ((FrameLayout) layout.findViewById(R.id.fl_content)).addView(content);
        TextView ok = (TextView) layout.findViewById(R.id.btn_positive);
        ok.setText("确定");
        // These are plain View listeners that receive the button, not the dialog; passing null
        // leaves that button doing nothing.
        ok.setOnClickListener(okListener);
        TextView cancel = (TextView) layout.findViewById(R.id.btn_negative);
        cancel.setText("取消");
        cancel.setOnClickListener(cancelListener);
        dialog.setContentView(layout);
        return dialog;
    }
}
