/*
 * Pairs a slot number with the id of the game it holds; the tests treat game id 0 as an empty
 * slot.
 */
package com.cylefen.nes.entry;

public class Slot {

	private int slotId;
	private int gameId;

	public int getSlotId() {
		return slotId;
	}

	public void setSlotId(int slotId) {
		this.slotId = slotId;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

}
