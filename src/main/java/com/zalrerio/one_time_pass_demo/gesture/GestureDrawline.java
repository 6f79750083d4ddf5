/*
 * Turns touches into a gesture code over points whose bounds GestureContentView lays out. Down and
 * move events select each point under the finger once, in order, and onDraw joins their centres,
 * plus a trailing line to the finger. Lifting the finger builds the code from the point numbers
 * and reports it; in verify mode it also compares the code with passWord and marks a mismatch in
 * red. Input then stays locked until clearDrawlineState resets the points, the colour and the list
 * after its delay.
 */
package com.zalrerio.one_time_pass_demo.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zalrerio.one_time_pass_demo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows a touch over the gesture points: each point reached is selected once, lines join
 * the selected points, and lifting the finger turns them into a code of point numbers.
 */
public class GestureDrawline extends View {

	public interface GestureCallBack {
		void onGestureCodeInput(String inputCode);

		void checkedSuccess();

		void checkedFail();
	}

	/**
	 * Pairs a point number from 1 to 9 with its image; any state other than selected or wrong
	 * shows the normal drawable.
	 */
	static class GesturePoint {
		/** Where the point is drawn and touched; GestureContentView sets it when it lays out. */
		final Rect bounds = new Rect();
		final int num;
		final ImageView image;

		GesturePoint(int num, ImageView image) {
			this.num = num;
			this.image = image;
		}

		void setPointState(int state) {
			if (state == Constants.POINT_STATE_SELECTED) {
				image.setBackgroundResource(R.drawable.gesture_node_pressed);
			} else if (state == Constants.POINT_STATE_WRONG) {
				image.setBackgroundResource(R.drawable.gesture_node_wrong);
			} else {
				image.setBackgroundResource(R.drawable.gesture_node_normal);
			}
		}
	}

	/**
	 * The same list GestureContentView fills and lays out, so the bounds tested here are the ones
	 * drawn.
	 */
	private final List<GesturePoint> list;
	/**
	 * Order of touch is the order of the code: touching 1, then 5, then 9 gives "159".
	 */
	private final List<GesturePoint> selected = new ArrayList<GesturePoint>();
	private final boolean isVerify;
	private final String passWord;
	private final GestureCallBack callBack;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * False from a finished gesture until the clear runnable runs; in that time touches are
	 * consumed and ignored.
	 */
	private boolean isDrawEnable = true;
	private boolean touching;
	private float fingerX, fingerY;

	public GestureDrawline(Context context, List<GesturePoint> list, boolean isVerify,
			String passWord, GestureCallBack callBack) {
		super(context);
		this.list = list;
		this.isVerify = isVerify;
		this.passWord = passWord;
		this.callBack = callBack;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(10);
		paint.setColor(0xFF3FA9F5);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isDrawEnable) {
			return true;
		}
		fingerX = event.getX();
		fingerY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			touching = true;
			for (GesturePoint point : list) {
				// Only a point whose bounds hold the event's position is added, so one passed over
				// between two move events is skipped; a point already selected is never added
				// twice.
				if (!selected.contains(point) && point.bounds.contains((int) fingerX, (int) fingerY)) {
					point.setPointState(Constants.POINT_STATE_SELECTED);
					selected.add(point);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			touching = false;
			// A lift with nothing selected reports nothing and leaves drawing enabled.
			if (selected.isEmpty()) {
				break;
			}
			isDrawEnable = false;
			StringBuilder code = new StringBuilder();
			for (GesturePoint point : selected) {
				code.append(point.num);
			}
			callBack.onGestureCodeInput(code.toString());
			// The code is reported in both modes; only verify mode compares it and calls success
			// or fail.
			if (isVerify) {
				if (code.toString().equals(passWord)) {
					callBack.checkedSuccess();
				} else {
					paint.setColor(0xFFC70C1E);
					for (GesturePoint point : selected) {
						point.setPointState(Constants.POINT_STATE_WRONG);
					}
					callBack.checkedFail();
				}
			}
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Segments join consecutive selected centres: three points give two lines.
		for (int i = 1; i < selected.size(); i++) {
			Rect from = selected.get(i - 1).bounds;
			Rect to = selected.get(i).bounds;
			canvas.drawLine(from.exactCenterX(), from.exactCenterY(), to.exactCenterX(), to.exactCenterY(), paint);
		}
		if (touching && !selected.isEmpty()) {
			Rect last = selected.get(selected.size() - 1).bounds;
			canvas.drawLine(last.exactCenterX(), last.exactCenterY(), fingerX, fingerY, paint);
		}
	}

	void clearDrawlineState(long delayTime) {
		// Posted to the view's queue, so the reset runs on the UI thread after delayTime ms; the
		// red colour and wrong states stay visible until then.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				for (GesturePoint point : selected) {
					point.setPointState(Constants.POINT_STATE_NORMAL);
				}
				selected.clear();
				paint.setColor(0xFF3FA9F5);
				isDrawEnable = true;
				invalidate();
			}
		}, delayTime);
	}
}
