// Nashville (bright, pink and warm) tone for the hand photo (GPUImageTwoInputFilter).
// inputImageTexture is the photo;
// inputImageTexture2 is the overlay, of which only alpha is kept (ALPHA_8): it sets how far
// each pixel is shaded toward the overlay colour.
precision mediump float;

varying vec2 textureCoordinate;

uniform sampler2D inputImageTexture;
uniform sampler2D inputImageTexture2;

void main()
{
    vec4 color = texture2D(inputImageTexture, textureCoordinate);
    float overlay = texture2D(inputImageTexture2, textureCoordinate).a;
    vec3 toned = color.rgb * vec3(1.05, 0.95, 0.90) + vec3(0.08, 0.02, 0.05);
    toned = mix(toned, toned * vec3(1.00, 0.80, 0.85), overlay);
    gl_FragColor = vec4(clamp(toned, 0.0, 1.0), color.a);
}
