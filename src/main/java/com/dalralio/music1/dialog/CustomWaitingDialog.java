/*
 * Builds a dialog from the same dialog_custom layout as CustomDialog, hides its message text and,
 * when initFlikerProgressBar was called before create(), adds a horizontal progress bar with a
 * percentage label to the content frame. Buttons follow CustomDialog.Builder.initButton. The
 * Builder remains the handle after create(): setProgress updates the bar it built and
 * hideCancelButton hides the negative button it kept, so both rely on create() having run.
 * Progress set before create() is stored and applied when create() runs.
 */
package com.dalralio.music1.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalralio.music1.R;

/**
 * 等待对话框: 标题, 进度条 (0..100, 显示百分比), 按钮 (用 Builder 创建)
 */
public class CustomWaitingDialog extends Dialog {

    public CustomWaitingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private boolean withProgressBar;
        /**
         * Kept even while no bar exists, so a value set before create() appears once create()
         * builds the bar.
         */
        private int progress;
        private ProgressBar progressBar;
        private TextView tv_progress;
        /**
         * Kept so hideCancelButton can reach the button after create(); null before then.
         */
        private TextView btn_negative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** 对话框中显示进度条, 从 0 开始 */
        public Builder initFlikerProgressBar() {
            // Only sets a flag and resets any stored progress to 0; the bar itself is built in
            // create(), so calling this after create() shows nothing new.
            withProgressBar = true;
            progress = 0;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public CustomWaitingDialog create() {
            CustomWaitingDialog dialog = new CustomWaitingDialog(context);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
            ((TextView) layout.findViewById(R.id.tv_title)).setText(title);
            // The message row is hidden because this dialog carries no message; the progress views
            // go into fl_content instead.
            layout.findViewById(R.id.tv_message).setVisibility(View.GONE);
            if (withProgressBar) {
                LinearLayout content = new LinearLayout(context);
                content.setOrientation(LinearLayout.VERTICAL);
                // Padding is given in raw pixels, not dp, so its visual size changes with screen
                // density.
                content.setPadding(40, 0, 40, 30);
                progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
                // A max of 100 lets the progress value act directly as the percentage shown in the
                // label.
                progressBar.setMax(100);
                content.addView(progressBar);
                tv_progress = new TextView(context);
                tv_progress.setGravity(Gravity.CENTER);
                content.addView(tv_progress);
                ((FrameLayout) layout.findViewById(R.id.fl_content)).addView(content);
            }
            // Same button rules as CustomDialog: null text hides the button, and with no listener
            // a click dismisses the dialog.
            CustomDialog.Builder.initButton(dialog, (TextView) layout.findViewById(R.id.btn_positive), positiveButtonText,
                    positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            btn_negative = (TextView) layout.findViewById(R.id.btn_negative);
            CustomDialog.Builder.initButton(dialog, btn_negative, negativeButtonText,
                    negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            // Pushes the stored progress into the new bar and label; without a bar this only
            // re-stores the value.
            setProgress(progress);
            return dialog;
        }

        /** 进度 0..100 */
        public void setProgress(int progress) {
            this.progress = progress;
            // Before create(), or when no bar was requested, only the field changes. Out-of-range
            // values keep their text, so 150 shows "150%", while ProgressBar clamps the bar to its
            // max.
            if (progressBar != null) {
                progressBar.setProgress(this.progress);
                tv_progress.setText(this.progress + "%");
            }
        }

        public int getProgress() {
            return progress;
        }

        /** 隐藏取消 (左边) 按钮 (create() 之后调用) */
        public void hideCancelButton() {
            btn_negative.setVisibility(View.GONE);
        }
    }
}
