/*
 * Bottom-aligned dialog with two choices and a cancel option, built from the dialog_select_sex
 * layout. Each constructor gives RxDialog a context, then inflates the layout. Only the cancel
 * view gets a listener here, and it cancels the dialog. Callers attach their own handlers to the
 * woman and man views through the getters.
 */
package com.dalralio.music1.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalralio.music1.R;
import com.tamsiree.rxui.view.dialog.RxDialog;

public class RxDialogChooseSex extends RxDialog {
    private TextView tv_woman;
    private TextView tv_man;
    private TextView tv_cancel;

    public RxDialogChooseSex(Activity activity) {
        super(activity);
        initView(activity);
    }

    /**
     * The fragment must be attached, because Fragment.getContext() returns null otherwise.
     */
    public RxDialogChooseSex(Fragment fragment) {
        super(fragment.getContext());
        initView(fragment);
    }

    public RxDialogChooseSex(Activity activity, int themeResId) {
        super(activity, themeResId);
        initView(activity);
    }


    public RxDialogChooseSex(Fragment fragment, int themeResId) {
        super(fragment.getContext(), themeResId);
        initView(fragment);
    }

    /**
     * The getters return views filled during construction, so callers can attach click listeners
     * right away.
     */
    public TextView getWomanView() {
        return tv_woman;
    }

    public TextView getManView() {
        return tv_man;
    }

    public TextView getCancelView() {
        return tv_cancel;
    }

    /**
     * The layout is inflated from the dialog's own context with a null parent. The cancel listener
     * is attached before the view becomes the content.
     */
    private void initView(Activity activity) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_sex, null);
        tv_woman=view.findViewById(R.id.tv_woman);
        tv_man=view.findViewById(R.id.tv_man);
        tv_cancel=view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxDialogChooseSex.this.cancel();
            }
        });
        setContentView(view);
        // Sets gravity on RxDialog's layout params so the dialog sits at the bottom.
        getLayoutParams().gravity = Gravity.BOTTOM;
    }

    /**
     * Same steps as the Activity overload, for dialogs created from a fragment.
     */
    private void initView(Fragment fragment) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_sex, null);
        tv_woman=view.findViewById(R.id.tv_woman);
        tv_man=view.findViewById(R.id.tv_man);
        tv_cancel=view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxDialogChooseSex.this.cancel();
            }
        });
        setContentView(view);
        getLayoutParams().gravity = Gravity.BOTTOM;
    }

}
