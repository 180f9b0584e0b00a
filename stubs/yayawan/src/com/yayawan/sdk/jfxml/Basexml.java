// Stands in for com.yayawan.sdk.jfxml.Basexml (written from its one caller, com.jauker.widget.Yanzhengma_dialog).
package com.yayawan.sdk.jfxml;

import android.app.Activity;
import android.view.View;

/**
 * 用代码搭建的布局的基类; mActivity 为最近一次使用的 Activity
 */
public abstract class Basexml {
    public static Activity mActivity;

    public Basexml(Activity activity) {
        mActivity = activity;
    }

    public abstract View initViewxml();
}
