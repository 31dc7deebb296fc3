package co.teldanex.darcade.framework;

import io.syremex.collections.Array;
import io.syremex.xy.easing.Easing;
import io.syremex.xy.easing.Interpolator;

import java.util.Random;

/**
 * Plays a list of two or more keyframes one segment at a time. Each segment lasts the settings'
 * duration, counted in steps at the frame rate, and each step hands the two keyframes of the
 * segment and the eased position between them (0 to 1) to the step callback.
 * <p>
 * A run goes from the first keyframe to the last in order (or, with random, through as many
 * randomly picked keyframes). The next run starts over from the first keyframe or, with back and
 * forth, goes back the other way. After `runs` runs the animation is finished; -1 runs forever.
 */
public class Animator<T> {

	private final Array<T> keyframes;
	private final OnStep<T> onStep;
	private final Interpolator interpolator;
	private final float stepsPerSegment;
	private final int runs;
	private final boolean backAndForth;
	private final boolean interpolate;
	private final Random random;

	private Runnable onStart;
	private Runnable onFinish;

	private int from, to;
	private int segment;
	private int run;
	private float steps;
	private boolean started;
	private boolean finished;

	public Animator(AnimationSettings settings, Array<T> keyframes, OnStep<T> onStep) {
		this.keyframes = keyframes;
		this.onStep = onStep;
		this.interpolator = Easing.interpolator(settings.function, settings.mod);
		this.stepsPerSegment = Math.max(1f, settings.duration * settings.frameRate);
		this.runs = settings.runs;
		this.backAndForth = settings.backAndForth;
		this.interpolate = settings.interpolate;
		this.random = settings.random ? new Random() : null;
		reset();
	}

	public void onStartListener(Runnable listener) {
		onStart = listener;
	}

	public void onFinishListener(Runnable listener) {
		onFinish = listener;
	}

	/**
	 * Back to the first keyframe, not started and not finished.
	 */
	public void reset() {
		from = 0;
		to = next(0, true);
		segment = 0;
		run = 0;
		steps = 0;
		started = false;
		finished = false;
	}

	public boolean isFinished() {
		return finished;
	}

	/**
	 * Advances by `scale` steps. The first step after a reset reports the start, and the step
	 * that ends the last run reports the finish.
	 */
	public void step(float scale) {
		if (finished) return;

		if (!started) {
			started = true;
			if (onStart != null) onStart.run();
		}

		steps += scale;
		float t = Math.min(steps / stepsPerSegment, 1f);
		onStep.step(keyframes.get(from), keyframes.get(to), interpolate ? interpolator.interpolate(t) : (t < 1f ? 0f : 1f));

		if (t < 1f) return;

		steps = 0;
		boolean forward = !backAndForth || run % 2 == 0;
		if (++segment < keyframes.size() - 1) {
			from = to;
			to = next(from, forward);
			return;
		}

		// The run is over.
		segment = 0;
		run++;
		if (runs >= 0 && run >= runs) {
			finished = true;
			if (onFinish != null) onFinish.run();
			return;
		}

		if (backAndForth) {
			from = to;
			to = next(from, !forward);
		} else {
			from = 0;
			to = next(0, true);
		}
	}

	/**
	 * The keyframe after `index` in the given direction, or a random other keyframe.
	 */
	private int next(int index, boolean forward) {
		int size = keyframes.size();
		if (random != null) return (index + 1 + random.nextInt(size - 1)) % size;
		return forward ? index + 1 : index - 1;
	}

	/**
	 * Receives the start and end keyframes of the current segment and the eased position between
	 * them, from 0 to 1.
	 */
	public interface OnStep<T> {
		void step(T start, T end, float t);
	}

	public static class AnimationSettings {

		private Easing.FUNCTION function = Easing.FUNCTION.LINEAR;
		private Easing.MOD mod = Easing.MOD.IN;
		private float duration = 1f;
		private int runs = -1;
		private int frameRate = 60;
		private boolean backAndForth;
		private boolean interpolate = true;
		private boolean random;

		public void setFunction(Easing.FUNCTION function) {
			this.function = function;
		}

		public void setMod(Easing.MOD mod) {
			this.mod = mod;
		}

		/**
		 * Seconds per segment.
		 */
		public void setDuration(float duration) {
			this.duration = duration;
		}

		/**
		 * Number of runs; -1 repeats forever.
		 */
		public void setRuns(int runs) {
			this.runs = runs;
		}

		/**
		 * Steps per second, which turn the duration into steps.
		 */
		public void setFrameRate(int frameRate) {
			this.frameRate = frameRate;
		}

		/**
		 * Every other run goes from the last keyframe back to the first.
		 */
		public void setBackAndForth(boolean backAndForth) {
			this.backAndForth = backAndForth;
		}

		/**
		 * Without interpolation each segment holds its start keyframe and jumps to its end one
		 * when the segment's time is up.
		 */
		public void setInterpolate(boolean interpolate) {
			this.interpolate = interpolate;
		}

		/**
		 * Each next keyframe is picked at random among the others.
		 */
		public void setRandom(boolean random) {
			this.random = random;
		}
	}
}
