package io.syremex.game.util;

/**
 * Called once per loop tick; alpha is the part of a tick that passed (1 for a whole tick).
 */
public interface LoopTask {
	void next(float alpha);
}
