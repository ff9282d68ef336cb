// Colour tint: colours multiplied by colorValue; mixValue 1 keeps the original colours.
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform vec4 colorValue;
uniform float mixValue;

void main() {
    vec4 c = v_color * texture2D(u_texture, v_texCoords);
    c.rgb = mix(c.rgb * colorValue.rgb, c.rgb, mixValue);
    gl_FragColor = c;
}
