/*
 * Data holder for the player's record: an id, a device id string, the point balance and the time
 * of last play.
 */
package com.cylefen.nes.entry;

public class User {

	private int userId;
	private String userIMEI;
	private int points;
	/**
	 * Held in milliseconds; the tests subtract 24 * 3600 * 1000 from it to move it back one day.
	 */
	private long lastPlayDate;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserIMEI() {
		return userIMEI;
	}

	public void setUserIMEI(String userIMEI) {
		this.userIMEI = userIMEI;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public long getLastPlayDate() {
		return lastPlayDate;
	}

	public void setLastPlayDate(long lastPlayDate) {
		this.lastPlayDate = lastPlayDate;
	}

}
