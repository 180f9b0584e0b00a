/*
 * Fragment base that builds its view through xUtils injection, keeps its host activity as a
 * BaseActivity in mContext, and shows or hides a centered ProgressBar over the host's window.
 * onCreateView injects the view and sets injected, so onViewCreated injects again only when a
 * subclass replaced onCreateView. showProgress and hideProgress share mProgressBar, so at most one
 * bar is added at a time and a hide clears it for the next show.
 */
package com.dalralio.music1.activity.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.dalralio.music1.R;

import org.xutils.x;

public class BaseFragment extends Fragment {
    private boolean injected = false;
    private ProgressBar mProgressBar = null;
    protected BaseActivity mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before injecting so that onViewCreated skips a second injection.
        injected = true;
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only when a subclass overrode onCreateView without calling this one; the annotated
        // fields are then bound to the view that subclass returned.
        if (!injected) {
            x.view().inject(this, this.getView());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The cast throws ClassCastException if the host activity does not extend BaseActivity.
        mContext = (BaseActivity) getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set on attach so mContext can be used before onActivityCreated, which assigns the same
        // value again.
        mContext = (BaseActivity) getActivity();
    }

    /**
     * Relies on mContext, so it works only while the fragment is attached.
     */
    public void hideSoftInput(EditText editText) {
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public BaseActivity getmContext() {
        return mContext;
    }

    public void setmContext(BaseActivity mContext) {
        this.mContext = mContext;
    }

    /**
     * Empty hook for subclasses; it does nothing unless overridden.
     */
    public void beforeHidden() {

    }

    protected void showProgress() {

        // Each check returns quietly, so a detached fragment or a window without the parent view
        // shows no bar.
        if (mContext == null) {
            return;
        }
        if (mContext.getWindow() == null) {
            return;
        }
        if (mContext.getWindow().getDecorView() == null) {
            return;
        }
        final View root = (mContext.getWindow().getDecorView()).findViewById(R.id.parent);
        if (root == null) {
            return;
        }
        if (mProgressBar != null) {
            return;
        }
        ViewParent parent = root.getParent();
        if (parent instanceof FrameLayout) {
            FrameLayout mFrameLayout = (FrameLayout) parent;
            mProgressBar = new ProgressBar(mContext);
            mProgressBar.setIndeterminate(false);
            Drawable progressDrawable =  mContext.getResources().getDrawable(R.drawable.animdraw2);
            // 为ProgressBar设置自定义的Drawable
            mProgressBar.setIndeterminateDrawable(progressDrawable);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            mProgressBar.setLayoutParams(params);
            mFrameLayout.addView(mProgressBar);
        }
    }

    protected void hideProgress() {
        if (mContext == null) {
            return;
        }
        if (mContext.getWindow() == null) {
            return;
        }
        if (mContext.getWindow().getDecorView() == null) {
            return;
        }
        final View root = (mContext.getWindow().getDecorView()).findViewById(R.id.parent);
        if (root == null) {
            return;
        }
        if (mProgressBar == null) {
            return;
        }
        ViewParent parent = root.getParent();

        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).removeView(mProgressBar);
        }
        // Reset even when the container changed, so the next showProgress can add a new bar.
        mProgressBar = null;
    }

}
