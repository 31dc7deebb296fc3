package co.teldanex.darcade.gameplay;

import io.syremex.log.Logger;

/**
 * Play statistics of one area, the stretch after a checkpoint: how many attempts it took and
 * whether it was skipped. Each entry is written to the log.
 */
public class AreaStats {

	private final String area;
	private int checkpoint;
	private int attempts = 1;

	public AreaStats(String area) {
		this.area = area;
	}

	/**
	 * Logs the current area as passed or skipped.
	 */
	public void log(boolean skipped) {
		Logger.log(area + " area " + checkpoint + ": " + attempts + " attempts" + (skipped ? ", skipped" : ""));
	}

	/**
	 * Starts the area after the given checkpoint, at its first attempt.
	 */
	public void set(int checkpoint) {
		this.checkpoint = checkpoint;
		attempts = 1;
	}

	public void increaseAttempts() {
		attempts++;
	}
}
