/*
 * App-wide settings: the download link used in shared messages, the slot unlock cost table,
 * network timeouts in milliseconds and reward points, plus mutable paths and a device ID assigned
 * at runtime.
 */
package com.cylefen.nes.utils;

public class ApplicationConstant {

	public static final String APK_DOWNLOAD_URL = "http://games.example/game/download.jsp";
	public static final int UNLOCK_SLOT_COST[] = { 0, 0, 0, 0, 20, 20, 40, 40, 60, 60, 80, 80, 100 };
	public static final int CONNECT_TIME_OUT = 3000;
	public static final int READ_TIME_OUT = 3000;
	public static final int SHARE_REWARD_POINTS = 10;
	public static final int LOGIN_REWARD_POINTS = 20;

	/**
	 * Api's static initializer reads this, so it must be set before Api is first used.
	 */
	public static String MOBILE_PHONE_IMEI;
	public static String GAME_ROOT_PATH;
	public static String CACHE_FILE_PATH;
	public static String SD_CACHE_PATH;
	public static String FILE_PATH;

}
