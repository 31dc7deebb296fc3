precision mediump float;

uniform sampler2D u_texture_0;
@if t2
uniform sampler2D u_texture_1;
@endif
@if t3
uniform sampler2D u_texture_1;
uniform sampler2D u_texture_2;
@endif
@if t4
uniform sampler2D u_texture_1;
uniform sampler2D u_texture_2;
uniform sampler2D u_texture_3;
@endif

varying vec2 v_uv;
varying vec4 v_rgba;
varying vec4 v_tin;

void main() {
    vec4 texel = texture2D(u_texture_0, v_uv);
@if t2
    texel = texel * v_tin.x + texture2D(u_texture_1, v_uv) * v_tin.y;
@endif
@if t3
    texel = texel * v_tin.x + texture2D(u_texture_1, v_uv) * v_tin.y
        + texture2D(u_texture_2, v_uv) * v_tin.z;
@endif
@if t4
    texel = texel * v_tin.x + texture2D(u_texture_1, v_uv) * v_tin.y
        + texture2D(u_texture_2, v_uv) * v_tin.z + texture2D(u_texture_3, v_uv) * v_tin.w;
@endif
    gl_FragColor = texel * v_rgba;
}
