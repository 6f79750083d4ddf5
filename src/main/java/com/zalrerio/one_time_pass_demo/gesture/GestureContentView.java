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

	/**
	 * @param isVerify whether a finished gesture is compared with passWord
	 * @param passWord the saved code, e.g. "1235789"
	 */
	public GestureContentView(Context context, boolean isVerify, String passWord,
			GestureDrawline.GestureCallBack callBack) {
		super(context);
		for (int i = 0; i < 9; i++) {
			ImageView image = new ImageView(context);
			image.setBackgroundResource(R.drawable.gesture_node_normal);
			addView(image);
			list.add(new GestureDrawline.GesturePoint(i + 1, image));
		}
		gestureDrawline = new GestureDrawline(context, list, isVerify, passWord, callBack);
	}

	/**
	 * Sizes the grid to the smaller side of the space given, centred in it: the touch test of
	 * GestureDrawline, which lies over this view, uses the same bounds that are drawn here.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int blockWidth = Math.min(r - l, b - t) / 3;
		int padding = blockWidth / 6;
		int offsetX = (r - l - 3 * blockWidth) / 2;
		int offsetY = (b - t - 3 * blockWidth) / 2;
		for (int i = 0; i < 9; i++) {
			GestureDrawline.GesturePoint point = list.get(i);
			int left = offsetX + (i % 3) * blockWidth + padding;
			int top = offsetY + (i / 3) * blockWidth + padding;
			point.bounds.set(left, top, left + blockWidth - 2 * padding, top + blockWidth - 2 * padding);
			point.image.layout(point.bounds.left, point.bounds.top, point.bounds.right, point.bounds.bottom);
		}
	}

	/**
	 * Puts the grid and the line view over it into parent, both filling it.
	 */
	public void setParentView(ViewGroup parent) {
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		parent.addView(gestureDrawline, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Clears the drawn path and the points' states after delayTime milliseconds.
	 */
	public void clearDrawlineState(long delayTime) {
		gestureDrawline.clearDrawlineState(delayTime);
	}
}
