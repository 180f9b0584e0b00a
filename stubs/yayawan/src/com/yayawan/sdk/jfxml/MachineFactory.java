// Stands in for com.yayawan.sdk.jfxml.MachineFactory (written from its one caller, com.jauker.widget.Yanzhengma_dialog).
package com.yayawan.sdk.jfxml;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 按设计稿尺寸 (宽 720 像素) 缩放到屏幕, 并给 View 设置父布局类型 ("LinearLayout" / "RelativeLayout") 的 LayoutParams
 */
public class MachineFactory {
    /** 设计稿宽度 (竖屏短边) */
    private static final float DESIGN_WIDTH = 720f;
    private final Activity mActivity;

    public MachineFactory(Activity activity) {
        mActivity = activity;
    }

    /** 把设计稿尺寸换成本屏幕的像素 */
    public static int machSize(Activity activity, int size) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return Math.round(size * Math.min(dm.widthPixels, dm.heightPixels) / DESIGN_WIDTH);
    }

    public void MachineView(View view, int width, int height, String parentType) {
        MachineView(view, width, height, 0.0f, parentType, 0, 0, 0, 0, 0);
    }

    /** rule: 父布局为 RelativeLayout 时加的规则 (如 RelativeLayout.CENTER_VERTICAL), margin: 四边外边距 */
    public void MachineView(View view, int width, int height, String parentType, int rule, int margin) {
        MachineView(view, width, height, 0.0f, parentType, margin, margin, margin, margin, rule);
    }

    /** weight: LinearLayout 中的权重; left..bottom: 外边距; rule: 父布局为 RelativeLayout 时加的规则 */
    public void MachineView(View view, int width, int height, float weight, String parentType,
                            int left, int top, int right, int bottom, int rule) {
        ViewGroup.MarginLayoutParams lp;
        if ("RelativeLayout".equals(parentType)) {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(size(width), size(height));
            if (rule > 0) {
                rlp.addRule(rule);
            }
            lp = rlp;
        } else {
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(size(width), size(height));
            llp.weight = weight;
            lp = llp;
        }
        lp.setMargins(size(left), size(top), size(right), size(bottom));
        view.setLayoutParams(lp);
    }

    public void MachineButton(Button button, int width, int height, float weight, String text, int textSize,
                              String parentType, int left, int top, int right, int bottom, int rule) {
        MachineView(button, width, height, weight, parentType, left, top, right, bottom, rule);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, machSize(mActivity, textSize));
    }

    /** 正数按比例缩放, MATCH_PARENT / WRAP_CONTENT 保持 */
    private int size(int size) {
        return size > 0 ? machSize(mActivity, size) : size;
    }
}
