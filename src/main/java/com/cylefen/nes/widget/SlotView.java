package com.cylefen.nes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 游戏栏位，记录栏位ID及其中游戏的ID与名称，gameId为0表示空栏位
 */
public class SlotView extends ImageView {

	private int slotId;
	private int gameId;
	private String gameName;

	public SlotView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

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

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

}
