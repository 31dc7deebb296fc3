/*
 * Runs an action once after a duration counted in loop steps rather than seconds; each next call
 * adds its alpha until the count reaches the duration.
 */
package io.syremex.game.util;

public class Timer implements LoopTask {
	
	private Runnable action;
	private float duration, time;
	
	public Timer(Runnable action, float duration_seconds, int fps) {
		this.action = action;
		// For example, 0.5 seconds at 60 fps gives a duration of 30 steps.
		this.duration = duration_seconds * fps;
		this.time = 0;
	}

	void set(long duration_seconds, int fps) {
		this.duration = duration_seconds * fps;
	}
	
	public final void reset() {
		this.time = 0;
	}
	
	public final boolean finished() {
		return time == -1 || time >= duration;
	}
	
	public final void next() {
		next(1);
	}
	
	@Override
	public final void next(float alpha) {
		// a time of -1 marks a timer that has already fired
		if (time != -1)
			if ((time += alpha) >= duration) {
				time = -1;
				action.run();
			}
	}
}
