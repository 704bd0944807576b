/*
 * One recommended game entry, carried as plain fields: its id, its display name and its icon
 * value.
 */
package com.cylefen.nes.json;

public class RecommendDataElement {

	private int gameID;
	private String gameName;
	private String icon;

	public int getGameID() {
		return gameID;
	}

	public void setGameID(int gameID) {
		this.gameID = gameID;
	}

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

}
