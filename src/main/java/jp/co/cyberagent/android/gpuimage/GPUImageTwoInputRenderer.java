/*
 * Renders a two-input filter over two textures. Other methods do not touch GL directly: they queue
 * Runnables in mRunOnDraw, and onDrawFrame runs every queued task under the queue's lock. After
 * that it draws with both texture ids, the shared vertex buffer and two texture-coordinate
 * buffers. Uploading the main image also refits the vertex quad to the output size set in
 * onSurfaceChanged.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GPUImageTwoInputRenderer implements GLSurfaceView.Renderer {


    private GPUImageTwoInputFilter mFilter;

    private int mGLTextureId = OpenGlUtils.NO_TEXTURE;
    private int mGLTextureId2 = OpenGlUtils.NO_TEXTURE;

    private final FloatBuffer mGLCubeBuffer;
    private final FloatBuffer mGLTextureBuffer;
    private final FloatBuffer mGLTextureBuffer2;

    private int mOutputWidth;
    private int mOutputHeight;
    private int mImageWidth;
    private int mImageHeight;

    /**
     * GL work waiting for the next onDrawFrame, run in the order queued; every access holds its
     * own lock.
     */
    private final Queue<Runnable> mRunOnDraw;

    public GPUImageTwoInputRenderer(final GPUImageTwoInputFilter filter) {
        mFilter = filter;
        mRunOnDraw = new LinkedList<>();


        // Direct native-order buffers, 4 bytes per float, hold coordinates for GL; both texture
        // buffers start unrotated, and adjustImageScaling later rewrites the vertex buffer.
        mGLCubeBuffer = ByteBuffer.allocateDirect(GPUImageRenderer.CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) mGLCubeBuffer.put(GPUImageRenderer.CUBE)).position(0);

        mGLTextureBuffer = ByteBuffer.allocateDirect(GPUImageRenderer.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) mGLTextureBuffer).clear();
        ((Buffer) mGLTextureBuffer.put(GPUImageRenderer.TEXTURE_NO_ROTATION)).position(0);


        mGLTextureBuffer2 = ByteBuffer.allocateDirect(GPUImageRenderer.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) mGLTextureBuffer2).clear();
        ((Buffer) mGLTextureBuffer2.put(GPUImageRenderer.TEXTURE_NO_ROTATION)).position(0);

    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        mFilter.onInit();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.mOutputWidth = width;
        this.mOutputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(mFilter.getProgram());
        mFilter.onOutputSizeChanged(width, height);

    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.poll().run();
            }
        }
        mFilter.onDraw(mGLTextureId, mGLTextureBuffer, mGLTextureId2, mGLTextureBuffer2, mGLCubeBuffer);
    }

    /**
     * On the draw thread, the old filter is destroyed and the new one initialized and given the
     * last output size.
     */
    public void setFilter(final GPUImageTwoInputFilter filter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                final GPUImageTwoInputFilter oldFilter = mFilter;
                mFilter = filter;
                if (oldFilter != null) {
                    oldFilter.onDestroy();
                }
                mFilter.onInit();
                GLES20.glUseProgram(mFilter.getProgram());
                mFilter.onOutputSizeChanged(mOutputWidth, mOutputHeight);
            }
        });
    }


    public void deleteImages() {
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                // Both ids are then reset to NO_TEXTURE, so the next upload does not hand a
                // deleted id to loadTexture.
                GLES20.glDeleteTextures(2, new int[]{
                        mGLTextureId, mGLTextureId2
                }, 0);
                mGLTextureId = OpenGlUtils.NO_TEXTURE;
                mGLTextureId2 = OpenGlUtils.NO_TEXTURE;
            }
        });
    }

    public void setImageBitmaps(final Bitmap bitmap, final Bitmap vignette) {

        setImageBitmap(true, bitmap, false);
        setImageBitmap(false, vignette, false);

    }

    /**
     * The texture uses a copy one pixel wider, whose extra right column is transparent. The image
     * size is taken from the original bitmap of texture 1 only, so after setImageBitmaps scaling
     * follows the main image's size.
     */
    private void setImageBitmap(final boolean isTexture1, final Bitmap bitmap, final boolean recycle) {
        runOnDraw(new Runnable() {

            @Override
            public void run() {


                // add an extra pixel to the width
                Bitmap resizedBitmap = Bitmap.createBitmap(bitmap.getWidth() + 1,
                        bitmap.getHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(resizedBitmap);
                canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
                canvas.drawBitmap(bitmap, 0, 0, null);

                // The slot's current id goes to loadTexture with the widened copy.
                int currentTexture = isTexture1 ? mGLTextureId : mGLTextureId2;
                int textureId = OpenGlUtils.loadTexture(
                        resizedBitmap != null ? resizedBitmap : bitmap, currentTexture, recycle);

                if (isTexture1) {
                    mGLTextureId = textureId;
                } else {
                    mGLTextureId2 = textureId;
                }

                if (resizedBitmap != null) {
                    // The widened copy is recycled once uploaded; the caller's bitmap is left
                    // alone.
                    resizedBitmap.recycle();
                }
                if (isTexture1) {
                    // Uses the original width, not the widened one, so scaling ignores the extra
                    // column.
                    mImageWidth = bitmap.getWidth();
                    mImageHeight = bitmap.getHeight();
                    adjustImageScaling();
                }
            }
        });
    }

    /**
     * Fits the image inside the output keeping its aspect ratio, then shrinks the quad along one
     * axis. Example: output 1000x500 and image 2000x2000 give ratios 0.5 and 0.25, so the image
     * becomes 500x500; its width differs from 1000, so ratioWidth is 0.5, ratioHeight stays 1 and
     * x coordinates are halved. mImageWidth and mImageHeight are overwritten with the fitted size.
     */
    private void adjustImageScaling() {
        float outputWidth = mOutputWidth;
        float outputHeight = mOutputHeight;

        float ratio1 = outputWidth / mImageWidth;
        float ratio2 = outputHeight / mImageHeight;
        float ratioMin = Math.min(ratio1, ratio2);

        mImageWidth = Math.round(mImageWidth * ratioMin);
        mImageHeight = Math.round(mImageHeight * ratioMin);

        float ratioWidth = 1f;
        float ratioHeight = 1f;

        float[] cube;

        // adjust for width
        if (mImageWidth != outputWidth) {
            ratioWidth = mImageWidth / outputWidth;
        }
        // adjust for height
        else if (mImageHeight != outputHeight) {
            ratioHeight = mImageHeight / outputHeight;
        }

        // CUBE is read as x,y pairs at indices 0 to 7, and each y is negated, mirroring the quad
        // vertically.
        cube = new float[]{
                GPUImageRenderer.CUBE[0] * ratioWidth, -GPUImageRenderer.CUBE[1] * ratioHeight,
                GPUImageRenderer.CUBE[2] * ratioWidth, -GPUImageRenderer.CUBE[3] * ratioHeight,
                GPUImageRenderer.CUBE[4] * ratioWidth, -GPUImageRenderer.CUBE[5] * ratioHeight,
                GPUImageRenderer.CUBE[6] * ratioWidth, -GPUImageRenderer.CUBE[7] * ratioHeight,
        };

        ((Buffer) mGLCubeBuffer).clear();
        ((Buffer) mGLCubeBuffer.put(cube)).position(0);
    }

    /**
     * May be called from any thread; the task runs at the start of the next onDrawFrame.
     */
    protected void runOnDraw(final Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.add(runnable);
        }
    }
}
