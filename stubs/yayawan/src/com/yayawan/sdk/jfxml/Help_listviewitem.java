// Stands in for com.yayawan.sdk.jfxml.Help_listviewitem (written from its one caller, com.jauker.widget.Yanzhengma_dialog).
package com.yayawan.sdk.jfxml;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 帮助列表的一项: 问题 + 解答
 */
public class Help_listviewitem extends Basexml {
    private TextView tv_mQuestion;
    private TextView tv_mAs;

    public Help_listviewitem(Activity activity) {
        super(activity);
    }

    @Override
    public View initViewxml() {
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = MachineFactory.machSize(mActivity, 20);
        layout.setPadding(padding, padding, padding, padding);
        tv_mQuestion = new TextView(mActivity);
        tv_mAs = new TextView(mActivity);
        layout.addView(tv_mQuestion);
        layout.addView(tv_mAs);
        return layout;
    }

    public TextView getTv_mQuestion() {
        return tv_mQuestion;
    }

    public TextView getTv_mAs() {
        return tv_mAs;
    }
}
