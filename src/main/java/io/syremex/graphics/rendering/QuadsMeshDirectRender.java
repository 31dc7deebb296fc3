package io.syremex.graphics.rendering;

import io.syremex.graphics.ShaderProgram;
import io.syremex.graphics.context.OpenGL;

/**
 * Base of renders that write quad vertices straight into the mesh's vertex buffer
 * ({@link Mesh#getVertices()}). The index buffer holds six indices per quad (0, 1, 2, 2, 3, 0)
 * for maxQuads quads; updateIndexBuffer stays true until a subclass uploads it.
 */
public abstract class QuadsMeshDirectRender {

	protected Mesh mesh;
	protected ShaderProgram shader;
	protected int u_projection;

	protected int quads;
	/** Bytes per vertex. */
	protected int stride;
	protected boolean updateIndexBuffer = true;

	protected QuadsMeshDirectRender(int maxQuads, int floatsPerVertex) {
		this.stride = floatsPerVertex * 4;
		this.mesh = new Mesh(maxQuads * 4, maxQuads * 6, floatsPerVertex);
		mesh.setIndexes(QuadsMeshRender.indexes(maxQuads));
	}

	/** Uploads the matrix to the shader's u_projection. */
	public void projection(float[] matrix) {
		shader.bind();
		OpenGL.glUniformMatrix4fv(u_projection, false, matrix);
	}

	public void free() {
		mesh.free();
	}

}
