/*
 * Draws a SeekBar with an outlined rounded bubble above the track that shows progress as a whole
 * percentage. Setters that change the bubble's height or place (text size, own padding, image
 * padding) go through updatePadding, which reserves the bubble's space as extra top padding, while
 * text color and text offset only redraw. onDraw places the bubble over the point of the padded
 * track that matches the progress and clamps it inside the view.
 */
package com.dalralio.music1.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 带数字的进度条：在滑块上方的气泡里显示当前进度百分比
 *
 */
public class NumberSeekBar extends SeekBar {
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF bubbleRect = new RectF();

	private int myPaddingLeft, myPaddingTop, myPaddingRight, myPaddingBottom;// 控件内边距（不含气泡）
	private int imagePaddingLeft, imagePaddingTop;// 气泡相对滑块的偏移
	private int textPaddingLeft, textPaddingTop;// 文字相对气泡中心的偏移

	public NumberSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(24);
		textPaint.setColor(Color.BLACK);
		bubblePaint.setStyle(Paint.Style.STROKE);
		bubblePaint.setStrokeWidth(2);
		// Replaces any padding from XML attributes; the own-padding fields are still zero here, so
		// the top padding is just the bubble height.
		updatePadding();
	}

	public void setTextSize(int size) {
		textPaint.setTextSize(size);
		updatePadding();
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
		invalidate();
	}

	public void setMyPadding(int left, int top, int right, int bottom) {
		myPaddingLeft = left;
		myPaddingTop = top;
		myPaddingRight = right;
		myPaddingBottom = bottom;
		updatePadding();
	}

	public void setImagePadding(int left, int top) {
		imagePaddingLeft = left;
		imagePaddingTop = top;
		updatePadding();
	}

	public void setTextPadding(int left, int top) {
		textPaddingLeft = left;
		textPaddingTop = top;
		// Text offset moves only the drawn text, not the reserved space, so no padding update is
		// needed.
		invalidate();
	}

	/** 气泡高度：文字高度加上下留白 */
	private float getBubbleHeight() {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		return (fm.descent - fm.ascent) * 1.5f;
	}

	/** 上边距留出气泡的位置 */
	private void updatePadding() {
		// The bubble is drawn at myPaddingTop, so imagePaddingTop becomes the gap between the
		// bubble and the track.
		setPadding(myPaddingLeft, myPaddingTop + imagePaddingTop + (int) getBubbleHeight(), myPaddingRight,
				myPaddingBottom);
		invalidate();
	}

	private String getProgressText() {
		int max = getMax() <= 0 ? 1 : getMax();
		// Integer division floors: progress 37 of max 200 gives 3700 / 200 = 18, shown as "18%".
		return getProgress() * 100 / max + "%";
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int max = getMax() <= 0 ? 1 : getMax();
		float trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// Example: width 300 and paddings of 20 and 20 give a 260 px track; progress 50 of 100
		// puts the centre at 20 + 130 = 150.
		float centerX = getPaddingLeft() + trackWidth * getProgress() / max + imagePaddingLeft;

		String text = getProgressText();
		float bubbleHeight = getBubbleHeight();
		float bubbleWidth = Math.max(textPaint.measureText(text) + bubbleHeight / 2, bubbleHeight);
		// 气泡不超出控件
		centerX = Math.max(bubbleWidth / 2 + 1, Math.min(getWidth() - bubbleWidth / 2 - 1, centerX));
		float top = myPaddingTop;
		bubbleRect.set(centerX - bubbleWidth / 2, top, centerX + bubbleWidth / 2, top + bubbleHeight);
		bubblePaint.setColor(textPaint.getColor());
		canvas.drawRoundRect(bubbleRect, bubbleHeight / 2, bubbleHeight / 2, bubblePaint);

		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float baseline = bubbleRect.centerY() - (fm.ascent + fm.descent) / 2;
		canvas.drawText(text, centerX + textPaddingLeft, baseline + textPaddingTop, textPaint);
	}
}
