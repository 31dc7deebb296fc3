package io.syremex.game.core;

/**
 * Runs fixedStep once per 1 / ups seconds of elapsed time, as many times as are due, then one
 * variableStep with the leftover fraction of a step as alpha.
 */
public class FixedStep extends Loop {

	private final int ups;
	private final long step;
	private long accumulator;

	public FixedStep(GameLoop game, int fps, int ups) {
		super(game, fps);
		this.ups = ups;
		this.step = 1_000_000_000L / ups;
	}

	@Override
	public void next() {
		long elapsed = elapsed();
		accumulator += elapsed;

		while (accumulator >= step) {
			game.fixedStep();
			accumulator -= step;
		}

		game.variableStep(elapsed / 1e9f, accumulator / (double) step);
	}

	@Override
	public int ups() {
		return ups;
	}

	/** Restarts the clock and drops the part of a step already counted. */
	@Override
	public void now() {
		super.now();
		accumulator = 0;
	}

}
