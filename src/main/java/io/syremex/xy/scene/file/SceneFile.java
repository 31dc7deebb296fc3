/*
 * Reads and writes a scene's file in binary and JSON forms: a signature, then header, assets,
 * settings and node tree. Each of those parts is its own entity that keeps a back reference to
 * this file. While writing, the scene's root is flattened once and exposed through
 * getFlatSceneTree so SceneAssets can derive sprite and class names; the list is dropped
 * afterwards. Reading opens path + name + ".scene", checks the signature and reads the four parts
 * back in the same order.
 */
package io.syremex.xy.scene.file;

import io.syremex.api.Files;
import io.syremex.collections.Array;
import io.syremex.files.AssetFileAdapter;
import io.syremex.files.DataFile;
import com.grack.nanojson.JsonStringWriter;
import io.syremex.log.Logger;
import io.syremex.xy.GameAssets;
import io.syremex.xy.scene.EditorScene;
import io.syremex.xy.scene.Scene;
import io.syremex.xy.scene.SceneNode;

import java.io.IOException;

public final class SceneFile extends AssetFileAdapter<SceneFile>
{
	public static final String EXTENSION = ".scene";
	//-----------------------------------------------------
	private final GameAssets gameAssets;

	/**
	 * Must be set before write or writeAsJson, which flatten its root; the two-argument
	 * constructor leaves it null.
	 */
	public Scene scene;
	private final SceneFileHeader header;
	private final SceneAssets assets;
	private final SceneSettings settings;
	private final SceneTreeDefinition tree;
	private Array<SceneNode> flatSceneTree;
	//-----------------------------------------------------
	
	public SceneFile(String sceneName, GameAssets assets) {
		this(sceneName, null, assets);
	}
	
	public SceneFile(String sceneName, Scene scene, GameAssets assets) {
		super();
		setFileName(sceneName);
		this.header = new SceneFileHeader(this);
		this.assets = new SceneAssets(this);
		this.settings = new SceneSettings(this);
		this.tree = new SceneTreeDefinition(this);
		this.gameAssets = assets;
		
		this.scene = scene;
	}
	
	/**
	 * The tree definition receives the scene cast to EditorScene, so any other Scene type fails
	 * here with a ClassCastException.
	 */
	public SceneFile setScene(Scene scene) {
		this.scene = scene;
		tree.setScene((EditorScene)scene);
		return this;
	}
	
	//-----------------------------------------------------
	public SceneFileHeader header() {return header;}
	public SceneAssets assets() {return assets;}
	public SceneSettings settings() {return settings;}
	
	public SceneTreeDefinition sceneTreeDefinition() {return this.tree;}
	
	public Scene scene() {return scene;}
	
	public Array<String> textures() {return assets.texturesNames;}
	
	//-----------------------------------------------------
	
	final GameAssets gameAssets() {return gameAssets;}
	
	final Array<SceneNode> getFlatSceneTree() {
		return flatSceneTree;
	}
	
	//-----------------------------------------------------
	//Writing
	//-----------------------------------------------------
	@Override
	public void write(DataFile to) throws IOException
	{
		to.writeSignature(signature());
		
		// Must come before to.write(assets), which reads this list.
		flatSceneTree = scene.root().getFlattened();
		
		to.write(header);
		to.write(assets);
		to.write(settings);
		to.write(tree);
		
		// Cleared so the list is only visible during a write.
		flatSceneTree = null;
	}
	
	@Override
	public void writeAsJson(JsonStringWriter j, String fieldName, boolean named) {
		j = j.object(DataFile.Entity.getJsonObjectNameOrDefault(fieldName, this));
		j.value("signature", signature());
		
		flatSceneTree = scene.root().getFlattened();
		
		header.writeAsJson(j,"header", true);
		assets.writeAsJson(j,"assets", true);
		settings.writeAsJson(j,"settings", true);
		tree.writeAsJson(j,"tree", true);
		
		flatSceneTree = null;
		
		j.end();
	}

	//-----------------------------------------------------
	//Reading
	//-----------------------------------------------------
	@Override
	public void read(DataFile from) throws IOException
	{
		// Same order as write(); loadFrom checks the signature before this runs.
		from.read(header);
		from.read(assets);
		from.read(settings);
		from.read(tree);
	}

	public DataFile readFrom(Files files, String path) throws Exception {
		// For path "scenes/" and name "level1" this opens "scenes/level1.scene".
		return new DataFile().setForReading( files.open(path+fileName()+extension()) );
	}

	@Override
	public SceneFile loadFrom(Files files, String path) {
		// Any failure, including a wrong signature, is only logged, and this instance is returned
		// either way, possibly only partly read.
		try(DataFile from = readFrom(files, path)) {
			if(!from.checkSignature(signature())) {
				throw new DataFile.WrongFileSignature(fileName());
			}

			from.read(this);
		}
		catch(Exception e) {
			Logger.trace(e);
		}

		return this;
	}
	
	@Override
	public String extension() {
		return EXTENSION;
	}
	
	@Override
	public String signature() {
		return "%SSF";
	}
	
	@Override
	public int version() {return 1;}
}
