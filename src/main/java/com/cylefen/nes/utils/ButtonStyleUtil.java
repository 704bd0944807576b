/*
 * Shows a pressed state by halving a view's opacity and restores it by setting full opacity.
 */
package com.cylefen.nes.utils;

import android.view.View;

public class ButtonStyleUtil {

	private static final float SELECT_ALPHA = 0.5f;

	/**
	 * 按下样式：半透明
	 */
	public static void useButonSelectStyle(View view) {
		view.setAlpha(SELECT_ALPHA);
	}

	/**
	 * 常态样式：不透明
	 */
	public static void useButonNotSelectStyle(View view) {
		view.setAlpha(1f);
	}

}
