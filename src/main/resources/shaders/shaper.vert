uniform mat4 u_projection;

attribute vec2 a_xy;
attribute vec4 a_rgba;

varying vec4 v_rgba;

void main() {
    v_rgba = a_rgba;
    gl_Position = u_projection * vec4(a_xy, 0.0, 1.0);
}
