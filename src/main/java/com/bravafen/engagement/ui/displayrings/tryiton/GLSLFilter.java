package com.bravafen.engagement.ui.displayrings.tryiton;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * A GPUImage filter made from a fragment shader source, drawn with the pass-through vertex shader.
 */
public class GLSLFilter extends GPUImageFilter {

    public GLSLFilter(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }
}
