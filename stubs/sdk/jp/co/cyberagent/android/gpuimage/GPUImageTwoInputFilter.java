/* Stand-in for the GPUImage for Android library (a GL renderer, not rebuilt here: no GL under the JVM host): only the members this app calls; it makes no GL calls. */
package jp.co.cyberagent.android.gpuimage;

import java.nio.FloatBuffer;

/** A filter with two input textures. The stand-in draws nothing. */
public class GPUImageTwoInputFilter extends GPUImageFilter {

    public GPUImageTwoInputFilter(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    public void onDraw(int textureId, FloatBuffer textureBuffer, int textureId2, FloatBuffer textureBuffer2,
                       FloatBuffer cubeBuffer) {
    }
}
