package io.syremex.game.util;

/**
 * Runs its task every delay, counted in ticks like Timer (seconds * fps), until cancelled.
 */
public class Interval implements LoopTask {

	private final Runnable task;
	private final float delay;
	private float time;

	Interval(Runnable task, float delay_seconds, int fps) {
		this.task = task;
		this.delay = delay_seconds * fps;
	}

	public final void restart() {
		time = 0;
	}

	@Override
	public final void next(float alpha) {
		if ((time += alpha) >= delay) {
			time -= delay;
			task.run();
		}
	}
}
