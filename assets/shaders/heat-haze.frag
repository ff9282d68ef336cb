// Heat haze: the picture wobbles sideways over time; strength 0 turns it off.
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform float u_time;
uniform float strength;

void main() {
    vec2 uv = v_texCoords;
    uv.x += sin(uv.y * 60.0 + u_time * 3.0) * 0.002 * strength;
    gl_FragColor = v_color * texture2D(u_texture, uv);
}
