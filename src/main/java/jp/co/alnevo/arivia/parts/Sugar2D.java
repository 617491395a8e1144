/*
 * Manages up to ten candy pieces drawn as textured squares, each moving through the statuses
 * DISABLE (free slot), WAIT (placed and shown) and PICKED (tapped and flying). add puts a candy
 * into a free slot as WAIT. isTouched turns the first WAIT candy under a tap into PICKED and
 * launches it toward the origin. update moves PICKED candies each frame until they drop below a
 * depth and return to DISABLE. draw renders every non-DISABLE candy in one batch.
 */
package jp.co.alnevo.arivia.parts;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import jp.co.alnevo.opengl.util.GraphicUtil;
import jp.co.alnevo.opengl.util.Vector2D;

public class Sugar2D {

	/**
	 * Fixed pool size: it bounds how many candies can exist at once and sizes the draw arrays.
	 */
	private static final int MAX_SUGAR = 10;
	
	private Data[] mSugarDatas = new Data[MAX_SUGAR];
	
	public Sugar2D(){
		for(int i=0;i<MAX_SUGAR;i++){
			mSugarDatas[i] = new Data();
		}
	}
	
	/**
	 * Only position, size and status are set here; velocities keep old values until isTouched
	 * resets them, and update moves only PICKED candies.
	 */
	public void add(float x, float y, float z, float size){
		Data[] datas = mSugarDatas;
		for (Data data : datas) {
			if (data.mStatus != Data.DISABLE) {
				continue;
			}
			// フラグを通常状態に切替
			data.mStatus = Data.WAIT;
			// データのセットアップ
			data.mX = x;
			data.mY = y;
			data.mZ = z;
			data.mSize = size;

			break;
		}
	}
	
