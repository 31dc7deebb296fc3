uniform mat4 u_projection;

attribute vec4 a_xyuv;
@if color
attribute vec4 a_rgba;
varying vec4 v_rgba;
@endif

varying vec2 v_uv;

void main() {
    v_uv = a_xyuv.zw;
@if color
    v_rgba = a_rgba;
@endif
    gl_Position = u_projection * vec4(a_xyuv.xy, 0.0, 1.0);
}
