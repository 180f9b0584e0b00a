// Stands in for com.yayawan.sdk.jfutils.Basedialogview (written from its one caller, com.jauker.widget.Yanzhengma_dialog).
package com.yayawan.sdk.jfutils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;

import com.yayawan.sdk.jfxml.MachineFactory;

/**
 * 用代码搭建的对话框的基类: 构造时调用 createDialog, 由子类建好 dialog 与 baselin
 */
public abstract class Basedialogview {
    protected Dialog dialog;
    protected LinearLayout baselin;
    protected Context mContext;
    protected Activity mActivity;
    /** 父布局类型标记, 交给 MachineFactory */
    protected String mLinearLayout = "LinearLayout";

    public Basedialogview(Activity activity) {
        mActivity = activity;
        mContext = activity;
        createDialog(activity);
    }

    public abstract void createDialog(Activity mactivity);

    /** 显示子类建好的对话框 */
    public void showDialog() {
        dialog.show();
    }

    /** 关闭对话框 */
    public void dismissDialog() {
        dialog.dismiss();
    }

    /** 设计稿尺寸换成本屏幕尺寸 */
    public int machSize(int size) {
        return MachineFactory.machSize(mActivity, size);
    }
}
