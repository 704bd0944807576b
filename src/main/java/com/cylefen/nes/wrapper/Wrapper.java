/*
 * Static passthrough that returns how many pointers a touch event holds.
 */
package com.cylefen.nes.wrapper;

import android.view.MotionEvent;

public class Wrapper {

	public static int MotionEvent_getPointerCount(MotionEvent event) {
		return event.getPointerCount();
	}

}
