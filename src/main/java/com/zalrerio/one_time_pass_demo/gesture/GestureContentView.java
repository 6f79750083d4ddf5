package com.zalrerio.one_time_pass_demo.gesture;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalrerio.one_time_pass_demo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3×3 grid of gesture points, numbered 1 to 9 row by row, with a GestureDrawline over it
 * that follows the finger and checks the drawn code.
 */
public class GestureContentView extends ViewGroup {
	private final List<GestureDrawline.GesturePoint> list = new ArrayList<GestureDrawline.GesturePoint>();
	private final GestureDrawline gestureDrawline;
	private final int blockWidth;

	/**
	 * @param isVerify whether a finished gesture is compared with passWord
	 * @param passWord the saved code, e.g. "1235789"
	 */
	public GestureContentView(Context context, boolean isVerify, String passWord,
			GestureDrawline.GestureCallBack callBack) {
		super(context);
		blockWidth = getResources().getDisplayMetrics().widthPixels / 3;
		int padding = blockWidth / 4;
		for (int i = 0; i < 9; i++) {
			ImageView image = new ImageView(context);
			image.setBackgroundResource(R.drawable.gesture_node_normal);
			addView(image);
			int left = (i % 3) * blockWidth + padding;
			int top = (i / 3) * blockWidth + padding;
			list.add(new GestureDrawline.GesturePoint(left, top, left + blockWidth - 2 * padding,
					top + blockWidth - 2 * padding, i + 1, image));
		}
		gestureDrawline = new GestureDrawline(context, list, isVerify, passWord, callBack);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (GestureDrawline.GesturePoint point : list) {
			point.image.layout(point.bounds.left, point.bounds.top, point.bounds.right, point.bounds.bottom);
		}
	}

	/**
	 * Puts the grid and the line view over it into parent, as a square of the screen's width.
	 */
	public void setParentView(ViewGroup parent) {
		int width = blockWidth * 3;
		parent.addView(this, new LayoutParams(width, width));
		parent.addView(gestureDrawline, new LayoutParams(width, width));
	}

	/**
	 * Clears the drawn path and the points' states after delayTime milliseconds.
	 */
	public void clearDrawlineState(long delayTime) {
		gestureDrawline.clearDrawlineState(delayTime);
	}
}
