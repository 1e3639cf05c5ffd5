/*
 * A GLSurfaceView with an RGBA config that renders itself only when asked. onSurfaceCreated stores
 * the GL11 that createTexture needs and empties screenTextures. onSurfaceChanged records the size
 * and sets a perspective projection. onDrawFrame only counts pages from screenBitmaps, a list
 * shared with BitmapListAdapter and refilled by PageManagerReceiver, so it reads it under the
 * list's own lock.
 */
package com.dorvovo.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.AttributeSet;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * The GL base of the 3D page switcher: a GLSurfaceView that is its own renderer and draws on
 * request. It holds the view size, the GL of the current surface, the Launcher's screen images and
 * one texture per image.
 */
class ObjectPool extends GLSurfaceView implements GLSurfaceView.Renderer {
    int viewWidth;
    int viewHeight;
    GL11 mGL;
    int pageCount;
    /** The Launcher's screen images, drawn when it is sent com.dorvovo.launcher.cachescreen. */
    final ArrayList<Bitmap> screenBitmaps = BitmapListAdapter.screenBitmaps;
    /** The textures of the images loaded so far, in screen order. */
    final ArrayList<CarouselItem> screenTextures = new ArrayList<CarouselItem>();

    ObjectPool(Context context) {
        super(context);
        startRenderer();
    }

    ObjectPool(Context context, AttributeSet attrs) {
        super(context, attrs);
        startRenderer();
    }

    /**
     * GLSurfaceView needs this order: setEGLConfigChooser throws once a renderer is set, and
     * setRenderMode needs a renderer already set.
     */
    private void startRenderer() {
        setEGLConfigChooser(new RgbaConfigChooser());
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /** A quad of the given size showing the bitmap. */
    CarouselItem createTexture(Bitmap bitmap, float width, float height) {
        // Uses mGL, which is null until onSurfaceCreated, so call this only on the GL thread after
        // that.
        CarouselItem texture = new CarouselItem(mGL, width, height);
        texture.setBitmap(bitmap);
        return texture;
    }

    static boolean isPowerOfTwo(int n) {
        // Exactly one set bit: 512 is a power of two, but 800 and 0 are not.
        return Integer.bitCount(n) == 1;
    }

    /** The largest power of two not above n: 800 gives 512. */
    static int previousPowerOfTwo(int n) {
        // A power of two is returned as it is; 0 gives 0.
        return Integer.highestOneBit(n);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mGL = (GL11) gl;
        // The textures went with the old surface.
        screenTextures.clear();
        gl.glDisable(GL10.GL_DITHER);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        gl.glViewport(0, 0, width, height);
        // The projection is rebuilt on every resize so its aspect ratio matches the view. 2 *
        // atan(1 / 5) is about 22.6 degrees of vertical view, and depths from 1 to 100 are kept.
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // A quad 2 high and 5 in front of the eye fills the view, as EBACK ends with the picked page.
        GLU.gluPerspective(gl, (float) Math.toDegrees(2.0 * Math.atan(1.0 / 5.0)),
                (float) width / height, 1.0f, 100.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    public void onDrawFrame(GL10 gl) {
        // The Launcher may have drawn its screens again: there is a page for each image.
        synchronized (screenBitmaps) {
            pageCount = screenBitmaps.size();
        }
    }
}
