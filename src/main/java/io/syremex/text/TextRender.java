/*
 * Batches glyph quads from an atlas into a float vertex buffer and draws them with one indexed
 * draw call through a text shader. Each add writes four vertices in bottom-left, top-left,
 * top-right, bottom-right order. Each vertex carries position and atlas coordinates, the current
 * color and, when more than one texture is allowed, a one-hot texture selector. The static
 * MAX_TEXTURES and MIN_ACTIVE_TEXTURE are read at construction, so they must be set before a
 * render is created. Renders built with reuseShader true share one statically cached shader.
 */
package io.syremex.text;

import io.syremex.collections.Map;
import io.syremex.colors.RGB;
import io.syremex.colors.RGBA;
import io.syremex.files.TextReader;
import io.syremex.graphics.ShaderProgram;
import io.syremex.graphics.context.OGL;
import io.syremex.graphics.context.OpenGL;
import io.syremex.graphics.rendering.QuadsMeshRender;
import io.syremex.graphics.textures.Texture;

public class TextRender extends QuadsMeshRender {

    /**
     * Number of textures a render can sample from at once,
     * bound starting at MIN_ACTIVE_TEXTURE
     */
    static int MAX_TEXTURES = 1;
    /**
     * First texture unit used by addTexture; each render starts counting from the value current
     * when it is constructed.
     */
    static int MIN_ACTIVE_TEXTURE = 5;
    private static ShaderProgram defaultShader;
    protected final RGBA rgba = new RGBA(0, 0, 0, 1f);
    private int a_rgba;
    private int a_xyuv;
    private int a_tin = -1;

    private int lastUnit = MIN_ACTIVE_TEXTURE;
    private final boolean multiple;
    private final int[] u_textures;
    private int textures;

    /**
     * Floats per vertex: 4 for position and atlas coordinates, 4 for color, plus 4 for the texture
     * selector when multiple, giving 12, otherwise 8; the attribute strides in draw match these
     * counts.
     */
    TextRender(int maxQuads, boolean reuseShader) {
        super(maxQuads, MAX_TEXTURES > 1
                ? 6 + (4 + 2) : 6 + 2);
        multiple = MAX_TEXTURES > 1;
        u_textures = new int[MAX_TEXTURES];

        setShader(reuseShader);
        projection(OGL.projection());
    }

    public TextRender(int maxQuads) {
        this(maxQuads, true);
    }

    public static void setMaxTextures(int maxTextures) {
        MAX_TEXTURES = maxTextures;
    }

    public static void setMinActiveTexture(int minActiveTexture) {
        MIN_ACTIVE_TEXTURE = minActiveTexture;
    }

    /**
     * Replaces the active program, binds it and refreshes every location that the vertex layout
     * and texture slots rely on, then re-applies the context projection.
     */
    void shader(ShaderProgram shader) {
        if (this.shader != null) {
            // The previous program is deleted only when it is replaced by a different program and is
            // not the shared default one.
            if (this.shader != defaultShader && this.shader != shader) {
                this.shader.delete();
            }
        }

        this.shader = shader;
        this.shader.bind();

        // Locations are re-read on every shader switch; a_tin stays -1 when only one texture is
        // used.
        a_xyuv = shader.getAttributeLocation("a_xyuv");
        a_rgba = shader.getAttributeLocation("a_rgba");
        if (multiple)
            a_tin = shader.getAttributeLocation("a_tin");

        u_projection = shader.getUniformLocation("u_projection");
        for (int i = 0; i < u_textures.length; i++) {
            u_textures[i] = shader.getUniformLocation("u_texture_" + i);
        }

        super.projection(OGL.projection());
    }

