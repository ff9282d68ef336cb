// Horizontal Gaussian blur pass; targetWidth = width of the target in pixels.
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform float targetWidth;

void main() {
    vec2 dir = vec2(1.0, 0.0) / targetWidth;
    vec4 sum = texture2D(u_texture, v_texCoords) * 0.2270;
    sum += texture2D(u_texture, v_texCoords + dir * 1.3846) * 0.3162;
    sum += texture2D(u_texture, v_texCoords - dir * 1.3846) * 0.3162;
    sum += texture2D(u_texture, v_texCoords + dir * 3.2308) * 0.0703;
    sum += texture2D(u_texture, v_texCoords - dir * 3.2308) * 0.0703;
    gl_FragColor = v_color * sum;
}
