/* Stand-in for the GPUImage for Android library (a GL renderer, not rebuilt here: no GL under the JVM host): only the members this app calls; it makes no GL calls. */
package jp.co.cyberagent.android.gpuimage;

import java.nio.FloatBuffer;

/**
 * A shader filter. The stand-in keeps the shader sources but compiles nothing: getProgram returns 0
 * and drawing does nothing.
 */
public class GPUImageFilter {

    /** Pass-through vertex shader: position and texture coordinate as given. */
    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}\n";

    /** Fragment shader that samples the input texture unchanged. */
    public static final String NO_FILTER_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";

    private final String vertexShader;
    private final String fragmentShader;

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public void init() {
        onInit();
    }

    public void onInit() {
    }

    public void destroy() {
        onDestroy();
    }

    public void onDestroy() {
    }

    /** No GL program exists in the stand-in. */
    public int getProgram() {
        return 0;
    }

    public void onOutputSizeChanged(int width, int height) {
    }

    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
    }
}
