/*
 * An ImageView for a recommended game that also carries that game's id and name, so a click
 * handler can read them from the view itself. The two-argument constructor lets the view be
 * inflated from layout XML.
 */
package com.cylefen.nes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 推荐游戏的图标，记录所代表游戏的ID与名称
 */
public class GameView extends ImageView {

	private int gameId;
	private String gameName;

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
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
