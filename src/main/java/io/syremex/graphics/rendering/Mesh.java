/*
 * Holds a vertex buffer and an optional index buffer on the client side, together with the GL
 * buffer names they are uploaded to. A caller fills the data with setVertices and setIndexes,
 * binds the buffers, uploads them with setBuffersData, and then calls draw. draw picks indexed or
 * plain drawing depending on whether the mesh was given any indexes.
 */
package io.syremex.graphics.rendering;

import io.syremex.graphics.context.OpenGL;
import io.syremex.util.Buffers;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * 
 * Mesh base class.
 *
 * <strong><em>Features:</em></strong>
 * <ul>
 * 	<li>Vertex/Index buffers</li>
 *  <li>Basic vertex formatting</li>
 * </ul>
 * 
 *
 */
public class Mesh {
	
	/**
	 * These are the numeric OpenGL enum values for the array and element buffer targets and for
	 * the unsigned short index type.
	 */
	private static final int GL_ARRAY_BUFFER = 34962;
	private static final int GL_ELEMENT_ARRAY_BUFFER = 34963;
	private static final int GL_UNSIGNED_SHORT = 5123;
	
	private ShortBuffer indexes;
	FloatBuffer vertices;
	
	private int vertexSize, indexSize;
	private int[] buffer;
	
	private int stride;
	private boolean hasIndexes;
	
	public Mesh(int vertices, int indexes, int vertexStride) {
		this(vertices, indexes, vertexStride, true);
	}

	/**
	 * With genBuffers false, no GL buffer names are created and buffer stays null.
	 */
	public Mesh(int vertices, int indexes, int vertexStride, boolean genBuffers) {
		this.stride = vertexStride;
		
		expand(vertices, indexes);
		
		// Requests a second name only when indexes exist, so expand must run first to set
		// hasIndexes.
		if (genBuffers)
			buffer = OpenGL.glGenBuffers(hasIndexes ? 2 : 1);
	}
	
	/**
	 * The stride is stored before expand because expand multiplies the vertex count by it.
	 */
	public final void reset(int vertices, int indexes, int vertexStride) {
		this.stride = vertexStride;
		expand(vertices, indexes);
	}
	
	/**
	 * Allocates fresh client buffers and discards the old contents. For example, 4 vertices with
	 * stride 5 give a vertexSize of 20 floats. indexSize counts bytes, at two per index.
	 */
	public final void expand(int vertices, int indexes) {
		this.vertexSize = vertices * stride;
		this.indexSize = indexes * Short.BYTES;
				
		this.vertices = Buffers.floatBuffer(this.vertexSize);
		
		this.hasIndexes = indexes > 0;
		if (this.hasIndexes)
			this.indexes = Buffers.shortBuffer(this.indexSize);
	}
	
	public final void setVertices(float[] vertices, int start) {
		setVertices(vertices, start, vertices.length - start);
	}
	
	/**
	 * clear, put and then flip leave position at 0 and the limit at length, so the readable range
	 * is exactly the copied values.
	 */
	public final void setVertices(float[] vertices, int start, int length) {		
		this.vertices.clear();
		this.vertices.put(vertices, start, length);
		this.vertices.flip();
	}
	
	public final void setIndexes(short[] indexes, int start) {
		setIndexes(indexes, start, indexes.length - start);
	}
	
	public final void setIndexes(short[] indexes, int start, int length) {		
		this.indexes.clear();
		this.indexes.put(indexes, start, length);
		this.indexes.flip();
	}
	
	public final void bindVertexBuffer() {
		OpenGL.glBindBuffer(GL_ARRAY_BUFFER, buffer[0]);
	}
	
	public final void bindIndexBuffer() {
		// buffer[1] exists only when the mesh was built with at least one index.
		OpenGL.glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, buffer[1]);
	}
	
	/**
	 * Binds both targets, so it needs a mesh that has indexes.
	 */
	public final void bindBuffers() {
		bindVertexBuffer();
		bindIndexBuffer();
	}
	
	public final void setVertexBufferData(int usage) {
		OpenGL.glBufferData(GL_ARRAY_BUFFER, vertices, usage);
	}
	
	public final void setIndexBufferData(int usage) {
		OpenGL.glBufferData(GL_ELEMENT_ARRAY_BUFFER, indexes, usage);
	}
	
	public final void setBuffersData(int usage) {
		setBuffersData(usage, usage);
	}
	
	public final void setBuffersData(int vertexUsage, int indexUsage) {
		setVertexBufferData(vertexUsage);
		setIndexBufferData(indexUsage);
	}
	
	public final void drawArrays(int mode, int first, int count) {
		OpenGL.glDrawArrays(mode, first, count);
	}
	
	public final void drawElements(int mode, int offset, int count) {
		OpenGL.glDrawElements(mode, count, GL_UNSIGNED_SHORT, offset);
	}
	
	/**
	 * Offset counts indexes for indexed drawing and is turned into bytes, so an offset of 6
	 * becomes byte 12. For plain drawing it is the first vertex.
	 */
	public final Mesh draw(int primitive, int offset, int count) {
		if (hasIndexes)
			drawElements(primitive, offset * Short.BYTES, count); // two bytes per short index
		else
			drawArrays(primitive, offset, count);
		
		return this;
	}
	
	public final int getVertexBuffer() {
		return buffer[0];
	}
	
	public final int getIndexBuffer() {
		return buffer[1];
	}
	
	public final int getVertexSize() {
		return vertexSize;
	}
	
	public final int getIndexSize() {
		return indexSize;
	}
	
	public final int stride() {
		return stride;
	}
	
	public final int[] getBuffers() {
		return buffer;
	}
	
	public final FloatBuffer getVertices() {
		return vertices;
	}
	
	public final void setVertices(float[] vertices) {
		setVertices(vertices, 0, vertices.length);
	}
	
	public final ShortBuffer getIndexes() {
		return indexes;
	}
	
	public final void setIndexes(short[] indexes) {
		setIndexes(indexes, 0, indexes.length);
	}
	
	/**
	 * Deletes every GL buffer name generated in the constructor.
	 */
	public void free() {
		OpenGL.glDeleteBuffers(buffer);
	}
}
