package io.syremex.game.core;

import io.syremex.app.AppManifest;

/**
 * App manifest with the loop settings: "fixed" (the default) or "variable", frames and fixed
 * updates per second (60 each by default).
 */
public class GameManifest extends AppManifest {

	public String loopType = "fixed";
	public int fps = 60;
	public int ups = 60;

}
