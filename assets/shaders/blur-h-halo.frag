// Horizontal blur of a glow mask, coloured with glowColor.
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform float targetWidth;
uniform vec4 glowColor;
void main() {
    vec2 dir = vec2(1.0, 0.0) / targetWidth;
    vec4 sum = texture2D(u_texture, v_texCoords) * 0.2270;
    sum += texture2D(u_texture, v_texCoords + dir * 1.3846) * 0.3162;
    sum += texture2D(u_texture, v_texCoords - dir * 1.3846) * 0.3162;
    sum += texture2D(u_texture, v_texCoords + dir * 3.2308) * 0.0703;
    sum += texture2D(u_texture, v_texCoords - dir * 3.2308) * 0.0703;
    gl_FragColor = v_color * vec4(glowColor.rgb, glowColor.a * sum.a);
}
