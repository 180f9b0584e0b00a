/*
 * Builds a titled message dialog with up to two buttons from the shared dialog_custom layout.
 * Callers set the title, message and button texts and listeners on Builder, then call create(),
 * which inflates the layout, fills it and wires each button through initButton. setMessageGravity
 * reads the message view that create() stores, so it depends on create() having run first.
 * initButton is static and is also used by CustomWaitingDialog's builder, so both dialogs follow
 * the same button rules.
 */
package com.dalralio.music1.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dalralio.music1.R;

/**
 * 通用提示对话框: 标题, 内容, "取消" 与 "确定" 两个按钮 (用 Builder 创建)
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        // requestWindowFeature has to run before any content is set; removing the system title
        // leaves only the layout's own tv_title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        /**
         * Null until create() inflates the layout; it is the only link setMessageGravity has to
         * the message view.
         */
        private TextView tv_message;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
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

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // Inflated with no parent, so setContentView below becomes the layout's only parent.
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
            ((TextView) layout.findViewById(R.id.tv_title)).setText(title);
            tv_message = (TextView) layout.findViewById(R.id.tv_message);
            tv_message.setText(message);
            // The which code passed here is what the listener receives, so one listener can tell
            // the two buttons apart.
            initButton(dialog, (TextView) layout.findViewById(R.id.btn_positive), positiveButtonText,
                    positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
            initButton(dialog, (TextView) layout.findViewById(R.id.btn_negative), negativeButtonText,
                    negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        /** 没有文字的按钮不显示; 点击时把对话框交给监听器 */
        static void initButton(final Dialog dialog, TextView button, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            // A null text hides the button with GONE so it takes no space; an empty string still
            // shows an empty button.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener a click only dismisses; with a listener, dismissing is left
                    // to it, so a listener that does nothing keeps the dialog open.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }

        /** 内容只有一行时居中, 多行时靠左 (create() 之后调用) */
        public void setMessageGravity() {
            final TextView textView = tv_message;
            // Posted so the check runs later on the UI thread, once the text has been laid out and
            // getLineCount reflects the wrapped lines.
            textView.post(new Runnable() {
                @Override
                public void run() {
                    // For example, a message that wraps to 3 lines is left-aligned and vertically
                    // centred, while one line is centred both ways.
                    textView.setGravity(textView.getLineCount() > 1 ? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.CENTER);
                }
            });
        }
    }
}
