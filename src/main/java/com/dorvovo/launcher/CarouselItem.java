/*
 * Builds the quad's vertex and texture-coordinate buffers once and allocates one texture name.
 * setBitmap fills that texture, draw renders it, and release frees the name. Every call must run
 * on the thread that owns the GL context. draw does not enable the vertex or texture-coordinate
 * arrays itself.
 */
package com.dorvovo.launcher;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A textured quad of the given size centred on the origin, drawn with the GL it was made for.
 */
class CarouselItem {
    private final GL11 gl;
    private final FloatBuffer vertices;
    private final FloatBuffer texCoords;
    private final int[] texture = new int[1];

    CarouselItem(GL11 gl, float width, float height) {
        this.gl = gl;
        float x = width / 2.0f;
        float y = height / 2.0f;
        // Corners are in triangle-strip order: bottom-left, bottom-right, top-left, top-right. A
        // 200 by 100 quad spans x from -100 to 100 and y from -50 to 50.
        vertices = floatBuffer(new float[] { -x, -y, 0.0f, x, -y, 0.0f, -x, y, 0.0f, x, y, 0.0f });
        // A bitmap is uploaded top row first, so the top of the quad takes t = 0.
        texCoords = floatBuffer(new float[] { 0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f });
        gl.glGenTextures(1, texture, 0);
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * Float.BYTES).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // GL needs a direct buffer in native byte order; the position is reset to 0 so GL reads
        // from the first value.
        buffer.put(values).position(0);
        return buffer;
    }

    /** Uploads the bitmap as the quad's texture. */
    void setBitmap(Bitmap bitmap) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // GL ES 1 takes power-of-two sizes only: other bitmaps are scaled down to one.
        Bitmap image = bitmap;
        if (!ObjectPool.isPowerOfTwo(bitmap.getWidth()) || !ObjectPool.isPowerOfTwo(bitmap.getHeight())) {
            image = Bitmap.createScaledBitmap(bitmap, ObjectPool.previousPowerOfTwo(bitmap.getWidth()),
                    ObjectPool.previousPowerOfTwo(bitmap.getHeight()), true);
        }
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, image, 0);
        // Only the temporary scaled copy is recycled; the caller's bitmap stays usable, since
        // texImage2D has already copied the pixels into GL.
        if (image != bitmap) {
            image.recycle();
        }
    }

    /** Draws the quad blended over what is there, tinted by the current colour. */
    void draw() {
        gl.glEnable(GL10.GL_BLEND);
        // Bitmaps are premultiplied, and the states fade a quad with equal colour and alpha.
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
        // Four vertices drawn as a strip give the two triangles of the quad.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** Frees the texture. */
    void release() {
        // The texture name is gone after this, so setBitmap and draw must not be called again.
        gl.glDeleteTextures(1, texture, 0);
    }
}
