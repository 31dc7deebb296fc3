uniform mat4 u_projection;

attribute vec4 a_xyuv;
attribute vec4 a_rgba;

varying vec2 v_uv;
varying vec4 v_rgba;

void main() {
    v_uv = a_xyuv.zw;
    v_rgba = a_rgba;
    gl_Position = u_projection * vec4(a_xyuv.xy, 0.0, 1.0);
}
