package io.syremex.graphics.drawing;

import io.syremex.collections.Map;
import io.syremex.files.TextReader;
import io.syremex.graphics.ShaderProgram;
import io.syremex.graphics.context.OpenGL;
import io.syremex.graphics.rendering.Mesh;
import io.syremex.math.geometry.Transform;
import io.syremex.math.geometry.Vector;

import java.util.Arrays;

/**
 * Collects flat colored shapes as triangles (x, y, r, g, b, a per vertex) and draws them at once
 * with {@link #draw(float[])}. Lines are quads of the current thickness centred on the segment.
 */
public class Shaper {

	private static final int FLOATS_PER_VERTEX = 6;

	private final PolyLine poly = new PolyLine();
	private final Vector corner = new Vector();

	private float[] vertices = new float[64 * FLOATS_PER_VERTEX];
	private int index;

	private float r, g, b, a = 1;
	private float thickness = 1;

	private ShaderProgram shader;
	private Mesh mesh;
	private int a_xy, a_rgba, u_projection;

	/** Color of the next shapes, components 0..255 and alpha 0..1. */
	public void color(int r, int g, int b, float a) {
		this.r = r / 255f;
		this.g = g / 255f;
		this.b = b / 255f;
		this.a = a;
	}

	/** Width of the next lines. */
	public void thickness(float thickness) {
		this.thickness = thickness;
	}

	public void line(Vector a, Vector b) {
		line(a.x, a.y, b.x, b.y);
	}

	public void line(float x0, float y0, float x1, float y1) {
		poly.single(x0, y0, x1, y1);
		float nx = poly.normal.x * thickness * .5f;
		float ny = poly.normal.y * thickness * .5f;

		quad(x0 + nx, y0 + ny, x0 - nx, y0 - ny, x1 - nx, y1 - ny, x1 + nx, y1 + ny);
	}

	/**
	 * Fills the width by height rectangle centred on (x, y) in the transform's local space (scaled
	 * by s, turned by a, moved by p).
	 */
	public void fillRect(float x, float y, float width, float height, Transform transform) {
		float w = width * .5f, h = height * .5f;
		float ax, ay, bx, by, cx, cy;

		apply(transform, x - w, y - h);
		ax = corner.x;
		ay = corner.y;
		apply(transform, x - w, y + h);
		bx = corner.x;
		by = corner.y;
		apply(transform, x + w, y + h);
		cx = corner.x;
		cy = corner.y;
		apply(transform, x + w, y - h);

		quad(ax, ay, bx, by, cx, cy, corner.x, corner.y);
	}

	private void apply(Transform t, float x, float y) {
		float cos = (float) Math.cos(t.a), sin = (float) Math.sin(t.a);
		x *= t.s.x;
		y *= t.s.y;
		corner.to(t.p.x + x * cos - y * sin, t.p.y + x * sin + y * cos);
	}

	/**
	 * Outlines the rectangle with its lower-left corner at (x, y); each border is centred on the
	 * middle of its edge.
	 */
	public void borderedRectMiddle(float x, float y, float width, float height) {
		line(x, y, x, y + height);
		line(x, y + height, x + width, y + height);
		line(x + width, y + height, x + width, y);
		line(x + width, y, x, y);
	}

	/** Two triangles, a-b-c and c-d-a. */
	private void quad(float ax, float ay, float bx, float by, float cx, float cy, float dx, float dy) {
		if (index + 6 * FLOATS_PER_VERTEX > vertices.length) {
			vertices = Arrays.copyOf(vertices, vertices.length * 2);
		}
		vertex(ax, ay);
		vertex(bx, by);
		vertex(cx, cy);
		vertex(cx, cy);
		vertex(dx, dy);
		vertex(ax, ay);
	}

	private void vertex(float x, float y) {
		vertices[index++] = x;
		vertices[index++] = y;
		vertices[index++] = r;
		vertices[index++] = g;
		vertices[index++] = b;
		vertices[index++] = a;
	}

	/**
	 * Draws the shapes collected since the last draw with the matrix, then forgets them. The
	 * shaper program is loaded on the first call.
	 */
	public void draw(float[] matrix) {
		if (index == 0) return;

		if (shader == null) {
			TextReader reader = new TextReader(new Map<>(1));
			shader = new ShaderProgram(reader.parse("res://shaders/shaper.vert"),
				reader.parse("res://shaders/shaper.frag"));
			a_xy = shader.getAttributeLocation("a_xy");
			a_rgba = shader.getAttributeLocation("a_rgba");
			u_projection = shader.getUniformLocation("u_projection");
			mesh = new Mesh(vertices.length / FLOATS_PER_VERTEX, 0, FLOATS_PER_VERTEX);
		}
		if (index > mesh.getVertexSize()) {
			mesh.expand(vertices.length / FLOATS_PER_VERTEX, 0);
		}

		shader.bind();
		OpenGL.glUniformMatrix4fv(u_projection, false, matrix);

		mesh.bindVertexBuffer();
		OpenGL.glEnableVertexAttribArray(a_xy);
		OpenGL.glVertexAttribPointer(a_xy, 2, OpenGL.GL_FLOAT, false, FLOATS_PER_VERTEX * 4, 0);
		OpenGL.glEnableVertexAttribArray(a_rgba);
		OpenGL.glVertexAttribPointer(a_rgba, 4, OpenGL.GL_FLOAT, false, FLOATS_PER_VERTEX * 4, 2 * 4);

		mesh.setVertices(vertices, 0, index);
		mesh.setVertexBufferData(OpenGL.GL_DYNAMIC_DRAW);
		mesh.draw(OpenGL.GL_TRIANGLES, 0, index / FLOATS_PER_VERTEX);

		index = 0;
	}

}
