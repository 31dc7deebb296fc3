package io.syremex.api;

import io.syremex.math.dimension.Size;

/**
 * The surface the game draws on.
 */
public interface Canvas {

	/** Clears the colour buffer. */
	void clear();

	/** true pauses continuous frames until one is requested; false resumes them. */
	void waitEvents(boolean pauseActions);

	void fullscreen(boolean fullscreen);

	/** The view size in pixels. */
	Size size();

	/** The drawing buffer size in pixels. */
	Size buffer();
}
