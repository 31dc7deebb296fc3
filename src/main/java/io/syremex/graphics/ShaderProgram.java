package io.syremex.graphics;

import android.opengl.GLES20;

import io.syremex.log.Logger;

/**
 * A linked GLSL program made from a vertex and a fragment shader source. Compile and link errors
 * are logged with GL's info log.
 */
public class ShaderProgram {

	private final int program;

	public ShaderProgram(String vertexSource, String fragmentSource) {
		int vertex = compile(GLES20.GL_VERTEX_SHADER, vertexSource);
		int fragment = compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource);

		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertex);
		GLES20.glAttachShader(program, fragment);
		GLES20.glLinkProgram(program);

		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] == 0) {
			Logger.error("ShaderProgram link: " + GLES20.glGetProgramInfoLog(program));
		}

		// The program keeps what it needs; the shaders go once it is linked.
		GLES20.glDeleteShader(vertex);
		GLES20.glDeleteShader(fragment);
	}

	private static int compile(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);

		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0) {
			Logger.error("ShaderProgram compile: " + GLES20.glGetShaderInfoLog(shader));
		}
		return shader;
	}

	/** Makes this the current program. */
	public void bind() {
		GLES20.glUseProgram(program);
	}

	public void delete() {
		GLES20.glDeleteProgram(program);
	}

	public int getAttributeLocation(String name) {
		return GLES20.glGetAttribLocation(program, name);
	}

	public int getUniformLocation(String name) {
		return GLES20.glGetUniformLocation(program, name);
	}

	/**
	 * The location of the attribute with that name, or else of the uniform (-1 for neither).
	 */
	public int get(String name) {
		int location = getAttributeLocation(name);
		return location >= 0 ? location : getUniformLocation(name);
	}

}
