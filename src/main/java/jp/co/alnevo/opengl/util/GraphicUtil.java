/*
 * Texture loading and textured-quad drawing for OpenGL ES 1.0. Each draw refills the pooled array
 * and buffer for its element count, so a buffer passed to GL is overwritten by the next draw of
 * the same size. loadTexture decodes a resource, converts its ARGB pixels to RGBA bytes and
 * uploads them as a new texture. The drawTexture overloads all lead to one that builds a quad
 * around its centre, translates and rotates it, and draws it as a four-vertex strip.
 */
package jp.co.alnevo.opengl.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL ES 1.0 の描画ユーティリティ
 *
 * GL10 の呼び出しだけで動く。配列とバッファは要素数ごとにプールして使い回すので、GL スレッドからだけ呼ぶこと。
 */
public class GraphicUtil {

	/**
	 * The pools are keyed by element count; each entry is created on first request and never
	 * removed.
	 */
	private static HashMap<Integer, float[]> sVertices = new HashMap<Integer, float[]>();
	private static HashMap<Integer, float[]> sColors = new HashMap<Integer, float[]>();
	private static HashMap<Integer, float[]> sCoords = new HashMap<Integer, float[]>();
	private static HashMap<Integer, FloatBuffer> sVerticesBuffers = new HashMap<Integer, FloatBuffer>();
	private static HashMap<Integer, FloatBuffer> sColorsBuffers = new HashMap<Integer, FloatBuffer>();
	private static HashMap<Integer, FloatBuffer> sCoordsBuffers = new HashMap<Integer, FloatBuffer>();

	private GraphicUtil() {
	}

	public static float[] getVertices(int n) {
		return getArray(sVertices, n);
	}

	public static float[] getColors(int n) {
		return getArray(sColors, n);
	}

	public static float[] getCoords(int n) {
		return getArray(sCoords, n);
	}

	public static FloatBuffer makeVerticesBuffer(float[] array) {
		return makeBuffer(sVerticesBuffers, array);
	}

	public static FloatBuffer makeColorsBuffer(float[] array) {
		return makeBuffer(sColorsBuffers, array);
	}

	public static FloatBuffer makeCoordsBuffer(float[] array) {
		return makeBuffer(sCoordsBuffers, array);
	}

	private static float[] getArray(HashMap<Integer, float[]> pool, int n) {
		// Every caller asking for n gets the same array with its old contents, so callers must set
		// each element they rely on.
		float[] array = pool.get(n);
		if (array == null) {
			array = new float[n];
			pool.put(n, array);
		}
		return array;
	}

