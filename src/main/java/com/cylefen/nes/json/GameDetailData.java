/*
 * Carries one game's detail record, namely its name, description, version number and zip value,
 * through plain getters and setters with no logic of their own.
 */
package com.cylefen.nes.json;

public class GameDetailData {

	private String gameName;
	private String gameDesc;
	private int version;
	private String zip;

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getGameDesc() {
		return gameDesc;
	}

	public void setGameDesc(String gameDesc) {
		this.gameDesc = gameDesc;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

}
