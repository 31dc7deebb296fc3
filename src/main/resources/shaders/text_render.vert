uniform mat4 u_projection;

attribute vec4 a_xyuv;
attribute vec4 a_rgba;
attribute vec4 a_tin;

varying vec2 v_uv;
varying vec4 v_rgba;
varying vec4 v_tin;

void main() {
    v_uv = a_xyuv.zw;
    v_rgba = a_rgba;
    v_tin = a_tin;
    gl_Position = u_projection * vec4(a_xyuv.xy, 0.0, 1.0);
}
