/*
 * Pairs a texture's render index and name, which are the only fields serialized, with the runtime
 * atlas, texture and loaded flag. GPU setup runs in two steps: createTexture passes the texture to
 * TextureLoader.create with nearest filtering, edge clamping and no mipmaps, and loadTexture then
 * binds it, uploads the pixels, drops the buffer and sets loaded. Both steps return early once
 * loaded is true, and texture must be assigned before either is called.
 */
package io.syremex.xy.scene.file;

import io.syremex.files.DataFile;
import io.syremex.graphics.textures.Texture;
import io.syremex.graphics.textures.TextureAtlas;
import io.syremex.graphics.textures.TextureLoader;
import io.syremex.graphics.textures.TextureSettings;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TextureDefinition implements DataFile.Entity {

    private static final int GL_TEXTURE_2D = 3553;
    private static final int GL_NEAREST = 9728;
    private static final int GL_CLAMP_TO_EDGE = 33071;

    public TextureAtlas atlas;
    public Texture texture;
    public final AtomicBoolean loaded = new AtomicBoolean(false);

    public int renderIndex;
    public String textureName;

    public TextureDefinition(int renderIndex, String textureName) {
        this.renderIndex = renderIndex;
        this.textureName = textureName;
    }

    @Override
    public void write(DataFile file) throws IOException {
        // renderIndex is stored in one byte, and read restores it with readByte.
        file.writeByte((byte) renderIndex);
        file.writeUTF(textureName);
    }

    @Override
    public void read(DataFile file) throws IOException {
        this.renderIndex = file.readByte();
        this.textureName = file.readString();
    }

    public void createTexture() {
        // createTexture never sets loaded, so calling it again before loadTexture repeats the
        // setup.
        if (loaded.get()) return;
        TextureSettings settings = new TextureSettings();
        settings.target(GL_TEXTURE_2D);
        settings.minFilter(GL_NEAREST);
        settings.maxFilter(GL_NEAREST);
        settings.wrapS(GL_CLAMP_TO_EDGE);
        settings.wrapT(GL_CLAMP_TO_EDGE);
        settings.mipmaps(false);
        TextureLoader.create(texture, settings);
    }

    public void loadTexture() {
        if (loaded.get()) return;
        texture.bind(texture.unit);
        TextureLoader.loadUncompressed(texture);
        // Clearing the buffer after the upload releases the pixel data; the loaded flag then stops
        // a second upload that would find no buffer.
        texture.data.buffer = null;
        loaded.set(true);
    }

}
