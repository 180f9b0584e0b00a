/*
 * Shows an adapter's strings as a vertical wheel of five rows whose middle row is the current
 * item. A drag adds finger movement to scrollingOffset; doScroll turns each whole row of offset
 * into a moveBy step, which goes through setCurrentItem and so notifies change listeners, and
 * release snaps by at most one more row before the offset returns to zero. Scroll listeners hear
 * started on the first move of a drag and finished on release or cancel. Row height comes from the
 * centre paint's font metrics and is shared by measuring, drawing and touch handling.
 */
package com.dalralio.music1.widget.pickview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择器: 显示 WheelAdapter 的条目, 上下拖动选择, 中间一行为选中条目
 *
 * 选中条目变化时通知 OnWheelChangedListener, 开始/停止滚动时通知 OnWheelScrollListener
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem = 0;

    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    // 滚动
    private boolean isScrollingPerformed;
    private float lastTouchY;
    /**
     * Pixel shift of the rows from their aligned place, positive when dragged down; doScroll keeps
     * it under one row height during a drag.
     */
    private float scrollingOffset;

    private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 18 sp in pixels, so the size follows the user's font scale.
        float textSize = 18 * context.getResources().getDisplayMetrics().scaledDensity;
        itemPaint.setTextSize(textSize);
        itemPaint.setColor(Color.GRAY);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTextSize(textSize);
        centerPaint.setColor(Color.BLACK);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Resets the selection without notifying change listeners; requestLayout follows because
        // the measured width depends on the adapter.
        currentItem = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** 选中 index 条目 (越界时忽略) */
    public void setCurrentItem(int index) {
        // Out-of-range and unchanged indexes are ignored, so listeners only hear real changes and
        // moveBy can detect the ends.
        if (index < 0 || index >= getItemsCount() || index == currentItem) return;
        int old = currentItem;
        currentItem = index;
        notifyChangingListeners(old, currentItem);
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int getItemHeight() {
        Paint.FontMetrics fm = centerPaint.getFontMetrics();
        // The cast applies to the ceiled text height before doubling: 23.4 px becomes 24, so a row
        // is 48 px.
        return (int) Math.ceil(fm.descent - fm.ascent) * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
        // Allows one text size of width per character and at least two characters: 4 characters at
        // 54 px give 216 px plus padding.
        int width = (int) (Math.max(maxLength, 2) * centerPaint.getTextSize()) + getPaddingLeft() + getPaddingRight();
        int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        if (count == 0) return;
        int itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        // Three rows each way for five visible items, so the row sliding in at each edge during a
        // drag is drawn too.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= count) continue;
            String text = adapter.getItem(index);
            if (text == null) continue;
            float y = centerY + i * itemHeight + scrollingOffset;
            // The highlight follows currentItem, not the row under the lines, until doScroll
            // changes the item.
            Paint paint = (i == 0) ? centerPaint : itemPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(text, x, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes the event even when disabled or empty.
        if (!isEnabled() || getItemsCount() == 0) return true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isScrollingPerformed) {
                    isScrollingPerformed = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                scrollingOffset += event.getY() - lastTouchY;
                lastTouchY = event.getY();
                doScroll();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 停在最近的条目上
                int itemHeight = getItemHeight();
                // doScroll has left less than one row of offset; more than half a row counts as
                // one more step, so +30 px with 48 px rows selects the previous item.
                if (Math.abs(scrollingOffset) > itemHeight / 2f) {
                    moveBy(scrollingOffset > 0 ? -1 : 1);
                }
                scrollingOffset = 0;
                invalidate();
                // A tap with no move sent no start, so it sends no finish either.
                if (isScrollingPerformed) {
                    isScrollingPerformed = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                break;
        }
        return true;
    }

    /** 拖过一整行就换条目 */
    private void doScroll() {
        int itemHeight = getItemHeight();
        // Loops because one move can cover several rows: 100 px with 48 px rows steps twice and
        // leaves 4. At the first or last item the step fails and the offset is zeroed, which also
        // ends the loop.
        while (scrollingOffset >= itemHeight) {
            scrollingOffset -= itemHeight;
            if (!moveBy(-1)) scrollingOffset = 0;
        }
        while (scrollingOffset <= -itemHeight) {
            scrollingOffset += itemHeight;
            if (!moveBy(1)) scrollingOffset = 0;
        }
    }

    /** 向下拖动 (offset > 0) 显示前面的条目 */
    private boolean moveBy(int step) {
        // Returns false at an end, where setCurrentItem ignores the index.
        int old = currentItem;
        setCurrentItem(currentItem + step);
        return currentItem != old;
    }
}
