/*
 * Batches textured, tinted, rotated quads into one vertex buffer and draws them with a shader
 * built from the scene.vert and scene.frag resources. Each frame starts with begin(matrix), then
 * add for each quad, then a final flush; add itself flushes whenever the texture changes, so every
 * draw call uses one texture. Each vertex holds 8 floats.
 */
package io.syremex.xy.scene;

import io.syremex.collections.Map;
import io.syremex.colors.RGBA;
import io.syremex.files.TextReader;
import io.syremex.graphics.ShaderProgram;
import io.syremex.graphics.context.OpenGL;
import io.syremex.graphics.rendering.QuadsMeshRender;
import io.syremex.graphics.textures.Texture;
import io.syremex.graphics.textures.TextureRegion;

/**
 * Draws sprite quads with the scene matrix, one batch per texture. Each vertex is x, y, u, v, r,
 * g, b, a.
 */
final class SceneRender extends QuadsMeshRender {

	private final int a_xyuv, a_rgba, u_texture;
	private float[] matrix;
	private Texture texture;

	SceneRender(int maxQuads) {
		// The capacity is at least one quad, so the growth rule in add always has room to double.
		super(Math.max(maxQuads, 1), 8);
		TextReader reader = new TextReader(new Map<>(1));
		shader = new ShaderProgram(reader.parse("res://shaders/xy/scene.vert"),
			reader.parse("res://shaders/xy/scene.frag"));
		shader.bind();
		a_xyuv = shader.getAttributeLocation("a_xyuv");
		a_rgba = shader.getAttributeLocation("a_rgba");
		u_texture = shader.getUniformLocation("u_texture");
		u_projection = shader.getUniformLocation("u_projection");
	}

	void begin(float[] matrix) {
		this.matrix = matrix;
		// Clearing the texture means the first add of a frame always records its own texture.
		texture = null;
	}

	/**
	 * A quad of width by height centred on (x, y) and turned by angle. The region's top goes to the
	 * larger y, or to the smaller one with flipY (for cameras whose y grows downwards).
	 */
	void add(Texture texture, TextureRegion region, boolean inverted, boolean flipY, RGBA color,
			 float x, float y, float width, float height, float angle) {
		// Textures are compared by identity, so interleaving two textures costs one draw call per
		// switch.
		if (texture != this.texture) {
			flush();
			this.texture = texture;
		}
		// Growth example: a full batch of 100 quads asks for room for 202.
		if (quads >= maxQuads) resize((maxQuads + 1) * 2);

		float hw = width * .5f, hh = height * .5f;
		float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
		// Inverted swaps the two u ends, which mirrors the region left to right.
		float left = inverted ? region.u.y : region.u.x, right = inverted ? region.u.x : region.u.y;
		float bottom = flipY ? region.v.y : region.v.x, top = flipY ? region.v.x : region.v.y;
		vertex(x, y, -hw, -hh, cos, sin, left, bottom, color);
		vertex(x, y, -hw, hh, cos, sin, left, top, color);
		vertex(x, y, hw, hh, cos, sin, right, top, color);
		vertex(x, y, hw, -hh, cos, sin, right, bottom, color);
		quads++;
	}

	private void vertex(float x, float y, float dx, float dy, float cos, float sin, float u, float v, RGBA color) {
		// Rotates the corner offset by angle, then moves it to the centre; at 90 degrees the
		// offset (hw, 0) becomes (0, hw).
		xy(x + dx * cos - dy * sin, y + dx * sin + dy * cos);
		tuv(u, v);
		buffer[index++] = color.r;
		buffer[index++] = color.g;
		buffer[index++] = color.b;
		buffer[index++] = color.a;
	}

	void flush() {
		if (quads <= 0) return;
		shader.bind();
		texture.bind(0);
		OpenGL.glUniform1i(u_texture, 0);
		mesh.bindBuffers();
		OpenGL.glEnableVertexAttribArray(a_xyuv);
		// The stride is 32 bytes; x, y, u, v start at byte 0 and r, g, b, a at byte 16.
		OpenGL.glVertexAttribPointer(a_xyuv, 4, OpenGL.GL_FLOAT, false, 8 * 4, 0);
		OpenGL.glEnableVertexAttribArray(a_rgba);
		OpenGL.glVertexAttribPointer(a_rgba, 4, OpenGL.GL_FLOAT, false, 8 * 4, 4 * 4);
		mesh.setVertices(buffer, 0, index);
		mesh.setBuffersData(OpenGL.GL_DYNAMIC_DRAW);
		OpenGL.glUniformMatrix4fv(u_projection, false, matrix);
		// Each quad is two triangles, so six indices.
		mesh.drawElements(OpenGL.GL_TRIANGLES, 0, quads * 6);
		quads = index = 0;
	}

	@Override
	public void free() {
		OpenGL.glDisableVertexAttribArray(a_xyuv);
		OpenGL.glDisableVertexAttribArray(a_rgba);
		shader.delete();
		super.free();
	}
}
