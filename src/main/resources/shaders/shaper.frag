precision mediump float;

varying vec4 v_rgba;

void main() {
    gl_FragColor = v_rgba;
}
