package co.teldanex.darcade.framework;

import io.syremex.lang.interfaces.Callback;

/**
 * Counts from 0 up to `to`, one count for each `stepSeconds` of loop time. Loop time is counted
 * in calls to next(), one per frame of the game's loop, so the count follows the loop (and stops
 * while it is paused) rather than the wall clock.
 */
public class Counter {

	/** Frames per second of the game's loop: GameManifest's default, which Darcade keeps. */
	private static final int FRAME_RATE = 60;

	private final int to;
	private final long stepFrames;

	private Callback<Integer> onChange;

	private int value;
	private long frames;

	public Counter(int to, long stepSeconds) {
		this.to = to;
		this.stepFrames = stepSeconds * FRAME_RATE;
	}

	public void onChange(Callback<Integer> listener) {
		onChange = listener;
	}

	/**
	 * Starts from 0 and reports it, so a listener can show the starting state.
	 */
	public void start() {
		value = 0;
		frames = 0;
		if (onChange != null) onChange.run(value);
	}

	/**
	 * One frame of loop time; every full step is one count, reported as it is made. Nothing
	 * counts once the counter is done.
	 */
	public void next() {
		if (done() || ++frames < stepFrames) return;
		frames = 0;
		value++;
		if (onChange != null) onChange.run(value);
	}

	public boolean done() {
		return value >= to;
	}
}
