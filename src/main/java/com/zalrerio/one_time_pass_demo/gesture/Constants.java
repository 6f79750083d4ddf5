/*
 * Integer state codes for a gesture grid point: normal, selected, wrong.
 */
package com.zalrerio.one_time_pass_demo.gesture;

public class Constants {
	public static final int POINT_STATE_NORMAL = 0;
	public static final int POINT_STATE_SELECTED = 1;
	public static final int POINT_STATE_WRONG = 2;

}
