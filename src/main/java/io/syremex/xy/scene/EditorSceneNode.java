package io.syremex.xy.scene;

import io.syremex.xy.scene.file.NodeDefinition;

/**
 * A node of an editor scene, with the data a scene file saves.
 */
public class EditorSceneNode extends SceneNode {

	EditorSceneNode(Scene scene, NodeDefinition definition) {
		super(scene, definition);
	}

	public String uuid() {
		return uuid;
	}

	public int groupId() {
		return groupId;
	}

	public int sortingValue() {
		return zIndex;
	}

	public boolean keepAfterInit() {
		return keepAfterInit;
	}
}
