/*
 * Stand-in for the Umeng update SDK (not served by any registry reached here), with only the
 * members the app calls. It keeps its settings and listener; update() stands in for the remote
 * update service, which cannot be reached here, and answers the listener that there is no update.
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	/** The update service's status for "no new version". */
	private static final int NO_UPDATE = 1;

	private static final String TAG = "UmengUpdateAgent";

	private static boolean updateOnlyWifi;
	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener listener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		Log.i(TAG, "update check, onlyWifi=" + updateOnlyWifi + " autoPopup=" + updateAutoPopup);
		if (listener != null) {
			listener.onUpdateReturned(NO_UPDATE, null);
		}
	}
}
