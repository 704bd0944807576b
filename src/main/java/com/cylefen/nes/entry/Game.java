/*
 * Data holder for one game row: its id, name, info text and version, plus a local icon path
 * derived from the id.
 */
package com.cylefen.nes.entry;

import com.cylefen.nes.utils.ApplicationConstant;

public class Game {

	private int id;
	private String name;
	private String info;
	private int version;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * 游戏图标的本地路径，即CacheThread缓存的图标文件
	 */
	public String getSmallIcon() {
		// Depends on SD_CACHE_PATH having been set at launch; game 3 maps to SD_CACHE_PATH +
		// "3_icon.png".
		return ApplicationConstant.SD_CACHE_PATH + id + "_icon.png";
	}

}