	/**
	 * 配列の中身を入れた direct・ネイティブバイトオーダーのバッファを位置 0 で返す
	 */
	private static FloatBuffer makeBuffer(HashMap<Integer, FloatBuffer> pool, float[] array) {
		FloatBuffer buffer = pool.get(array.length);
		if (buffer == null) {
			// 4 bytes per float, in direct native-order memory for the GL pointer calls.
			buffer = ByteBuffer.allocateDirect(array.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			pool.put(array.length, buffer);
		}
		// clear resets the limit to capacity, so a put of exactly array.length floats fills the
		// pooled buffer.
		buffer.clear();
		buffer.put(array);
		buffer.position(0);
		return buffer;
	}

	public static int loadTexture(GL10 gl, Resources resources, int resId) {
		// ARGB_8888 is the default decode format.
		return loadTexture(gl, resources, resId, Bitmap.Config.ARGB_8888);
	}

	public static int loadTexture(GL10 gl, Resources resources, int resId, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 画面密度で拡大縮小させず、画像の大きさのままテクスチャにする
		options.inScaled = false;
		options.inPreferredConfig = config;
		// decodeResource gives null for an undecodable resource; that null reaches loadTexture,
		// which returns 0.
		Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
		int texture = loadTexture(gl, bitmap);
		if (bitmap != null) {
			// glTexImage2D has already copied the pixels, so the bitmap is recycled at once.
			bitmap.recycle();
		}
		return texture;
	}

	/**
	 * ビットマップの RGBA を glTexImage2D で渡してテクスチャを作る
	 *
	 * @return テクスチャ名、失敗時は 0
	 */
	public static int loadTexture(GL10 gl, Bitmap bitmap) {
		if (bitmap == null) {
			return 0;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		// One ARGB int per pixel, with a row stride of width.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		ByteBuffer rgba = ByteBuffer.allocateDirect(pixels.length * 4);
		for (int pixel : pixels) {
			// ARGB is reordered into RGBA bytes: 0x80FF4020 becomes FF, 40, 20, 80, with alpha
			// taken last by the unsigned shift.
			rgba.put((byte) (pixel >> 16)).put((byte) (pixel >> 8)).put((byte) pixel).put((byte) (pixel >>> 24));
		}
		// Rewound so glTexImage2D reads from the first pixel.
		rgba.position(0);

		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		// Linear filtering with no mipmaps, so only level 0 is uploaded.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, width, height, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, rgba);
		// Unbound so that later calls don't change this texture.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		return textures[0];
	}

	/**
	 * テクスチャ全体を描画する
	 */
	public static void drawTexture(GL10 gl, float x, float y, float width, float height, int texture,
			float r, float g, float b, float a) {
		// The whole texture: u = v = 0 with size 1 × 1.
		drawTexture(gl, x, y, width, height, texture, 0, 0, 1, 1, r, g, b, a);
	}

	public static void drawTexture(GL10 gl, float x, float y, float width, float height, int texture,
			float u, float v, float texWidth, float texHeight, float r, float g, float b, float a) {
		// z is 0 and angle is 0.
		drawTexture(gl, x, y, 0, width, height, texture, u, v, texWidth, texHeight, 0, r, g, b, a);
	}

	/**
	 * (x, y, z) を中心に Z 軸回りに angle 度回した四角形へ、テクスチャの (u, v) から texWidth × texHeight
	 * の範囲 (0～1) を色 (r, g, b, a) で描画する
	 */
	public static void drawTexture(GL10 gl, float x, float y, float z, float width, float height, int texture,
			float u, float v, float texWidth, float texHeight, float angle, float r, float g, float b, float a) {
		// Vertices are relative to the centre, and the translate then places the centre at (x, y,
		// z); width 64 gives x from -32 to 32.
		float left = -0.5f * width;
		float right = 0.5f * width;
		float top = 0.5f * height;
		float bottom = -0.5f * height;
		// 左上、右上、左下、右下の順の TRIANGLE_STRIP。テクスチャは画像の上端が v
		float[] vertices = getVertices(12);
		vertices[0] = left;
		vertices[1] = top;
		vertices[3] = right;
		vertices[4] = top;
		vertices[6] = left;
		vertices[7] = bottom;
		vertices[9] = right;
		vertices[10] = bottom;
		float[] colors = getColors(16);
		for (int i = 0; i < 16; i += 4) {
			colors[i] = r;
			colors[i + 1] = g;
			colors[i + 2] = b;
			colors[i + 3] = a;
		}
		float[] coords = getCoords(8);
		// Example: u 0.5, v 0, texWidth 0.5 and texHeight 1 map the right half of the texture onto
		// the quad.
		coords[0] = u;
		coords[1] = v;
		coords[2] = u + texWidth;
		coords[3] = v;
		coords[4] = u;
		coords[5] = v + texHeight;
		coords[6] = u + texWidth;
		coords[7] = v + texHeight;

		// Push and pop keep the translate and rotate local to this quad.
		gl.glPushMatrix();
		gl.glTranslatef(x, y, z);
		// The rotate comes after the translate, so the quad turns about its own centre.
		gl.glRotatef(angle, 0, 0, 1);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		// GL reads the pooled buffers during glDrawArrays, before another draw can refill them.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, makeVerticesBuffer(vertices));
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, makeColorsBuffer(colors));
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, makeCoordsBuffer(coords));
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		// Only the texture-coordinate array and GL_TEXTURE_2D are switched off; the vertex and
		// color arrays stay enabled on return.
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glPopMatrix();
	}
}