    boolean addTexture(Texture tex) {
        // Returns false once the MAX_TEXTURES read at construction are attached.
        if (textures >= u_textures.length)
            return false;
        // Units increase per attached texture: with MIN_ACTIVE_TEXTURE 5, the first texture goes
        // to unit 5 and u_texture_0, the second to unit 6 and u_texture_1. The shader is bound
        // first because glUniform1i writes to the currently bound program.
        int lastUnit = this.lastUnit++;
        this.shader.bind();
        tex.bind(lastUnit);
        OpenGL.glUniform1i(u_textures[textures++], lastUnit);
        return true;
    }

    private void setShader(boolean doLoadCached) {
        if (doLoadCached && defaultShader != null) {
            shader(defaultShader);
            return;
        }

        // The macros select shader code paths and are fixed when the program is compiled, so a
        // cached default program keeps the MAX_TEXTURES value of its first build.
        Map<String, String> macros = new Map<String, String>(1);// For specific features support
        macros.put("desktop", String.valueOf(OGL.desktop()));
        macros.put("t1", String.valueOf(MAX_TEXTURES <= 2));
        macros.put("t2", String.valueOf(MAX_TEXTURES == 2));
        macros.put("t3", String.valueOf(MAX_TEXTURES == 3));
        macros.put("t4", String.valueOf(MAX_TEXTURES == 4));

        TextReader textReader = new TextReader(macros);
        String vs = textReader.parse("res://shaders/text_render.vert");
        String fs = textReader.parse("res://shaders/text_render.frag");

        if (doLoadCached) {
            defaultShader = new ShaderProgram(vs, fs);
            shader(defaultShader);
        } else {
            shader(new ShaderProgram(vs, fs));
        }
    }

    public final void clear() {
        // Resets both the quad count and the write position so the next add writes from the start
        // of the buffer.
        super.quads = super.index = 0;
    }

    /**
     * The next index to write
     */
    final int index() {
        return super.index;
    }

    final boolean multiple() {
        return multiple;
    }

    public final void add(AtlasNode r, float x, float y) {
        // Grows before writing once full, e.g. maxQuads 10 becomes 22.
        if (quads >= maxQuads) resize((maxQuads + 1) * 2);

        // Shifts every quad 0.1 units left and down before its corners are computed.
        x -= 0.1f;
        y -= 0.1f;

        if (multiple) {
            addMultiple(r, x, y);
        } else {
            addSingle(r, x, y);
        }

        // Each quad adds four vertices, and draw emits six indices for each counted quad.
        quads++;
    }

    private void addMultiple(AtlasNode r, float x, float y) {
        // bottom left
        xy(x, y);
        tuv(r.region.u.x, r.region.v.x);
        rgba();
        tin(r.textureIndex);

        // top left
        xy(x, y + r.height);
        tuv(r.region.u.x, r.region.v.y);
        rgba();
        tin(r.textureIndex);

        //  top right
        xy(x + r.width, y + r.height);
        tuv(r.region.u.y, r.region.v.y);
        rgba();
        tin(r.textureIndex);

        // bottom right
        xy(x + r.width, y);
        tuv(r.region.u.y, r.region.v.x);
        rgba();
        tin(r.textureIndex);
    }

    private void addSingle(AtlasNode r, float x, float y) {
        // bottom left
        xy(x, y);
        tuv(r.region.u.x, r.region.v.x);
        rgba();

        // top left
        xy(x, y + r.height);
        tuv(r.region.u.x, r.region.v.y);
        rgba();

        //  top right
        xy(x + r.width, y + r.height);
        tuv(r.region.u.y, r.region.v.y);
        rgba();

        // bottom right
        xy(x + r.width, y);
        tuv(r.region.u.y, r.region.v.x);
        rgba();
    }

    /**
     * The stored color is copied into each vertex at add time, so a change only affects quads
     * added afterwards.
     */
    public final void rgba(int r, int g, int b, float a) {
        if (rgba.equals(r, g, b, a)) return;
        rgba.set(r, g, b, a);
    }

    public final void rgba(RGBA rgba) {
        if (this.rgba.equals(rgba) || rgba == null) return;
        this.rgba.to(rgba.r, rgba.g, rgba.b, rgba.a);
    }

