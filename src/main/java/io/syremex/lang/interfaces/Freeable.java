package io.syremex.lang.interfaces;

/**
 * Releases resources and unregisters listeners.
 */
public interface Freeable {
	void free();
}
