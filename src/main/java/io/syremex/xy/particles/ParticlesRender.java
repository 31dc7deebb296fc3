/*
 * Batches textured squares into one vertex buffer and draws them with a single indexed triangle
 * call. circle computes the corners of an optionally rotated square and writes them, with texture
 * coordinates and, when built with rgba, a per-vertex color, then counts the quad. draw uploads
 * the written floats, sets the attribute layout and issues quads * 6 indices. The shader is built
 * from templates at construction, and setShader re-reads locations whenever it changes. Callers
 * fill with circle, then call draw, which by default empties the buffer and count.
 */
package io.syremex.xy.particles;

import io.syremex.collections.Map;
import io.syremex.colors.RGBA;
import io.syremex.files.TextReader;
import io.syremex.graphics.ShaderProgram;
import io.syremex.graphics.context.OGL;
import io.syremex.graphics.context.OpenGL;
import io.syremex.graphics.rendering.QuadsMeshDirectRender;
import io.syremex.graphics.textures.Texture;
import io.syremex.graphics.textures.TextureRegion;
import io.syremex.lang.interfaces.Freeable;
import io.syremex.math.MathUtils;
import io.syremex.math.geometry.Vector;

import java.nio.FloatBuffer;

public class ParticlesRender extends QuadsMeshDirectRender implements Freeable
{
    private final boolean hasColor;
    private FloatBuffer buffer;
    private static final String ATTRIBUTE_XYUV = "a_xyuv";
    private static final String ATTRIBUTE_RGBA = "a_rgba";
    private static final String UNIFORM_PROJECTION = "u_projection";
    private static final String UNIFORM_TEXTURE = "u_texture";
    private int a_xyuv, a_rgba, u_texture;

    /**
     * Scratch corners overwritten by every circle call; afterwards they hold the last quad's
     * corners.
     */
    protected final Vector a, b, c, d;


    public ParticlesRender (int max)
    {
        this(max, false);
    }


    public ParticlesRender (int maxQuads, boolean rgba)
    {
        // The second argument equals the floats each setVertex overload writes per vertex: x, y,
        // u, v, plus r, g, b, a when colored.
        super(maxQuads, rgba ? 8 : 4);

        // Must be set before setDefaultShader, which reads it for the template and for the a_rgba
        // lookup.
        this.hasColor = rgba;

        setDefaultShader();

        a = new Vector();
        b = new Vector();
        c = new Vector();
        d = new Vector();

        buffer = mesh.getVertices();
    }


    public boolean hasColor ()
    {
        return hasColor;
    }


    public ShaderProgram shader ()
    {
        return this.shader;
    }


    private void setDefaultShader ()
    {
        Map<String, String> replaces = new Map<>(1);
        replaces.put("color", String.valueOf(hasColor));
        replaces.put("desktop", String.valueOf(OGL.desktop()));
        replaces.put("gles", String.valueOf(!OGL.desktop()));

        TextReader reader = new TextReader(replaces);
        String vert = reader.parse("res://shaders/xy/particles.vert");
        String frag = reader.parse("res://shaders/xy/particles.frag");

        setShader(new ShaderProgram(vert, frag));
    }


    public void setShader (ShaderProgram shader)
    {
        // The old program is deleted only when a different one is given, so passing the current
        // shader again just rebinds it and re-reads locations.
        if ( this.shader != null && this.shader != shader )
        {
            this.shader.delete();
        }

        this.shader = shader;
        this.shader.bind();
        a_xyuv = this.shader.get(ATTRIBUTE_XYUV);
        // Uncolored renderers never look up a_rgba; draw and free only touch it under hasColor.
        if ( hasColor )
        {
            a_rgba = this.shader.get(ATTRIBUTE_RGBA);
        }
        u_projection = this.shader.get(UNIFORM_PROJECTION);
        u_texture = this.shader.get(UNIFORM_TEXTURE);

        projection(OGL.projection());
    }


    public void setTexture (int unit)
    {
        // glUniform1i acts on the program in use, so the shader is bound first; this overload
        // expects the texture already bound to that unit.
        shader.bind();
        OpenGL.glUniform1i(u_texture, unit);
    }


    /**
     Binds the texture and sets the shader to use the texture unit in
     which it was bound.

     @param texture The texture to set.
     @param unit    The unit in which bind the texture.
     */
    public void setTexture (Texture texture, int unit)
    {
        shader.bind();
        texture.bind(unit);

        OpenGL.glUniform1i(u_texture, unit);
    }


