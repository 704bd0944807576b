/*
 * Names of the events reported for game downloads, slot unlocks and shares.
 */
package com.cylefen.nes.utils;

public class EventConstant {

	public static String DOWNLOAD_GAME_EVENT = "downloadGameEvent";
	public static String UNLOCK_SLOT_EVENT = "unlockSlotEvent";
	public static String WEIXIN_SHARE_EVENT = "weixinShareEvent";

}
