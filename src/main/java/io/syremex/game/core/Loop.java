package io.syremex.game.core;

/**
 * Clock that turns the frames it is called for into steps of a {@link GameLoop}.
 */
public abstract class Loop {

	/** Longest time one frame catches up, in nanoseconds. */
	private static final long MAX_FRAME = 250_000_000L;

	protected final GameLoop game;
	private final int fps;
	private long last;

	protected Loop(GameLoop game, int fps) {
		this.game = game;
		this.fps = fps;
		now();
	}

	/** Runs the steps due since the previous call. */
	public abstract void next();

	/** Frames per second the loop is meant for. */
	public int fps() {
		return fps;
	}

	/** Fixed updates per second. */
	public abstract int ups();

	/**
	 * Restarts the clock at the current time, so the time since the previous frame (a pause, a
	 * long load) is not replayed.
	 */
	public void now() {
		last = System.nanoTime();
	}

	/**
	 * Nanoseconds since the previous call (or {@link #now()}), at most a quarter of a second.
	 */
	protected long elapsed() {
		long time = System.nanoTime();
		long elapsed = time - last;
		last = time;
		return Math.min(elapsed, MAX_FRAME);
	}

}
