// Zone background: darker toward the left and right screen edges (u_width = screen width).
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform float u_width;

void main() {
    vec4 c = v_color * texture2D(u_texture, v_texCoords);
    float x = gl_FragCoord.x / u_width;
    c.rgb *= 0.8 + 0.2 * sin(x * 3.14159);
    gl_FragColor = c;
}
