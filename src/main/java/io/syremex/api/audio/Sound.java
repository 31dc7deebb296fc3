/*
 * A sound that can be played; play() starts it, returning nothing.
 */
package io.syremex.api.audio;

public interface Sound {
	void play();
}
