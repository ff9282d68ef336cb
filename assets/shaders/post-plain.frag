// Game-area post process: the scene, mixed with blur_texture by blurVal (0 unless set).
// Also saturation, brightness, vignette, a coloured light/fade at the bottom, sepia, a small
// pull of the picture toward each gravity point (x, y in pixels, strength) and a time ripple.
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform sampler2D blur_texture;
uniform float blurVal;
uniform float saturation;
uniform float sepia;
uniform float u_time;
uniform float vignette;
uniform float brightness;
uniform float bottomAlpha;
uniform float bottomLight;
uniform vec4 bottomColor;
uniform vec2 res;
uniform float gravity_points[30];

void main() {
    vec2 uv = v_texCoords;
    vec2 r = max(res, vec2(1.0));
    vec2 px = uv * r;
    for (int i = 0; i < 30; i += 3) {
        vec2 d = vec2(gravity_points[i], gravity_points[i + 1]) - px;
        float l = length(d) + 1.0;
        uv += d / r * gravity_points[i + 2] * 0.02 / l;
    }
    uv.y += sin(u_time * 2.0 + uv.x * 20.0) * 0.0005;
    vec4 scene = texture2D(u_texture, uv);
    vec4 blurred = texture2D(blur_texture, uv);
    vec4 c = mix(scene, blurred, clamp(blurVal, 0.0, 1.0));
    float gray = dot(c.rgb, vec3(0.299, 0.587, 0.114));
    c.rgb = mix(vec3(gray), c.rgb, saturation);
    c.rgb = mix(c.rgb, vec3(gray) * vec3(1.07, 0.74, 0.43), clamp(sepia, 0.0, 1.0));
    c.rgb *= brightness;
    float bottom = 1.0 - clamp(v_texCoords.y * 4.0, 0.0, 1.0);
    c.rgb = mix(c.rgb, bottomColor.rgb, bottom * bottomAlpha) + bottomColor.rgb * bottom * bottomLight;
    float rv = distance(v_texCoords, vec2(0.5));
    c.rgb *= 1.0 - vignette * rv * rv;
    gl_FragColor = v_color * vec4(c.rgb, 1.0);
}
