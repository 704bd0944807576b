/*
 * Single callback with no arguments, so an implementer is told only that a key changed.
 */
package com.cylefen.nes.input;

public interface GameKeyListener {

	void onGameKeyChanged();
}
