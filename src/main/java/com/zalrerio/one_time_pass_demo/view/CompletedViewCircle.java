package com.zalrerio.one_time_pass_demo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalrerio.one_time_pass_demo.R;

/**
 * A filled circle inside a ring; the ring is drawn in ringColor up to progress out of 400
 * (a 40-second step in 100 ms ticks) over ringColor2, with the token text inside the circle.
 */
public class CompletedViewCircle extends View {
	private static final float TOTAL_PROGRESS = 400;

	private final float radius;
	private final float strokeWidth;
	private final float textOffsetY;
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ringBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	private float progress;
	private String text = "";

	public CompletedViewCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TasksCompletedView);
		radius = a.getDimension(R.styleable.TasksCompletedView_radius, 80);
		strokeWidth = a.getDimension(R.styleable.TasksCompletedView_strokeWidth, 10);
		textOffsetY = a.getDimension(R.styleable.TasksCompletedView_Y, 0);
		circlePaint.setColor(a.getColor(R.styleable.TasksCompletedView_circleColor, 0xFFFFFFFF));
		ringPaint.setColor(a.getColor(R.styleable.TasksCompletedView_ringColor, 0xFF3FA9F5));
		ringBackPaint.setColor(a.getColor(R.styleable.TasksCompletedView_ringColor2, 0xFFCCCCCC));
		a.recycle();
		for (Paint p : new Paint[] { ringPaint, ringBackPaint }) {
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(strokeWidth);
		}
		textPaint.setColor(0xFF333333);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Sets the ring's fill, out of 400, and the text in its middle, then redraws.
	 */
	public void setProgress(float progress, String text) {
		this.progress = progress;
		this.text = text;
		setContentDescription(text);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		canvas.drawCircle(cx, cy, radius, circlePaint);
		float ringRadius = radius + strokeWidth / 2;
		oval.set(cx - ringRadius, cy - ringRadius, cx + ringRadius, cy + ringRadius);
		canvas.drawArc(oval, 0, 360, false, ringBackPaint);
		canvas.drawArc(oval, -90, 360 * Math.min(progress, TOTAL_PROGRESS) / TOTAL_PROGRESS, false, ringPaint);
		// radius / 2 high, narrowed to 1.6 radius wide so that the text stays inside the circle
		textPaint.setTextSize(radius / 2);
		float textWidth = textPaint.measureText(text);
		if (textWidth > radius * 1.6f) {
			textPaint.setTextSize(radius / 2 * radius * 1.6f / textWidth);
		}
		canvas.drawText(text, cx, cy + textOffsetY - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}
}
