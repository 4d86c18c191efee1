/*
 * Provides OpenGL ES helpers for the try-on filters: a device check for ES 2.0 support, a reader
 * that loads a fragment shader asset into a string, and a check that such a shader compiles. The
 * compile check reads its source through the same asset reader, so an unreadable asset reaches it
 * as null. Only the compile check touches GL state and needs a current GL context on the calling
 * thread.
 */
package com.bravafen.engagement.ui.displayrings.tryiton;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLES20;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GlUtils {

    static final boolean DEBUG = false;
    static final String LOG_TAG = GlUtils.class.getSimpleName();

    /**
     * Returns if this device supports OpenGl 2.
     */
    public static boolean isOpenGl2Supported(Context ctx) {
        // Check if the system supports OpenGL ES 2.0.
        final ActivityManager activityManager =
                (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion packs the major version in the upper 16 bits and the minor in the lower,
        // so 0x20000 is ES 2.0 and any later version, such as 0x30000 for 3.0, also passes.
        return configurationInfo.reqGlEsVersion >= 0x20000;
    }

    /**
     * It compiles a Fragment Shader Program. If it cannot be compiled, it throws a {@link RuntimeException}. This should
     * only be done while there's a valid OpenGL context.
     * @param ctx context
     * @param assetsPath asset path relative to /assets.
     */
    public static void loadFragmentShaderFromAssets(Context ctx, String assetsPath) throws RuntimeException {
        String fragmentShader = GlUtils.readFragmentShaderAssetFile(ctx, assetsPath);
        int glVertextShaderHandle = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        if (glVertextShaderHandle != 0 && fragmentShader != null) {
            GLES20.glShaderSource(glVertextShaderHandle, fragmentShader);
            GLES20.glCompileShader(glVertextShaderHandle);
            int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(glVertextShaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
            if (compileStatus[0] == GLES20.GL_FALSE) {
                // compile failed
                GLES20.glDeleteShader(glVertextShaderHandle);
                glVertextShaderHandle = 0;
            }

            if (glVertextShaderHandle == 0) {
                throw new RuntimeException("Error: unable to create shader");
            }
        }
        // A nonzero handle here means compilation succeeded or was skipped for null text, so the
        // test shader is released.
        if (glVertextShaderHandle != 0) {
            GLES20.glDeleteShader(glVertextShaderHandle);
        }
    }

    /**
     * Reads the whole asset as text in 1024-character chunks using the platform default charset.
     * Returns null, after printing the stack trace, when the asset cannot be opened or read.
     */
    public static String readFragmentShaderAssetFile(Context ctx, String assetsPath) {
        InputStream asset = null;
        InputStreamReader inReader = null;
        BufferedReader bufferedReader = null;
        String assetText = null;
        try {
            asset = ctx.getAssets().open(assetsPath);
            inReader = new InputStreamReader(asset);
            bufferedReader = new BufferedReader(inReader);
            int bufferSize = 1024;
            char[] buffer = new char[bufferSize];
            StringBuilder out = new StringBuilder();
            // Loops until read returns -1 at end of stream, appending only the characters actually
            // read in each pass.
            for (int numRead; (numRead = bufferedReader.read(buffer, 0, buffer.length)) > -1; ) {
                out.append(buffer, 0, numRead);
            }
            assetText = out.toString();
        } catch(IOException ioException) {
            ioException.printStackTrace();
        } finally {
            // Each stream is closed in its own try block so a failure closing one still lets the
            // others be closed.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inReader != null) {
                try {
                    inReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (asset != null) {
                try {
                    asset.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return assetText;
    }

}
