/*
 * Holds the state of one sweet: texture cell, position, motion, status, size class, calorie reward
 * and trivia fields, along with constants used elsewhere. Five slots record arriving ants;
 * checkCapacity counts how many more can carry it and getCarrySpeed returns a slower speed for
 * bigger sizes. Both test the size class with (mSweetSize | FLAG) == FLAG, which holds when
 * mSweetSize has no bits outside FLAG, so 0 counts as small and LARGE (3) passes neither test.
 */
package jp.co.alnevo.arivia.parts;

import java.io.Serializable;

import jp.co.alnevo.opengl.util.Vector2D;

/**
 * スイーツデータクラス
 *
 */
public class SweetData implements Serializable {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -7803781883715681231L;

	/** スイーツ重力 */
	public static final float GRAVITY = -0.00023f;
	/** 初速度 */
	public static final float INITIAL_VELOCITY_Z = 0.012f;
	/** 速度 */
	public static final float VELOCITY = 0.003f;
	/** 生成位置Z */
	public static final float Z = 0.006f;
	/** 空中位置Z */
	public static final float Z_ADD = 0.0001f;
	/** テクスチャの列サイズ */
	public static final int TEXTURE_ROW_COUNT = 2;
	/** テクスチャ座標 */
	public static final float[][] TEXTURE_POSITION = new float[][] { { 0, 0 }, { 0.5f, 0 }, { 0, 0.5f }, { 0.5f, 0.5f } };
	/** 大きさ */
	public static final float SIZE = 0.15f;
	/** ステータス：待機 */
	public static final int STATUS_WAIT = 0x0001 << 2;
	/** ステータス：無効 */
	public static final int STATUS_DISABLE = 0x0001 << 0;
	/** ステータス：生成中 */
	public static final int STATUS_CREATE = 0x0001 << 1;
	/** ステータス：コロニーへ移動中 */
	public static final int STATUS_IN_COLONY = 0x0001 << 3;
	/** ステータス：回収済み */
	public static final int STATUS_COLLECTED = 0x0001 << 4;

	/** スイーツサイズ：小 */
	public static final int SWEET_SIZE_SMALL = 0x0001 << 0;
	/** スイーツサイズ：中 */
	public static final int SWEET_SIZE_MEDIUM = 0x0001 << 1;
	/** スイーツサイズ：大 */
	public static final int SWEET_SIZE_LARGE = 3;

	/** 通常 */
	public static final int TRIVIA_WIN_NORMAL = 0x0001 << 0;
	/** 答えはNO */
	public static final int TRIVIA_WIN_NO = 0x0001 << 1;
	/** 答えはYES */
	public static final int TRIVIA_WIN_YES = 3;

	/** スイーツの大きさごとの獲得カロリーの配列 */
	public static final int[][] GET_CALORYS = { { 5, 7, 10, 50 }, { 50, 70, 100, 250 }, { 250, 300, 350, 500 } };

	/******** ↓↓↓↓↓スイーツが基本持っているパラメータ↓↓↓↓↓ ********/

	/** スイーツのID */
	public int mId;
	/** テクスチャ */
	public int mTexture = -1;
	/** テクスチャ座標 */
	public float[] mTextureUV = { 0, 0 };
	/** テクスチャサイズ */
	public float mTextureSize = 0.5f;

	// 位置・ステータスの関連パラメータ
	/** スイーツの位置 */
	public float mX = 0;
	public float mY = 0;
	/**
	 * A new sweet starts at the fixed creation depth Z with the default SIZE.
	 */
	public float mZ = Z;
	public float mSize = SIZE;

	// スイーツの移動パラメータ
	/** スイーツの速度 */
	public float mVx = 0.01f;
	public float mVy = 0.01f;
	public float mVz = 0;
	public float mAx = 0;
	public float mAy = 0;
	/**
	 * Downward z acceleration defaults to this class's gravity.
	 */
	public float mAz = GRAVITY;
	public int mAngle = 0;

	// スイーツのステータス
	public int mStatus = STATUS_DISABLE;
	// 経過フレーム数
	public int mPastFrames = 0;
	// 運搬に必要なフレーム数
	public int mNeedFrames = 0;
	// スイーツのサイズ
	public int mSweetSize = 0;

	/** スイーツに応じた獲得カロリー */
	public int mGetCal = GET_CALORYS[0][0];

	/** 運んでいる蟻の位置 */
	public Vector2D[] mAntPosition = new Vector2D[5];
	/** このスイーツに到着した蟻 */
	public AntData[] mAntArraivedData = new AntData[5];

	// レアか
	public boolean mIsRare = false;

	/** トリビアの番号 */
	public int mTriviaNo = -1;

	/** トリビアのタイトル */
	public String mTriviaTitle;

	/** ポイントの数 */
	public int mSweetPoint = -1;

	/** アリビアと連携するか */
	public boolean mLinkArivia;

	/** トリビアの当たり状態 */
	public int mTriviaWinState = TRIVIA_WIN_NORMAL;

	/** 初期化 */
	public SweetData(int id) {
		// Only the id is set; every other field keeps its declared default.
		mId = id;
	}

	/** トリビアを含んでいることを戻す */
	public boolean containTrivia() {
		// -1 means no trivia is attached.
		return mTriviaNo != -1;
	}

	/** スイーツ位置を戻す */
	public Vector2D getVector2D() {
		// Builds a new vector from the current position on each call.
		return new Vector2D(mX, mY);
	}

	/** あと何匹の蟻が運搬に加われるかを計算 */
	public int checkCapacity() {
		// 運搬できる蟻の最大数
		final int LARGE_NUM = mAntArraivedData.length;
		// The number of free carrying slots for the sweet's size class.
		int capacity;

		// 小さい
		if ((mSweetSize | SweetData.SWEET_SIZE_SMALL) == SweetData.SWEET_SIZE_SMALL) {
			// A small sweet takes one ant, but counts as full once slot 0 or slot 1 is filled.
			capacity = 1;
			if (mAntArraivedData[0] != null || mAntArraivedData[1] != null) {
				capacity = 0;
			}

			// 中
		} else if ((mSweetSize | SweetData.SWEET_SIZE_MEDIUM) == SweetData.SWEET_SIZE_MEDIUM) {
			// A medium sweet uses only the first three slots; with slots 0 and 2 filled the result
			// is 1.
			capacity = 3;
			for (int i = 0; i < 3; i++) {
				if (mAntArraivedData[i] != null) {
					capacity--;
				}
			}

			// 大きい
		} else {
			// Any size value not matched above, including LARGE, uses all five slots; with two
			// filled the result is 3.
			capacity = LARGE_NUM;
			for (int i = 0; i < LARGE_NUM; i++) {
				if (mAntArraivedData[i] != null) {
					capacity--;
				}
			}
		}

		// Ranges from 0 to 1 for small sweets, 0 to 3 for medium and 0 to 5 for all others.
		return capacity;
	}

	/** 蟻が運ぶ速度を戻す */
	public float getCarrySpeed() {
		// 小さい
		if ((mSweetSize | SweetData.SWEET_SIZE_SMALL) == SweetData.SWEET_SIZE_SMALL) {
			// The same size tests as checkCapacity, so a size of 0 also gets the fastest speed.
			return 0.003f;
			// 中
		} else if ((mSweetSize | SweetData.SWEET_SIZE_MEDIUM) == SweetData.SWEET_SIZE_MEDIUM) {
			return 0.002f;
			// 大きい
		} else {
			// Any size not matched as small or medium, including LARGE, moves at the slowest
			// speed.
			return 0.001f;
		}
	}
}
