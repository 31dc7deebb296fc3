/*
 * Saves and loads a scene's node tree. When a live EditorScene has been attached with setScene,
 * write and writeAsJson rebuild a NodeDefinition tree from it through SceneUtils; otherwise write
 * emits the root it already holds. read restores a node count followed by a root NodeDefinition,
 * in the order write emits them. read_v7 takes another path: it has an EditorScene parse the
 * stream itself, then copies that scene's world and rendering settings into the scene file's
 * settings.
 */
package io.syremex.xy.scene.file;

import io.syremex.files.DataFile;
import com.grack.nanojson.JsonStringWriter;
import io.syremex.xy.scene.EditorScene;

import java.io.IOException;

public class SceneTreeDefinition implements DataFile.Entity {

    final SceneFile sceneFile;
    /**
     * Set by read and read_v7 only; write takes the count from the scene file's flat tree, not
     * from this field.
     */
    public int nodesCount = 0;
    public NodeDefinition root;
    EditorScene scene;

    public SceneTreeDefinition(final SceneFile sceneFile) {
        this.sceneFile = sceneFile;
        // Starts with an empty root so write has a tree to emit when no scene is attached.
        this.root = new NodeDefinition();
    }

    public void setScene(final EditorScene scene) {
        this.scene = scene;
    }

    @Override public void write(final DataFile file) throws IOException {
        // The count goes first and the tree second, which is the order read consumes them.
        file.writeInt(sceneFile.getFlatSceneTree().size());
        if (scene != null) {
            // Each write rebuilds root from the current scene, replacing any root loaded earlier
            // by read.
            root = SceneUtils.getNodeDefinition(sceneFile.assets(), scene.root());
        }
        file.write(root);
    }

    @Override public void writeAsJson(JsonStringWriter jsonWriter, String propName, boolean named) {
        jsonWriter = jsonWriter.object(DataFile.Entity.getJsonObjectNameOrDefault(propName, this));
        // JSON output never uses the root field: with no scene attached it writes a null "root",
        // even after read filled root.
        if (scene != null) SceneUtils.getNodeDefinition(sceneFile.assets(), scene.root()).writeAsJson(jsonWriter, "root", true);
        else jsonWriter.nul("root");
        jsonWriter.end();
    }

    @Override public void read(DataFile file) throws IOException {
        nodesCount = file.readInt();
        root = file.read(new NodeDefinition());
    }

    public EditorScene read_v7(final DataFile file) throws IOException {
        scene = new EditorScene(sceneFile, false, false);
        // The scene reads its own data from the stream, so nodesCount and the settings below are
        // only valid after this call returns.
        scene.read(sceneFile.gameAssets(), file);
        nodesCount = scene.nodesCount();
        // Overwrites the file's world definition and render flags with the values the scene just
        // read.
        sceneFile.settings().worldDefinition = scene.worldDef();
        sceneFile.settings().rendering.renderQuads = scene.renderQuads;
        sceneFile.settings().rendering.renderTextures = scene.renderTextures;
        return scene;
    }

    @Override public String extension() {
        return getClass().getName();
    }

    @Override public int version() {
        return 1;
    }
}
