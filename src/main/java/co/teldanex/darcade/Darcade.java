package co.teldanex.darcade;

import io.syremex.game.core.GameManifest;
import io.syremex.xy.GameInstance;
import io.syremex.xy.scene.file.SceneFileUtils;

/**
 * The game's main class (string resource SyremexAppMain): a fixed 60 ups loop on a 1280x720 canvas,
 * starting on the scene "menu".
 */
public class Darcade extends GameInstance {

	@Override
	public GameManifest manifest() {
		GameManifest manifest = new GameManifest();
		manifest.title("Darcade").size(1280, 720);
		return manifest;
	}

	@Override
	public void load() {
		super.load();
		SceneFileUtils.loadAndSet(this, "menu");
	}
}
