/*
 * Chooses an EGL config for GLSurfaceView. The EGL query asks for at least 4 bits each of red,
 * green and blue, calling once for the count and once for the configs. The overload then skips
 * configs lacking the required depth or stencil bits. Among the rest, it keeps the one whose red,
 * green, blue, alpha, sample-buffer and sample counts are closest in summed distance to 8, 8, 8,
 * 8, 1 and 4. An empty query result, or no config chosen, throws IllegalArgumentException.
 */
package com.dorvovo.launcher;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class RgbaConfigChooser implements GLSurfaceView.EGLConfigChooser {

    public RgbaConfigChooser() {
        // defaultSize is static, so it is already 4 here even though it is declared further down.
        mConfigSpec = new int[] {EGL10.EGL_RED_SIZE, defaultSize, EGL10.EGL_GREEN_SIZE, defaultSize,
                EGL10.EGL_BLUE_SIZE, defaultSize, EGL10.EGL_NONE};
    }

    protected int mRedSize = 8;
    protected int mGreenSize = 8;
    protected int mBlueSize = 8;
    protected int mAlphaSize = 8;
    protected int sampleBuffersSize = 1;
    protected int samplesSize = 4;
    /**
     * Depth and stencil minimums of 0 let every config pass the filter in chooseConfig.
     */
    protected int mDepthSize = 0;
    private static int defaultSize = 4;
    protected int mStencilSize = 0;
    protected int[] mConfigSpec;
    /**
     * One-slot scratch buffer that eglGetConfigAttrib writes into; each query overwrites it.
     */
    private int[] attribValue = new int[1];

    private int getConfigAttrib(final EGL10 gl, final EGLDisplay display, final EGLConfig config,
            final int attribute, final int defaultValue) {

        // A failed query returns defaultValue, and every caller here passes 0.
        if (gl.eglGetConfigAttrib(display, config, attribute, attribValue)) {
            return attribValue[0];
        }
        return defaultValue;
    }

    // Picks the config whose color and multisample sizes are closest to the requested ones.
    public EGLConfig chooseConfig(final EGL10 gl, final EGLDisplay display, final EGLConfig[] configs) {
        // A config is picked only if its distance is below 1000.
        final int defaultMax = 1000;

        int diff = 0;
        int minDiff = defaultMax;
        EGLConfig result = null;

        for (final EGLConfig config : configs) {
            final int d = getConfigAttrib(gl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
            final int s = getConfigAttrib(gl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
            if (d < mDepthSize || s < mStencilSize)
                continue;

            int r = getConfigAttrib(gl, display, config, EGL10.EGL_RED_SIZE, 0);
            int g = getConfigAttrib(gl, display, config, EGL10.EGL_GREEN_SIZE, 0);
            int b = getConfigAttrib(gl, display, config, EGL10.EGL_BLUE_SIZE, 0);
            int a = getConfigAttrib(gl, display, config, EGL10.EGL_ALPHA_SIZE, 0);

            int sampleBuffers = getConfigAttrib(gl, display, config, EGL10.EGL_SAMPLE_BUFFERS, 0);
            int samples = getConfigAttrib(gl, display, config, EGL10.EGL_SAMPLES, 0);

            diff = Math.abs(r - mRedSize);
            diff += Math.abs(g - mGreenSize);
            diff += Math.abs(b - mBlueSize);
            diff += Math.abs(a - mAlphaSize);

            diff += Math.abs(sampleBuffers - sampleBuffersSize);
            diff += Math.abs(samples - samplesSize);

            // Strict less-than keeps the earliest config on ties. Example: 5,6,5,0 color with 0
            // sample buffers and 0 samples scores 3+2+3+8+1+4 = 21. An 8,8,8,8 config with 1 and 4
            // scores 0 and wins.
            if (diff < minDiff) {
                minDiff = diff;
                result = config;
            }
        }

        return result;
    }

    @Override
    public EGLConfig chooseConfig(final EGL10 gl, final EGLDisplay display) {
        int[] num_config = new int[1];

        // The first call passes a null array only to learn how many configs match.
        gl.eglChooseConfig(display, mConfigSpec, null, 0, num_config);

        final int numConfigs = num_config[0];

        if (numConfigs <= 0) {
            throw new IllegalArgumentException("No configs match configSpec");
        }

        EGLConfig[] configs = new EGLConfig[numConfigs];
        // The second call fills an array of exactly that size.
        gl.eglChooseConfig(display, mConfigSpec, configs, numConfigs, num_config);

        EGLConfig config = chooseConfig(gl, display, configs);
        // Null when every config fails the depth or stencil filter, or scores 1000 or more.
        if (config == null) {
            throw new IllegalArgumentException("No config chosen");
        }
        return config;
    }
}
