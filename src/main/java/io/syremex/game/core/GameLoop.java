package io.syremex.game.core;

/**
 * What a {@link Loop} drives.
 */
public interface GameLoop {

	/** One update of 1 / ups seconds. */
	void fixedStep();

	/**
	 * One frame.
	 *
	 * @param delta seconds since the previous frame
	 * @param alpha fraction of a fixed step left over after the fixed steps of this frame (1 for
	 *              a variable step)
	 */
	void variableStep(float delta, double alpha);

}
