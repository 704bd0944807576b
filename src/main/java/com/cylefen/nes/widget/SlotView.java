/*
 * Extends the game icon view with the number of the slot it shows, so one view carries both the
 * slot and the game it holds.
 */
package com.cylefen.nes.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 游戏栏位，记录栏位ID及其中游戏的ID与名称，gameId为0表示空栏位
 */
public class SlotView extends GameView {

	private int slotId;

	public SlotView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getSlotId() {
		return slotId;
	}

	public void setSlotId(int slotId) {
		this.slotId = slotId;
	}

}
