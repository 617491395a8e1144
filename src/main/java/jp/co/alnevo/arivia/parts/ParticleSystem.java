/*
 * Keeps a fixed pool of Particle objects, all created in the constructor and reused, never
 * replaced. Each frame the caller advances active particles with update() and renders them with
 * draw(). The five-argument add activates the first inactive slot with a given position, size and
 * velocity, and the batch add calls it with random sizes and velocities around one point. draw
 * writes each active particle as a textured square of two triangles into flat vertex, color and
 * texture-coordinate arrays, then issues a single glDrawArrays call for all of them.
 */
package jp.co.alnevo.arivia.parts;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import jp.co.alnevo.opengl.util.GraphicUtil;

/**
 * 二次元のパーティクルシステム（演出など用）
 *
 * @see Particle
 */
public class ParticleSystem {

	/**
	 * 上限量
	 */
	private final int mCapacity;

	/**
	 * Particleクラスの配列
	 */
	private Particle[] mParticles;

    /**
     * constructor
     *
     * @param capacity 生成量
     * @param life 命
     */
	public ParticleSystem(int capacity, int life) {
		// capacity fixes the array length and is the loop bound in every method, and every slot is
		// filled below, so no method ever meets a null entry.
		mCapacity = capacity;
		mParticles = new Particle[capacity];

		// 各パーティクルの命を決める
		Particle[] particles = mParticles;
		for (int i = 0; i < capacity; i++) {
			particles[i] = new Particle();
			// All particles share one life span, and draw divides the frame number by it, so a
			// life of 0 makes that ratio a float division by zero.
			particles[i].mLifeSpan = life;
		}
	}

    /**
     * @param x
     * @param y
     * @param size 大きさ
     * @param vx_addon x軸の速度
     * @param vy_addon y軸の速度
     */
	public void add(float x, float y, float size, float vx_addon, float vy_addon) {
		Particle[] particles = mParticles;

		// パーティクルの数だけ繰り返す
		for (int i = 0; i < mCapacity; i++) {
			// The break below stops the scan at the first inactive slot, so each call activates at
			// most one particle; when all slots are active the request is dropped without notice.
			Particle particle = particles[i];
			// 既に生成されているパーティクルの場合はスキップ
			if (particle.mIsActive)
				continue;

			// パーティクルの生成処理
			particle.mIsActive = true;
			particle.mX = x;
			particle.mY = y;
			// Depth and z velocity are fixed values here, whatever arguments are passed.
			particle.mZ = 0.001f;
			particle.mSize = size;
			particle.mVx = vx_addon;
			particle.mVy = vy_addon;
			particle.mVz = 0.004f;
			break;
		}
	}

	/**
	 * 生成
	 * @param num 生成する量
	 * @param x
	 * @param y
	 */
	public void add(int num, float x, float y) {
		for (int i = 0; i < num; i++) {
			// Math.random() lies in [0, 1), so size falls in [0.01, 0.21) and each velocity part
			// in [-0.0005, 0.0005); for example, a draw of 0.75 gives vx = 0.25 * 0.001 = 0.00025.
			float size = (float)Math.random() * 0.2f + 0.01f;
			float vx_addon = (float)(Math.random() - 0.5) * 0.001f;
			float vy_addon = (float)(Math.random() - 0.5) * 0.001f;
			add(x, y, size, vx_addon, vy_addon);
		}
	}

	/**
	 * 描画
	 *
	 * @param gl GL10
	 * @param texture テクスチャID
	 */
	public void draw(GL10 gl, int texture) {
		Particle[] particles = mParticles;
		// Sized for the whole pool at six vertices per particle: 6 * 3 position floats = 18, 6 * 4
		// color floats = 24 and 6 * 2 texture floats = 12. Only the part for draw_count particles
		// is written.
		float[] vertices = GraphicUtil.getVertices(mCapacity * 18);		// 座標配列
		float[] colors = GraphicUtil.getColors(mCapacity * 24);			// 色配列
		float[] coords = GraphicUtil.getCoords(mCapacity * 12);			// テクスチャ座標配列
		int v_index = 0, c_index = 0, t_index = 0;
		int draw_count = 0;

		// パーティクルをループ
		for (int i = 0; i < mCapacity; i++) {
			Particle particle = particles[i];
			// 既に生成されているパーティクルの場合だけ描画
			if (particle.mIsActive) {
				float x = particle.mX;
				float y = particle.mY;
				float size = particle.mSize;

				// 座標算出
				float x_left = x + (-0.5f * size);
				float x_right = x + (0.5f * size);
				float y_top = y + (0.5f * size);
				float y_bottom = y + (-0.5f * size);
				float z = particle.mZ;
				// Two triangles share the top-right to bottom-left diagonal: (left-top, right-top,
				// left-bottom) and (right-top, left-bottom, right-bottom).
				vertices[v_index++] = x_left;
				vertices[v_index++] = y_top;
				vertices[v_index++] = z;
				vertices[v_index++] = x_right;
				vertices[v_index++] = y_top;
				vertices[v_index++] = z;
				vertices[v_index++] = x_left;
				vertices[v_index++] = y_bottom;
				vertices[v_index++] = z;
				vertices[v_index++] = x_right;
				vertices[v_index++] = y_top;
				vertices[v_index++] = z;
				vertices[v_index++] = x_left;
				vertices[v_index++] = y_bottom;
				vertices[v_index++] = z;
				vertices[v_index++] = x_right;
				vertices[v_index++] = y_bottom;
				vertices[v_index++] = z;

				// 色算出
				float rate = particle.mFrameNumber / (float)particle.mLifeSpan;
				float alpha = 0;
				if (rate < 0.5f) {
                    alpha = rate * 2f;
                } else {
					alpha = 1.0f - (rate - 0.5f) * 2f;
				}

				for (int k = 0; k < 6; k++) {
					colors[c_index++] = 1.0f;
					colors[c_index++] = 1.0f;
					colors[c_index++] = 1.0f;
					colors[c_index++] = alpha;
				}
				// テクスチャ座標算出
				coords[t_index++] = 0;
				coords[t_index++] = 0;
				coords[t_index++] = 1;
				coords[t_index++] = 0;
				coords[t_index++] = 0;
				coords[t_index++] = 1;
				coords[t_index++] = 1;
				coords[t_index++] = 0;
				coords[t_index++] = 0;
				coords[t_index++] = 1;
				coords[t_index++] = 1;
				coords[t_index++] = 1;

				draw_count++;
			}
		}

		// float配列からバッファを生成
		FloatBuffer vb = GraphicUtil.makeVerticesBuffer(vertices);
		FloatBuffer cb = GraphicUtil.makeColorsBuffer(colors);
		FloatBuffer cdb = GraphicUtil.makeCoordsBuffer(coords);

		// 各描画処理
		gl.glEnable(GL10.GL_TEXTURE_2D);		// テクスチャを使用する
		// The draw below uses 6 * draw_count vertices, so only the parts of the arrays filled in
		// this call are read.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vb);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, cb);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, cdb);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		// 描画
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6 * draw_count);

        // 終了処理
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// Only the texture-coordinate array and texturing are switched off here; the vertex and
		// color arrays stay enabled after return.
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * パーティクルの状況をアップデート
	 */
	public void update() {
		Particle[] particles = mParticles;

		// パーティクル分繰り返し
		for (int i = 0; i < mCapacity; i++) {
			// 既に生成されているパーティクルだけ状態を更新
			if (particles[i].mIsActive) {
				// Only active particles are advanced; nothing in this class clears mIsActive.
				particles[i].update();
			}
		}
	}
}
