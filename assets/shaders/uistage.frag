// UI stage: saturation (general_sat, 1 = unchanged) and brightness (multiplier).
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform float general_sat;
uniform float brightness;

void main() {
    vec4 c = v_color * texture2D(u_texture, v_texCoords);
    float gray = dot(c.rgb, vec3(0.299, 0.587, 0.114));
    c.rgb = mix(vec3(gray), c.rgb, general_sat) * brightness;
    gl_FragColor = c;
}