	public void draw(GL10 gl, int texture) {
		Data[] datas = mSugarDatas;
		// Each candy uses six vertices: 18 position floats, 24 color floats and 12 texture floats.
		float[] vertices = GraphicUtil.getVertices(MAX_SUGAR * 18); // 座標配列
		float[] colors = GraphicUtil.getColors(MAX_SUGAR * 24); // 色配列
		float[] coords = GraphicUtil.getCoords(MAX_SUGAR * 12); // テクスチャ座標配列
		int v_index = 0, c_index = 0, t_index = 0;
		int draw_count = 0;

		// データをループで取り出して処理
		for (Data data : datas) {
			// データが有効な場合のみ
			if (data.mStatus != Data.DISABLE) {
				// Both WAIT and PICKED candies are drawn; only free slots are skipped.
				float x = data.mX;
				float y = data.mY;

				//======================================================
				//各データの端点を作成
				float size = data.mSize;
				// A square of side size centred on (x, y); the default size of 0.3 reaches 0.15 on
				// each side.
				float x_left = x + (-0.5f * size);
				float x_right = x + (0.5f * size);
				float y_top = y + (0.5f * size);
				float y_bottom = y + (-0.5f * size);
				float z = data.mZ;
				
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
				//======================================================
				
				//======================================
				//キャンディ表面色
				for (int k = 0; k < 6; k++) {
					// A constant white tint at alpha 0.85, with no fade.
					colors[c_index++] = 1.0f;
					colors[c_index++] = 1.0f;
					colors[c_index++] = 1.0f;
					colors[c_index++] = 0.85f;
				}
				
				// テクスチャ座標の算出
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
		FloatBuffer cb2 = GraphicUtil.makeCoordsBuffer(coords);

		// 描画処理
		gl.glPushMatrix();
		
	    //===================================
	    //Material Setting
		//環境光
		float[] ambient = new float[4];
		// These material settings apply to front faces, take effect only when lighting is enabled,
		// and stay set after draw returns.
		ambient[0] = 0.20f; ambient[1] = 0.20f; ambient[2] = 0.20f; ambient[3] = 1.0f;
		gl.glMaterialfv(GL10.GL_FRONT, GL10.GL_AMBIENT, ambient, 0);
		//拡散光
		float[] diffuse = new float[4];
		diffuse[0] = 0.80f; diffuse[1] = 0.80f; diffuse[2] = 0.80f; diffuse[3] = 1.0f;
		gl.glMaterialfv(GL10.GL_FRONT, GL10.GL_DIFFUSE, diffuse, 0);
		//鏡面光
		float[] specular = new float[4];
		specular[0] = 1.00f; specular[1] = 1.00f; specular[2] = 1.00f; specular[3] = 1.0f;
		gl.glMaterialfv(GL10.GL_FRONT, GL10.GL_SPECULAR, specular, 0);
		//光沢
		gl.glMaterialf(GL10.GL_FRONT, GL10.GL_SHININESS, 128f);
		//===================================
		
		gl.glEnable(GL10.GL_TEXTURE_2D); // テクスチャを使用する
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture); //テクスチャのバインディング
		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vb);//頂点座標バッファの指定
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, cb);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, cb2);//テクスチャ座標
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		
		// Draws 6 vertices per filled candy, so unfilled array space is not read.
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 6 * draw_count);
		
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY); 
		gl.glDisable(GL10.GL_TEXTURE_2D);
		
		gl.glPopMatrix();
		
	}
	
	public void update(){
		Data[] datas = mSugarDatas;
		for (Data data : datas) {
			if(data.mStatus != Data.PICKED){
				continue;
			}
			// Velocity is updated before position on each frame, so the new acceleration already
			// affects this frame's step.
			data.mVx += data.mAx;
			data.mVy += data.mAy;
			data.mVz += data.mAz;
			data.mX += data.mVx;
			data.mY += data.mVy;
			data.mZ += data.mVz;
			
			// 落下に転じたら真下へ加速して落とす
			if(data.mVz < 0 && data.mVz > -Data.INITIAL_VELOCITY_Z){
				// After a pick, mVz starts at 0.018 and drops 0.00045 per frame, so it turns
				// negative after about 40 frames. It then falls inside (-0.018, 0) and is replaced
				// by -0.045 with no horizontal motion. That value is below -0.018, so this branch
				// runs only once per flight.
				data.mVz = -Data.INITIAL_VELOCITY_Z*2.5f;
				data.mVx = 0;
				data.mVy = 0;
			}
			
			// Freeing the slot here makes it available to add again.
			if(data.mZ < -1.5f){
				data.mStatus = Data.DISABLE;
			}
		}
	}
	
	public boolean isTouched(Vector2D screentap){
		Data[] datas = mSugarDatas;
		for (Data data : datas) {
			if(data.mStatus != Data.WAIT){
				continue;
			}
			// A hit means the squared distance from the tap to the candy centre is less than
			// (size/2)^2, which avoids a square root; size 0.3 gives 0.0225, so a tap 0.1 away
			// (0.01) hits.
			Vector2D pos = new Vector2D(data.mX,data.mY);
			double dis = screentap.subtract(pos).getSquareLength();
			if(Math.pow(data.mSize/2, 2) > dis){
				//当たってる
				data.mStatus = Data.PICKED;
				data.mVz = Data.INITIAL_VELOCITY_Z;
				// g is the frame count for mVz to reach zero, 0.018 / 0.00045 = 40. Setting vx =
				// -x / g carries the candy to x = 0, y = 0 by then; x = 0.4 gives vx = -0.01. mAz
				// must be nonzero.
				float g = Data.INITIAL_VELOCITY_Z / -data.mAz;
				data.mVx = -data.mX/g;
				data.mVy = -data.mY/g;
				// Returning on the first hit means one tap picks at most one candy.
				return true;
			}
		}
		return false;
	}
	
	
	private class Data{
		
		/**
		 * Status values are distinct bits but are only compared for equality in this class.
		 */
		private static final int CREATE = 2;
		private static final int DISABLE = 1;
		private static final float GRAVITY = -0.00045f;
		private static final float INITIAL_VELOCITY_Z = 0.018f;
		private static final int PICKED = 8;
		private static final int WAIT = 4;

		public float mX = 0;
		public float mY = 0;
		/**
		 * add overwrites these position and size defaults before a candy is shown.
		 */
		public float mZ = 0.003f;
		public float mSize = 0.3f;
		
		/**
		 * isTouched overwrites these velocity defaults before update ever moves the candy.
		 */
		private float mVx = 0.01f;
		private float mVy = 0.01f;
		private float mVz = 0;
		private float mAx = 0;
		private float mAy = 0;
		private float mAz = GRAVITY;
		
		private int mStatus = DISABLE;
	}
}
