/*
 * Helpers for OpenGL ES 2.0 setup: a device capability check, reading a shader asset into a
 * string, and a compile test of that shader. loadFragmentShaderFromAssets reads through
 * readFragmentShaderAssetFile and makes GLES20 calls, so it needs a current GL context on the
 * calling thread.
 */
package jp.co.cyberagent.android.gpuimage;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLES20;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GlUtils {
    static final String LOG_TAG = GlUtils.class.getSimpleName();

    static final boolean DEBUG = false;

    public static boolean isOpenGl2Supported(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo deviceConfigurationInfo = activityManager.getDeviceConfigurationInfo();

        // reqGlEsVersion holds the major version in its upper 16 bits and the minor in the lower
        // 16, so 0x20000 is 2.0 and any 2.x or later passes.
        return (deviceConfigurationInfo.reqGlEsVersion >= 0x20000);
    }

    /**
     * Only checks that the shader compiles: on success the shader is deleted again and nothing is
     * returned. A failed compile throws; a null source or a zero handle from glCreateShader skips
     * compiling and returns without error.
     */
    public static void loadFragmentShaderFromAssets(final Context context, final String shaderAssetPath) throws RuntimeException {


        final String fragmentShader = readFragmentShaderAssetFile(context, shaderAssetPath);
        int shaderHandle = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);

        if (shaderHandle != 0 && fragmentShader != null) {
            // Pass in the shader source.
            GLES20.glShaderSource(shaderHandle, fragmentShader);

            // Compile the shader.
            GLES20.glCompileShader(shaderHandle);

            // Get the compilation status.
            final int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

            // If the compilation failed, delete the shader.
            if (compileStatus[0] == 0) {
                GLES20.glDeleteShader(shaderHandle);
                shaderHandle = 0;
            }

            if (shaderHandle == 0) {
                throw new RuntimeException("Error: unable to create shader");
            }
        }

        // Reached with a live handle only on success, since a failed compile already deleted the
        // handle and threw.
        if (shaderHandle != 0) {
            GLES20.glDeleteShader(shaderHandle);
        }

    }


    /**
     * Returns the whole asset text, or null if opening or reading fails; the exception is only
     * printed.
     */
    public static String readFragmentShaderAssetFile(final Context context, final String shaderAssetPath) {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        String fragmentShader = null;

        try {
            inputStream = context.getAssets().open(shaderAssetPath);
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            final int numChars = 1024;
            char[] chars = new char[numChars];
            int numRead;
            StringBuilder streamBuilder= new StringBuilder();
            // Reads up to 1024 chars at a time until read returns -1 at end of stream; a read of 0
            // appends nothing.
            while ((numRead = bufferedReader.read(chars, 0, numChars)) > -1) {
                streamBuilder.append(chars, 0, numRead);
            }
            fragmentShader = streamBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Readers close outermost first, each in its own try, so one failed close does not
            // skip the rest.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


        return fragmentShader;
    }

}
