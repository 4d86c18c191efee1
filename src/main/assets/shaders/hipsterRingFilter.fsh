// Hipster (faded, cool purple) tone for the ring image (GLSLFilter, single input). The ring's alpha is kept;
// its colour is premultiplied, so the toned colour is held at or below alpha.
precision mediump float;

varying vec2 textureCoordinate;

uniform sampler2D inputImageTexture;

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 toned = mix(vec3(0.10, 0.05, 0.15), color.rgb, 0.85) * vec3(1.00, 0.95, 1.08);
    gl_FragColor = vec4(clamp(toned, 0.0, color.a), color.a);
}
