/*
 * Keeps one shared registry of one-shot timers and repeating intervals, sized in steps from the
 * loop's fps. The first get call creates it, and later calls cancel every pending task and adopt
 * the new loop's fps. The static timer and interval factories return null until get has run. Each
 * next call advances every registered timer and interval by alpha, dropping finished timers while
 * autoremove is on.
 */
package io.syremex.game.util;

import io.syremex.collections.Array;
import io.syremex.collections.ArrayIterator;
import io.syremex.game.core.Loop;

public final class Timing implements LoopTask {

	private int fps;
	
	private static Timing timing;
	
	private final Array<Timer> timers;
	private final Array<Interval> loops;

	/**
	 * The iterators are created once and reset at the start of each next call so they can be
	 * reused.
	 */
	private ArrayIterator<Timer> timer_it;
	private ArrayIterator<Interval> inter_it;
	
	private Timer timer;
	
	/**
	 * When false, fired timers stay registered, and calling reset on one makes it count and fire
	 * again.
	 */
	private boolean autoremove = true;
	
	private Timing(Loop loop) {
		this.fps = loop.fps();
		
		this.timers = new Array<Timer>();
		this.loops = new Array<Interval>();
		
		this.timer_it = timers.iterator();
		this.inter_it = loops.iterator();
	}
	
	public static Timing get(Loop loop) {
		if (timing == null)
			timing = new Timing(loop);
		else {
			cancelAll();
			timing.fps = loop.fps();
		}

		return timing;
	}
	
	public static void removeTimersWhenFinished(boolean value) {
		if (timing != null)
			timing.autoremove = value;
	}
	
	public static void cancelAll() {
		if (timing == null)
			return;
		
		timing.timers.empty();
		timing.loops.empty();
	}
	
	public static Interval interval(Runnable task, float delay) {
		if (timing != null) {
			Interval loop  = new Interval(task, delay, timing.fps);
			timing.loops.add(loop);
			
			return loop;
		}
		
		return null;
	}
	
	public static Timer timer(Runnable task, float delay) {
		if (timing != null) {
			Timer timer = new Timer(task, delay, timing.fps);
			timing.timers.add(timer);
			
			return timer;
		}
		
		return null;
	}
	
	public static void cancel(Interval interval) {
		interval.restart();
		timing.loops.remove(interval);
	}
	
	/**
	 * Resetting sets the timer's count back to zero, so a fired or partly run timer is cleared
	 * before it leaves the list.
	 */
	public static void cancel(Timer timer) {
		timer.reset();
		timing.timers.remove(timer);
	}
	
	@Override
	public final void next(float alpha) {
		
		if (timers.isEmpty() == false) {
			timer_it.reset();
			
			while (timer_it.hasNext()) {
				timer = timer_it.next();
				timer.next(alpha);
				
				if (autoremove)
					if (timer.finished())
						timer_it.remove();
			}
		}
		
		if (loops.isEmpty() == false) {
			inter_it.reset();
			
			while (inter_it.hasNext())
				inter_it.next().next(alpha);
		}
	}
	
}
