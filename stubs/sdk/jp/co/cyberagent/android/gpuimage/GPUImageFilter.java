/* Stand-in for the GPUImage for Android library (a GL renderer, not rebuilt here: no GL under the JVM host): only the members this app calls; it makes no GL calls. */
package jp.co.cyberagent.android.gpuimage;

/**
 * A shader filter. The stand-in compiles no shader: getProgram returns 0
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

    public GPUImageFilter(String vertexShader, String fragmentShader) {
    }

    public void onInit() {
    }

    public void onDestroy() {
    }

    /** No GL program exists in the stand-in. */
    public int getProgram() {
        return 0;
    }

    public void onOutputSizeChanged(int width, int height) {
    }
}
