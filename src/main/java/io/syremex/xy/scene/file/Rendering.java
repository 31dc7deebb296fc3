/*
 * Scene rendering settings: clear colour, whether to clear the colour buffer, and quad and texture
 * counts. On write, the counts are not taken from the fields but computed from the owning
 * SceneFile's flat scene tree and assets. read loads them back into renderQuads and
 * renderTextures. Field order on write and read must match.
 */
package io.syremex.xy.scene.file;

import io.syremex.collections.Array;
import io.syremex.colors.RGB;
import io.syremex.files.DataFile;
import com.grack.nanojson.JsonStringWriter;
import io.syremex.util.ToStringBuilder;
import io.syremex.xy.scene.SceneNode;

import java.io.IOException;

public class Rendering implements DataFile.Entity {

    public RGB clearColor;

    public boolean clearColorBuffer = true;

    public int renderQuads = 64;

    public int renderTextures = 4;

    /**
     * Owning scene file, used only when writing to compute the quad and texture counts.
     */
    private final SceneFile sceneFile;


    public Rendering(SceneFile sceneFile) {
        this.sceneFile = sceneFile;
        // Starts as black, so read has an existing colour object to fill.
        this.clearColor = new RGB(0, 0, 0);
    }

    @Override
    public void write(DataFile df) throws IOException {
        df.write(clearColor);
        df.writeBoolean(clearColorBuffer);
        df.writeInt(SceneUtils.getMaxRenderQuads(this.sceneFile.getFlatSceneTree()));
        df.writeInt(SceneAssetsUtils.getRequiredTextures(this.sceneFile.assets()));
    }

    @Override
    public void writeAsJson(JsonStringWriter out, String asName, boolean named) {
        JsonStringWriter root = out.object(DataFile.Entity.getJsonObjectNameOrDefault(asName, this));
        Array<SceneNode> flatSceneTree = this.sceneFile.getFlatSceneTree();

        clearColor.writeAsJson(root, "clearColor", true);
        root.value("clearColorBuffer", clearColorBuffer);
        // A null flat tree is replaced with an empty array before counting quads.
        root.value("maxRenderQuads", SceneUtils.getMaxRenderQuads(
                flatSceneTree == null ? new Array<>() : flatSceneTree
        ));

        // JSON names these values maxRenderQuads and requiredRenderTextures, not after the fields
        // that read fills.
        root.value("requiredRenderTextures", SceneAssetsUtils.getRequiredTextures(this.sceneFile.assets()));
        root.end();
    }

    @Override
    public void read(DataFile df) throws IOException {
        df.read(clearColor);
        clearColorBuffer = df.readBoolean();
        renderQuads = df.readInt();
        renderTextures = df.readInt();
    }

    @Override
    public String toString() {
        ToStringBuilder b = new ToStringBuilder(this);
        b.append("clearColor", clearColor);
        b.append("clearColorBuffer", clearColorBuffer);
        b.append("renderQuads", renderQuads);
        b.append("renderTextures", renderTextures);
        return b.toString();
    }

    @Override
    public String extension() {
        return getClass().getName();
    }
}
