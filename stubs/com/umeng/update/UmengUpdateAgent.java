/*
 * Stand-in for the Umeng update SDK (not served by any registry reached here), with only the
 * members the app calls. It keeps its settings and listener; update() stands in for the remote
 * update service, whose newest release comes from the system property "umeng.update.latest" as
 * "<version name>,<size in bytes>,<download address>". When that version is newer than the
 * installed versionName (and, with setUpdateOnlyWifi(true), the active network is Wi-Fi), the
 * listener hears status 0 with that release; otherwise it hears that there is no update.
 */
package com.umeng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class UmengUpdateAgent {

	/** The system property that holds the newest release. */
	public static final String LATEST_PROPERTY = "umeng.update.latest";

	/** The update service's statuses for "a new version" and "no new version". */
	private static final int HAS_UPDATE = 0;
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
		if (listener == null || (updateOnlyWifi && !onWifi(context))) {
			return;
		}
		UpdateResponse latest = latest();
		if (latest != null && isNewer(latest.version, installedVersion(context))) {
			listener.onUpdateReturned(HAS_UPDATE, latest);
		} else {
			listener.onUpdateReturned(NO_UPDATE, null);
		}
	}

	private static boolean onWifi(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = manager.getActiveNetworkInfo();
		return active != null && active.isConnected() && active.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static UpdateResponse latest() {
		String setting = System.getProperty(LATEST_PROPERTY);
		if (setting == null) {
			return null;
		}
		String[] parts = setting.split(",", 3);
		UpdateResponse response = new UpdateResponse();
		response.version = parts[0].trim();
		response.target_size = parts[1].trim();
		response.path = parts[2].trim();
		return response;
	}

	private static String installedVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "0";
		}
	}

	/** Compares dotted version names number by number, a missing part counting as 0. */
	private static boolean isNewer(String version, String installed) {
		String[] a = version.split("\\.");
		String[] b = installed.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}
}
