/*
 * Places the children side by side, each the full size of the layout, and pages between them by
 * scrolling the layout horizontally. A touch is claimed once a horizontal move passes the touch
 * slop; the drag then scrolls directly within bounds, and on lift the velocity or position picks a
 * page. snapToScreen animates to that page through the Scroller, which computeScroll advances
 * frame by frame. mCurScreen is the page index shared by layout, touch handling and snapping, and
 * the listener hears every snap.
 */
package com.dalralio.music1.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页滑动布局: 每个子View占一屏, 手指左右滑动或 snapToScreen 切换页面, 切换后回调 OnViewChange
 */
public class MyScrollLayout extends ViewGroup {
    /**
     * Fling threshold in pixels per second, because velocity is computed over 1000 ms.
     */
    private static final int SNAP_VELOCITY = 600;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mCurScreen = 0;
    private float mLastMotionX;
    private int mTouchSlop;
    private OnViewChangeListener mOnViewChangeListener;

    public interface OnViewChangeListener {
        void OnViewChange(int view);
    }

    public MyScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void SetOnViewChangeListener(OnViewChangeListener listener) {
        mOnViewChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child is measured to exactly this layout's size, whatever its own layout params
        // ask for.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Page i spans x from i*width to (i+1)*width, so with width 1080 page 2 covers 2160 to
            // 3240.
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Jumps to the current page only when no animation is running, so a relayout during a snap
        // does not cut it short; it also restores the position after a size change.
        if (mScroller.isFinished()) {
            scrollTo(mCurScreen * width, 0);
        }
    }

    /** 滑动到指定页 */
    public void snapToScreen(int whichScreen) {
        // Clamped to a valid page, so 5 with 3 children becomes 2; with no children, min gives -1
        // and max raises it to 0.
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = whichScreen * getWidth() - getScrollX();
        if (delta != 0) {
            // The animation lasts 2 ms per pixel, so a 540 px move takes 1080 ms.
            mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
            invalidate();
        }
        // The page index and listener update at once, before the animation ends, and the listener
        // fires even when the page does not change.
        mCurScreen = whichScreen;
        if (mOnViewChangeListener != null) {
            mOnViewChangeListener.OnViewChange(mCurScreen);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Each frame moves to the Scroller's interpolated position and asks for another frame
            // until the animation finishes.
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only horizontal distance counts; past the slop the gesture is taken from the
                // children and routed to onTouchEvent.
                if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
                    return true;
                }
                break;
        }
        // DOWN is never intercepted, so children still receive taps.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is created lazily for each gesture and recycled when the finger lifts.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch during an animation stops it where it is, so the drag continues from
                // that position.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive delta, which scrolls toward later pages.
                int deltaX = (int) (mLastMotionX - x);
                int maxX = (getChildCount() - 1) * getWidth();
                // Clamped so a drag cannot move before the first page or past the last.
                int toX = Math.max(0, Math.min(getScrollX() + deltaX, maxX));
                scrollTo(toX, 0);
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) mVelocityTracker.getXVelocity();
                // Positive velocity is a rightward fling, which goes back a page; a leftward fling
                // goes forward.
                if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
                    snapToScreen(mCurScreen - 1);
                } else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
                    snapToScreen(mCurScreen + 1);
                } else if (getWidth() > 0) {
                    // Snaps to the nearest page by adding half a width before dividing: width 1080
                    // with scrollX 600 gives 1140/1080 = page 1, while scrollX 500 gives page 0.
                    snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        // Every event is consumed, so the rest of the gesture keeps arriving here.
        return true;
    }
}