    public final void circle (float x, float y, float radius, float rotation, TextureRegion textureRegion, RGBA color)
    {
        if ( rotation != 0 )
        {
            float cos = MathUtils.cos(rotation);
            float sin = MathUtils.sin(rotation);

            // Offsets are (±r, ±r) rotated by x' = x cos − y sin, y' = x sin + y cos: (−r, −r),
            // then (r, −r) and (r, r). Example with radius 1, cos 0, sin 1: x1 = 0 + 1 = 1, y1 =
            // −1 + 0 = −1, so a sits at (x + 1, y − 1).
            float x1 = -radius * cos - (-radius * sin);
            float y1 = -radius * sin + (-radius * cos);

            float x2 = radius * cos - (-radius * sin);
            float y2 = radius * sin + (-radius * cos);

            float x4 = radius * cos - (radius * sin);
            float y4 = radius * sin + (radius * cos);

            a.x = x + x1;
            a.y = y + y1;

            // b takes the negated (r, −r) offset, which is the rotated (−r, r) corner, so a, b, c,
            // d keep the order of the unrotated branch.
            b.x = x + -x2;
            b.y = y + -y2;

            c.x = x + x4;
            c.y = y + y4;

            d.x = x + x2;
            d.y = y + y2;
        }
        else
        {
            float _x1 = x - radius;
            float _x2 = x + radius;
            float _y1 = y - radius;
            float _y2 = y + radius;

            a.to(_x1, _y1);
            b.to(_x1, _y2);
            c.to(_x2, _y2);
            d.to(_x2, _y1);
        }

        if ( hasColor )
        {
            // a gets (u.x, v.x) and the opposite corner c gets (u.y, v.y), so the region maps onto
            // the square whatever its rotation; all four vertices share one color.
            setVertex(a.x, a.y, textureRegion.u.x, textureRegion.v.x, color.r, color.g, color.b, color.a);
            setVertex(b.x, b.y, textureRegion.u.x, textureRegion.v.y, color.r, color.g, color.b, color.a);
            setVertex(c.x, c.y, textureRegion.u.y, textureRegion.v.y, color.r, color.g, color.b, color.a);
            setVertex(d.x, d.y, textureRegion.u.y, textureRegion.v.x, color.r, color.g, color.b, color.a);

        }
        else
        {
            setVertex(a.x, a.y, textureRegion.u.x, textureRegion.v.x);
            setVertex(b.x, b.y, textureRegion.u.x, textureRegion.v.y);
            setVertex(c.x, c.y, textureRegion.u.y, textureRegion.v.y);
            setVertex(d.x, d.y, textureRegion.u.y, textureRegion.v.x);
        }

        // Writing past the buffer's limit makes FloatBuffer.put throw BufferOverflowException.
        quads++;
    }


    private void setVertex (float x, float y, float u, float v, float r, float g, float b, float a)
    {
        // Put order must match draw's layout: x, y, u, v at byte offset 0 and r, g, b, a at 16,
        // four 4-byte floats later.
        buffer.put(x);
        buffer.put(y);
        buffer.put(u);
        buffer.put(v);
        buffer.put(r);
        buffer.put(g);
        buffer.put(b);
        buffer.put(a);
    }


    private void setVertex (float x, float y, float u, float v)
    {
        buffer.put(x);
        buffer.put(y);
        buffer.put(u);
        buffer.put(v);
    }


    public final void draw ()
    {
        draw(OGL.projection(), true, true);
    }


    public final void draw (float[] projection)
    {
        draw(projection, true, true);
    }


    /**
     * A null projection leaves the shader's last projection uniform in place.
     */
    public final void draw (boolean updateBuffers, boolean resetQuads)
    {
        draw(null, updateBuffers, resetQuads);
    }


    public final void draw (boolean updateBuffers, boolean resetQuads, int usage)
    {
        draw(null, updateBuffers, resetQuads, usage);
    }


    /**
     Do the actual drawing of the quads.
     <p>
     Mesh MUST be updated with new values if new quads are added!
     */
    public final void draw (float[] projection, boolean updateBuffers, boolean resetQuads)
    {
        draw(projection, updateBuffers, resetQuads, OpenGL.GL_DYNAMIC_DRAW);
    }


    /**
     Do the actual drawing of the quads.
     <p>
     Mesh MUST be updated with new values if new quads are added!
     */
    public final void draw (float[] projection, boolean updateBuffers, boolean resetQuads, int hint)
    {
        // Nothing queued: returns before binding, uploading or clearing, so buffer position and
        // quads stay unchanged.
        if ( quads <= 0 )
        {
            return;
        }

        shader.bind();
        mesh.bindBuffers();

        OpenGL.glEnableVertexAttribArray(a_xyuv);
        OpenGL.glVertexAttribPointer(a_xyuv, 4, OpenGL.GL_FLOAT, false, stride, 0L);

        if ( hasColor )
        {
            OpenGL.glEnableVertexAttribArray(a_rgba);
            OpenGL.glVertexAttribPointer(a_rgba, 4, OpenGL.GL_FLOAT, false, stride, 16L);
        }

        if ( updateBuffers )
        {
            if ( updateIndexBuffer )
            {
                mesh.setIndexBufferData(hint);
                updateIndexBuffer = false;
            }

            // NOTE: do not change number of vertices added to the buffer between
            //consecutive calls to flip() and below put() / without hinting
            // new data otherwise there will be trash in!
            buffer.flip();
            // flip limits the upload to the floats written since the last clear, and clear
            // restarts writing at zero. With updateBuffers false neither happens, so the mesh
            // keeps its previous vertex data and new circle calls append after the old floats.
            mesh.setVertexBufferData(hint);
            buffer.clear();
        }

        // The projection is only updated when one is given

        if ( projection != null )
        {
            OpenGL.glUniformMatrix4fv(u_projection, false, projection);
        }

        // Six indices per quad, two triangles each: 10 quads draw 60 indices.
        mesh.drawElements(OpenGL.GL_TRIANGLES, 0, quads * 6);

        if ( resetQuads )
        {
            // Keeping the count lets a later draw repeat the same quads.
            quads = 0;
        }
    }


    @Override
    public void free ()
    {
        // a_rgba is disabled only when colored, since only then was it looked up and enabled.
        super.free();

        if ( hasColor )
        {
            OpenGL.glDisableVertexAttribArray(a_rgba);
        }

        OpenGL.glDisableVertexAttribArray(a_xyuv);
    }
}
