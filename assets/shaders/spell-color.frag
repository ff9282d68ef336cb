// Spell tint on a block: toward grey tinted by colorValue (grayMix) and brighter
// (brightnessMul, brightnessAdd), both scaled by progress (0..1).
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform vec4 colorValue;
uniform float grayMix;
uniform float brightnessAdd;
uniform float brightnessMul;
uniform float progress;

void main() {
    vec4 c = v_color * texture2D(u_texture, v_texCoords);
    float gray = dot(c.rgb, vec3(0.299, 0.587, 0.114));
    vec3 tinted = mix(c.rgb, gray * colorValue.rgb, clamp(grayMix, 0.0, 1.0));
    c.rgb = mix(c.rgb, tinted * (1.0 + brightnessMul) + brightnessAdd, clamp(progress, 0.0, 1.0));
    gl_FragColor = c;
}
