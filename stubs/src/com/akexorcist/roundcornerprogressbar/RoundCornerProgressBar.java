/*
 * Stand-in for RoundCornerProgressBar of the akexorcist library (not served by a registry):
 * a rounded bar filled to progress out of max, read from the RoundCornerProgress attributes
 * (rcMax, rcProgress, rcRadius, rcBackgroundPadding and the colours) that the app declares.
 */
package com.akexorcist.roundcornerprogressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalrerio.one_time_pass_demo.R;

public class RoundCornerProgressBar extends View {
	private final float max;
	private final float radius;
	private final float padding;
	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private float progress;

	public RoundCornerProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerProgress);
		max = a.getFloat(R.styleable.RoundCornerProgress_rcMax, 100);
		progress = a.getFloat(R.styleable.RoundCornerProgress_rcProgress, 0);
		radius = a.getDimension(R.styleable.RoundCornerProgress_rcRadius, 10);
		padding = a.getDimension(R.styleable.RoundCornerProgress_rcBackgroundPadding, 0);
		backgroundPaint.setColor(a.getColor(R.styleable.RoundCornerProgress_rcBackgroundColor, 0xFFDDDDDD));
		progressPaint.setColor(a.getColor(R.styleable.RoundCornerProgress_rcProgressColor, 0xFF3FA9F5));
		a.recycle();
	}

	public void setProgress(float progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(rect, radius, radius, backgroundPaint);
		float inner = getWidth() - 2 * padding;
		rect.set(padding, padding, padding + inner * progress / max, getHeight() - padding);
		canvas.drawRoundRect(rect, radius, radius, progressPaint);
	}
}
