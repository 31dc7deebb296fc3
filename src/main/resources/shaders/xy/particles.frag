precision mediump float;

uniform sampler2D u_texture;

@if color
varying vec4 v_rgba;
@endif
varying vec2 v_uv;

void main() {
@if color
    gl_FragColor = texture2D(u_texture, v_uv) * v_rgba;
@else
    gl_FragColor = texture2D(u_texture, v_uv);
@endif
}
