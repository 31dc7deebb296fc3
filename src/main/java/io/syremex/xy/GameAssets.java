package io.syremex.xy;

import io.syremex.api.Files;
import io.syremex.app.App;
import io.syremex.app.AppManifest;
import io.syremex.collections.Array;
import io.syremex.files.FileUtils;
import io.syremex.lang.interfaces.Callback;
import io.syremex.tasks.Task;
import io.syremex.xy.scene.Scene;
import io.syremex.xy.scene.file.SceneAssets;
import io.syremex.xy.scene.file.SceneAssetsUtils;
import io.syremex.xy.scene.file.SceneFile;
import io.syremex.xy.scene.file.TextureDefinition;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where a game's scenes, sprites and textures are looked up, and the files it reads and writes.
 * The three paths default to res://scenes/, res://sprites/ and res://textures/ (the class path)
 * and are taken from the manifest properties "scenesPath", "spritesPath" and "texturesPath" when
 * set. Each path must end with a separator.
 */
public class GameAssets {

	private final App app;
	private final String scenesPath, spritesPath, texturesPath;

	/**
	 * Plain paths and FileUtils URIs (res://, sd://, http(s)://), with the app's files directory as
	 * internalDir (nothing in the game sets another, so setInternalDir is ignored).
	 */
	private final Files files = new Files() {
		@Override
		public File internalDir() {
			return app.activity().getFilesDir();
		}

		@Override
		public void setInternalDir(String dir) {
		}

		@Override
		public OutputStream write(File file) {
			return FileUtils.write(file.getAbsolutePath());
		}

		@Override
		public OutputStream write(String dir, String name) {
			return write(dir + name);
		}

		@Override
		public OutputStream write(String dstPath) {
			return FileUtils.write(FileUtils.fileFromURI(dstPath).getAbsolutePath());
		}

		@Override
		public InputStream open(File file) {
			return FileUtils.open(file);
		}

		@Override
		public InputStream open(String path) {
			return FileUtils.open(path);
		}

		@Override
		public InputStream open(String fromDir, String fileName) {
			return FileUtils.open(fromDir + fileName);
		}
	};

	public GameAssets(App app, AppManifest manifest) {
		this.app = app;
		scenesPath = manifest.getProperty("scenesPath", "res://scenes/");
		spritesPath = manifest.getProperty("spritesPath", "res://sprites/");
		texturesPath = manifest.getProperty("texturesPath", "res://textures/");
	}

	public Files files() {
		return files;
	}

	public String spritesPath() {
		return spritesPath;
	}

	public String texturesPath() {
		return texturesPath;
	}

	/** Loads "<scenes path><sceneName>.scene", its textures, and builds its Scene. */
	public SceneFile sceneFile(String sceneName) {
		return sceneFile(sceneName, false, false);
	}

	/**
	 * The loading path used when switching scenes: the scene is loaded on the next frame, through
	 * the app's task queue on the thread that draws, then handed to onLoaded. So whatever onLoaded
	 * does never runs in the middle of a screen's step.
	 */
	public void sceneFile(String sceneName, Callback<SceneFile> onLoaded) {
		app.queue(new Task(true, true) {
			@Override
			public void run() {
				onLoaded.run(sceneFile(sceneName));
			}
		});
	}

	/**
	 * @param fileOnly only read the file: no textures are loaded and scene() stays null
	 * @param fromFilesDir read "<files().internalDir()>/<sceneName>.scene" instead of the scenes path
	 */
	public SceneFile sceneFile(String sceneName, boolean fileOnly, boolean fromFilesDir) {
		String dir = fromFilesDir ? files.internalDir().getAbsolutePath() + "/" : scenesPath;
		SceneFile sceneFile = new SceneFile(sceneName, this).loadFrom(files, dir);
		// loadFrom only logs what it cannot read; a file never read keeps header version 0.
		if (sceneFile.header().version == 0)
			throw new IllegalStateException("Scene file not read: " + dir + sceneName + SceneFile.EXTENSION);
		if (fileOnly) return sceneFile;

		SceneAssets assets = sceneFile.assets();
		assets.set();
		Array<TextureDefinition> textures = assets.texturesList;
		// The loaded definitions replace the read ones, so SceneAssets.free() releases them.
		for (int i = 0, size = textures == null ? 0 : textures.size(); i < size; i++) {
			TextureDefinition td = textures.get(i);
			textures.set(i, SceneAssetsUtils.loadTexture(assets, texturesPath, td.textureName, td.renderIndex));
		}
		new Scene(sceneFile);
		return sceneFile;
	}
}
