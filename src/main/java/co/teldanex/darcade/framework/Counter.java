package co.teldanex.darcade.framework;

import io.syremex.lang.interfaces.Callback;

/**
 * Counts from 0 up to `from`, one count for each `stepSeconds` of time that passes between
 * calls to next(). Time outside next() calls after start() is counted as well, so a counter
 * that is not stepped for a while catches up on the next call.
 */
public class Counter {

	private final int from;
	private final long stepNanos;

	private Callback<Integer> onChange;

	private int value;
	private long last;
	private long elapsed;

	public Counter(int from, long stepSeconds) {
		this.from = from;
		this.stepNanos = stepSeconds * 1_000_000_000L;
	}

	public void onChange(Callback<Integer> listener) {
		onChange = listener;
	}

	/**
	 * Starts from 0 and reports it, so a listener can show the starting state.
	 */
	public void start() {
		value = 0;
		elapsed = 0;
		last = System.nanoTime();
		if (onChange != null) onChange.run(value);
	}

	/**
	 * Adds the time since the previous call; every full step is one count, reported as it is
	 * made. Nothing counts once the counter is done.
	 */
	public void next() {
		long now = System.nanoTime();
		elapsed += now - last;
		last = now;
		while (elapsed >= stepNanos && !done()) {
			elapsed -= stepNanos;
			value++;
			if (onChange != null) onChange.run(value);
		}
	}

	public boolean done() {
		return value >= from;
	}
}
