// Stands in for RxTool's com.tamsiree.rxui.view.waveview.RxWaveView (written from the app's callers).
package com.tamsiree.rxui.view.waveview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形水波装饰: 下半圆是水 (后层/前层颜色), 外加边框; start() 让水面左右摇摆, cancel() 停止
 */
public class RxWaveView extends View {
    private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(-10f, 10f);   // 水面倾斜的角度
    private float tilt;

    public RxWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(animation -> {
            tilt = (Float) animation.getAnimatedValue();
            invalidate();
        });
    }

    public void setBorder(int width, int color) {
        borderPaint.setStrokeWidth(width);
        borderPaint.setColor(color);
        invalidate();
    }

    public void setWaveColor(int behindWaveColor, int frontWaveColor) {
        behindPaint.setColor(behindWaveColor);
        frontPaint.setColor(frontWaveColor);
        invalidate();
    }

    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f - borderPaint.getStrokeWidth() / 2f;
        RectF circle = new RectF(getWidth() / 2f - radius, getHeight() / 2f - radius,
                getWidth() / 2f + radius, getHeight() / 2f + radius);
        // This stub fills two arcs that rock with tilt, whereas RxTool's view draws moving sine
        // waves filled up to a water level.
        canvas.drawArc(circle, tilt - 10, 200, false, behindPaint);
        canvas.drawArc(circle, tilt, 180, false, frontPaint);
        canvas.drawOval(circle, borderPaint);
    }
}
