// Early Bird (warm, slightly faded) tone for the hand photo (GPUImageTwoInputFilter).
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
    float grey = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    vec3 toned = mix(vec3(grey), color.rgb, 0.8) * vec3(1.10, 1.00, 0.85);
    toned = mix(toned, toned * vec3(0.75, 0.60, 0.45), overlay);
    gl_FragColor = vec4(clamp(toned, 0.0, 1.0), color.a);
}
