package io.syremex.app;

import java.io.File;

/**
 * Directories of the running app.
 */
public final class Files {

	/** Set by {@link App#setActivity(AppActivity)}. */
	static AppActivity activity;

	private Files() { }

	/**
	 * The app's cache directory; the JVM temporary directory when no activity is running.
	 */
	public static File cache() {
		return activity == null
			? new File(System.getProperty("java.io.tmpdir"))
			: activity.getCacheDir();
	}

}
