/*
 * Tracks one play session's lives, continues, collected views and checkpoint progress, and reports
 * each change to a single GamePlaySessionEventsListener. Callers drive it through the fire*
 * methods. firePlayerDead spends a life and either resets the area or, at zero lives, reports game
 * over or a connection error, after which fireContinue refills the lives. fireSkipArea and
 * fireDoNotSkipArea settle a skip prompt. Checkpoint progress and attempts go to an AreaStats for
 * the area, and a rose fraction derived from consumed lives and the required ad count is
 * recomputed at construction and on each death.
 */
package co.teldanex.darcade.gameplay;

import co.teldanex.darcade.components.scenes.GamePlay;
import co.teldanex.darcade.firebase.AdMob;
import co.teldanex.darcade.firebase.RemoteConfig;

import io.syremex.math.MathUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class GamePlaySession {

	private final GamePlay settings;
	private final GamePlaySessionEventsListener listener;

	private int currentLives;
	private int attemptsLeft;
	private int viewsCollected;
	private AreaStats stats;
	private int reqAds;
	private int currentCheckpoint;
	private int consumedLives;
	private float roseLoading = 0.0f;

	public GamePlaySession (GamePlay settings, GamePlaySessionEventsListener listener, int totalCheckpoints, String area) {
		this.settings = settings;
		this.listener = listener;

		this.currentLives = settings.lives;
		this.attemptsLeft = settings.continues;
		this.viewsCollected = 0;
		this.stats = new AreaStats(area);

		if (!settings.isChallenge)
			this.reqAds = RemoteConfig.getRequiredAds();
		else
			reqAds = 0;

		this.currentCheckpoint = MathUtils.clamp(0, 0, totalCheckpoints - 1);
		this.consumedLives = settings.consumedLives;

		setRoseLoading();
	}

	private void setRoseLoading () {
		// The +1 keeps the divisor above zero when reqAds is 0, as in challenge sessions; e.g. 3
		// consumed lives, 2 required ads and 3 lives per run give 3 / 7 ≈ 0.43.
		roseLoading = (float) consumedLives / (float) (reqAds * settings.lives + 1);
	}

	public int getCurrentCheckpoint () {
		return currentCheckpoint;
	}

	public int getViewsCollected () {
		return viewsCollected;
	}

	public int getCurrentLives () {
		return currentLives;
	}

	public float getRoseLoading () {
		return roseLoading;
	}

	public void fireViewCollected () {
		viewsCollected++;

		listener.onViewsChange(viewsCollected);
	}

	public void fireCheckPointReached (int checkpoint) {
		currentCheckpoint = checkpoint;

		// Stats are logged at every checkpoint, but the area position is stored only outside
		// challenge mode.
		stats.log(false);

		if (!settings.isChallenge)
			stats.set(currentCheckpoint);
	}

	public void firePlayerDead () {
		currentLives--;
		consumedLives++;

		setRoseLoading();

		listener.onRoseChange(roseLoading);
		listener.onLivesChange(currentLives);

		// showSkipOption returns false, so while lives remain the reset branch is the one taken
		// and the attempt is counted.
		if (currentLives > 0) {
			if (showSkipOption()) {
				listener.onSkipAreaAvailable();
			}
			else {
				listener.onReset();

				stats.increaseAttempts();
			}
		}
		else {
			// At zero lives a game over is reported only while AdMob reports a connection, and the
			// listener receives the continues count from before the decrement; without a
			// connection attemptsLeft stays unchanged.
			if (AdMob.isConnected())
				listener.onGameOver(attemptsLeft--);
			else
				listener.onInternetConnectionError();
		}
	}

	public void fireContinue () {
		onContinueGranted();
	}

	private void onContinueResult (AtomicBoolean granted) {
		if (granted.get())
			onContinueGranted();
		else
			listener.onContinueDenied();
	}

	private static void setAtomicTrue (AtomicBoolean flag) {
		flag.set(true);
	}

	public void fireSkipArea () {
		// Skipping logs the skip and advances the checkpoint by one; the listener is sent a rose
		// of 0 directly rather than through setRoseLoading.
		consumedLives = 0;

		stats.log(true);
		stats.set(++currentCheckpoint);

		listener.onSkipAreaResult(true);
		listener.onRoseChange(0.0f);
	}

	public void fireDoNotSkipArea () {
		consumedLives = 0;

		stats.increaseAttempts();

		listener.onSkipAreaResult(false);
		listener.onRoseChange(0.0f);
	}

	private void onContinueGranted () {
		// Refills lives to the configured count and notifies the listener, then counts a new
		// attempt before reporting the continue.
		currentLives = settings.lives;

		listener.onLivesChange(currentLives);

		stats.increaseAttempts();

		listener.onContinueGranted();
	}

	private boolean showSkipOption () {
		return false;
	}

	public interface OnGameOverListener {

		void onGameOver (int continuesLeft);

	}

	public interface OnLivesChangeListener {

		void onLivesChange (int lives);

	}

	public interface OnViewsChangeListener {

		void onViewsChange (int views);

	}

	/**
	 * Single callback target for every session event; each fire* method calls several of these in
	 * a fixed order, e.g. firePlayerDead sends onRoseChange before onLivesChange.
	 */
	public interface GamePlaySessionEventsListener {

		void onGameOver (int continuesLeft);

		void onLivesChange (int lives);

		void onViewsChange (int views);

		void onReset ();

		void onSkipAreaAvailable ();

		void onSkipAreaResult (boolean skip);

		void onContinueGranted ();

		void onContinueDenied ();

		void onRoseChange (float rose);

		void onInternetConnectionError ();

	}

}
