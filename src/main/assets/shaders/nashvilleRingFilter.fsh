// Nashville (bright, pink and warm) tone for the ring image (GLSLFilter, single input). The ring's alpha is kept;
// its colour is premultiplied, so the toned colour is held at or below alpha.
precision mediump float;

varying vec2 textureCoordinate;

uniform sampler2D inputImageTexture;

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    vec3 toned = color.rgb * vec3(1.05, 0.95, 0.90) + vec3(0.08, 0.02, 0.05);
    gl_FragColor = vec4(clamp(toned, 0.0, color.a), color.a);
}
