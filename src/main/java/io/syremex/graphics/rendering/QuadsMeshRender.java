package io.syremex.graphics.rendering;

import io.syremex.graphics.ShaderProgram;
import io.syremex.graphics.context.OpenGL;

import java.util.Arrays;

/**
 * Batches quads in a float array and draws them with one indexed call. Each quad is four vertices
 * (bottom-left, top-left, top-right, bottom-right) of floatsPerVertex floats, drawn as the
 * triangles 0-1-2 and 2-3-0. Subclasses bring the shader, write the vertices (xy, tuv, then their
 * own floats) and draw the mesh.
 */
public abstract class QuadsMeshRender {

	protected Mesh mesh;
	protected ShaderProgram shader;
	protected int u_projection;

	protected int quads;
	protected int index;
	protected int maxQuads;
	protected float[] buffer;

	private final int floatsPerVertex;

	protected QuadsMeshRender(int maxQuads, int floatsPerVertex) {
		this.maxQuads = maxQuads;
		this.floatsPerVertex = floatsPerVertex;
		this.buffer = new float[maxQuads * 4 * floatsPerVertex];
		this.mesh = new Mesh(maxQuads * 4, maxQuads * 6, floatsPerVertex);
		mesh.setIndexes(indexes(maxQuads));
	}

	/** Six indices per quad: 0, 1, 2, 2, 3, 0 from its first vertex. */
	static short[] indexes(int quads) {
		short[] indexes = new short[quads * 6];
		for (int q = 0, i = 0; q < quads; q++) {
			short v = (short) (q * 4);
			indexes[i++] = v;
			indexes[i++] = (short) (v + 1);
			indexes[i++] = (short) (v + 2);
			indexes[i++] = (short) (v + 2);
			indexes[i++] = (short) (v + 3);
			indexes[i++] = v;
		}
		return indexes;
	}

	/** Uploads the matrix to the shader's u_projection. */
	public void projection(float[] matrix) {
		shader.bind();
		OpenGL.glUniformMatrix4fv(u_projection, false, matrix);
	}

	/**
	 * Makes room for maxQuads quads, keeping the vertices already written.
	 */
	public void resize(int maxQuads) {
		this.maxQuads = maxQuads;
		buffer = Arrays.copyOf(buffer, maxQuads * 4 * floatsPerVertex);
		mesh.reset(maxQuads * 4, maxQuads * 6, floatsPerVertex);
		mesh.setIndexes(indexes(maxQuads));
	}

	/** Writes a vertex position at the current index. */
	public void xy(float x, float y) {
		buffer[index++] = x;
		buffer[index++] = y;
	}

	/** Writes texture coordinates at the current index. */
	public void tuv(float u, float v) {
		buffer[index++] = u;
		buffer[index++] = v;
	}

	public void free() {
		mesh.free();
	}

}
