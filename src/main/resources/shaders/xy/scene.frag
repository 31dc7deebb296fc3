precision mediump float;

uniform sampler2D u_texture;

varying vec2 v_uv;
varying vec4 v_rgba;

void main() {
    gl_FragColor = texture2D(u_texture, v_uv) * v_rgba;
}
