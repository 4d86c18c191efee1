// Early Bird (warm, slightly faded) tone for the ring image (GLSLFilter, single input). The ring's alpha is kept;
// its colour is premultiplied, so the toned colour is held at or below alpha.
precision mediump float;

varying vec2 textureCoordinate;

uniform sampler2D inputImageTexture;

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float grey = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    vec3 toned = mix(vec3(grey), color.rgb, 0.8) * vec3(1.10, 1.00, 0.85);
    gl_FragColor = vec4(clamp(toned, 0.0, color.a), color.a);
}
