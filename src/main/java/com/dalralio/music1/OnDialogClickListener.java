package com.dalralio.music1;

/**
 * 文本输入弹出框回调
 */
public interface OnDialogClickListener {
    //取消
    void onCancelClick();

    //确定
    void onConfirmClick(String inputText);
}
