// Stands in for RxTool's com.tamsiree.rxui.view.dialog.RxDialog (written from the app's callers).
package com.tamsiree.rxui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * 对话框基类: 无标题, 点外部可取消, getLayoutParams() 可改窗口位置 (显示前修改即生效)
 */
public class RxDialog extends Dialog {

    public RxDialog(Context context) {
        super(context);
        initView();
    }

    public RxDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return getWindow().getAttributes();
    }
}