    public final void rgba(RGB rgb, float a) {
        if (rgba.equals(rgb, a) || rgb == null) return;
        rgba.to(rgb.r, rgb.g, rgb.b, a);
    }

    private void rgba() {
        // Push the current color components
        buffer[index++] = rgba.r;
        buffer[index++] = rgba.g;
        buffer[index++] = rgba.b;
        buffer[index++] = rgba.a;
    }

    private void tin(float unit) {
        // One-hot selector for four slots: textureIndex 2 writes 0,0,1,0, and any index outside 0
        // to 3 writes all zeros.
        buffer[index++] = (unit == 0) ? 1f : 0f;
        buffer[index++] = (unit == 1) ? 1f : 0f;
        buffer[index++] = (unit == 2) ? 1f : 0f;
        buffer[index++] = (unit == 3) ? 1f : 0f;
    }

    public final void draw() {
        draw(null);
    }

    public final void draw(float[] projection) {
        draw(projection, true, true);
    }

    public final void draw(boolean useBuffers, boolean setIndicesData) {
        draw(null, useBuffers, setIndicesData);
    }

    public final void draw(float[] projection, boolean useBuffers, boolean setIndicesData) {
        draw(projection, useBuffers, setIndicesData, OpenGL.GL_DYNAMIC_DRAW);
    }

    public final void draw(float[] projection, boolean useBuffers, boolean setIndicesData,
                           int loadOp) {
        // Nothing to draw, so the shader and buffers are not touched.
        if (quads <= 0) return;

        shader.bind();

        mesh.bindBuffers();
        if (multiple) {
            OpenGL.glEnableVertexAttribArray(a_xyuv);
            // Interleaved layout in bytes: position and atlas coordinates at 0, color at 16,
            // selector at 32, 48 bytes per vertex.
            OpenGL.glVertexAttribPointer(a_xyuv, 4, OpenGL.GL_FLOAT, false, 12 * 4, 0);
            OpenGL.glEnableVertexAttribArray(a_rgba);
            OpenGL.glVertexAttribPointer(a_rgba, 4, OpenGL.GL_FLOAT, false, 12 * 4, 4 * 4);
            OpenGL.glEnableVertexAttribArray(a_tin);
            OpenGL.glVertexAttribPointer(a_tin, 4, OpenGL.GL_FLOAT, false, 12 * 4, 8 * 4);
        } else {
            OpenGL.glEnableVertexAttribArray(a_xyuv);
            OpenGL.glVertexAttribPointer(a_xyuv, 4, OpenGL.GL_FLOAT, false, 8 * 4, 0);
            OpenGL.glEnableVertexAttribArray(a_rgba);
            OpenGL.glVertexAttribPointer(a_rgba, 4, OpenGL.GL_FLOAT, false, 8 * 4, 4 * 4);
        }

        // With useBuffers false, the vertex data uploaded earlier is drawn again without
        // reloading; index counts floats written, not vertices.
        if (useBuffers) {
            mesh.setVertices(buffer, 0, super.index);
            mesh.setBuffersData(loadOp);
        }
        // A null projection keeps the matrix already set on the shader.
        if (projection != null)
            OpenGL.glUniformMatrix4fv(u_projection, false, projection);

        mesh.drawElements(OpenGL.GL_TRIANGLES, 0, super.quads * 6);

        // Passing false keeps quads and index, so the same batch can be redrawn or extended by
        // further adds.
        if (setIndicesData) {
            super.quads = super.index = 0; // Means we finished
        }
    }

    @Override
    public void free() {
        // Attribute arrays are disabled before the base class releases its resources.
        OpenGL.glDisableVertexAttribArray(a_xyuv);
        OpenGL.glDisableVertexAttribArray(a_rgba);
        if (multiple) OpenGL.glDisableVertexAttribArray(a_tin);
        super.free();
    }
}
