package io.syremex.xy.scene;

import io.syremex.collections.Map;
import io.syremex.files.DataFile;
import io.syremex.xy.GameAssets;
import io.syremex.xy.scene.file.NodeDefinition;
import io.syremex.xy.scene.file.SceneFile;
import io.syremex.xy.scene.file.WorldDefinition;

import java.io.IOException;

/**
 * The tree of a scene made for editing: EditorSceneNodes whose components are EditorComponents
 * (class name and fields, no game code runs). Saved with SceneFile.setScene(editorScene) then
 * saveTo.
 */
public class EditorScene extends Scene {

	public int renderQuads;
	public int renderTextures;
	private int nodesCount;

	/**
	 * An empty editor scene of file, filled by read(): components are named by the file's classes;
	 * loadSprites makes node sprites from the file's assets and buildBodies makes the physics bodies.
	 */
	public EditorScene(SceneFile file, boolean loadSprites, boolean buildBodies) {
		super(file, loadSprites, buildBodies);
	}

	/**
	 * The editor tree of file, with sprites (the file's assets must be set and loaded) and no
	 * bodies.
	 */
	public EditorScene(SceneFile file) {
		super(file, true, false);
		renderQuads = file.settings().rendering.renderQuads;
		renderTextures = file.settings().rendering.renderTextures;
		build(file.sceneTreeDefinition().root);
		nodesCount = root.getFlattened().size();
	}

	/**
	 * Reads the older tree layout: render quads and textures (ints), the world definition, then the
	 * root node definition.
	 */
	public void read(GameAssets assets, DataFile file) throws IOException {
		renderQuads = file.readInt();
		renderTextures = file.readInt();
		worldDefinition = file.read(new WorldDefinition());
		build(file.read(new NodeDefinition()));
		nodesCount = root.getFlattened().size();
	}

	public int nodesCount() {
		return nodesCount;
	}

	public WorldDefinition worldDef() {
		return worldDefinition;
	}

	@Override
	public EditorSceneNode root() {
		return (EditorSceneNode) root;
	}

	@Override
	SceneNode newNode(NodeDefinition definition) {
		return new EditorSceneNode(this, definition);
	}

	@Override
	ComponentAdapter newComponent(String className, Map<String, Object> fields) {
		return new EditorComponent(className, fields);
	}
}
