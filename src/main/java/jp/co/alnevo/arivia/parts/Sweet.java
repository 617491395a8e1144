/*
 * Runs the lifecycle of the sweets that ants carry home. Each of up to MAX_SWEET slots waits a
 * rolled number of frames while disabled, then falls in (STATUS_CREATE) and waits for its ant
 * positions to fill (STATUS_WAIT). It is then carried toward the origin, fades out in the colony
 * and, once collected, pays out calories and resets for a new roll. update advances frame counters
 * and moves carried sweets, add decides when a waiting slot spawns, and draw plays the animations
 * and also switches state when they end, so both draw and update must run every frame. A fever set
 * of large sweets from afterFever runs through the same paths until all are collected, and the
 * slot array is serialized to a private file.
 */
package jp.co.alnevo.arivia.parts;

import android.content.Context;
import android.util.FloatMath;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import jp.co.alnevo.arivia.MainActivity;
import jp.co.alnevo.arivia.R;
import jp.co.alnevo.arivia.data.Consts;
import jp.co.alnevo.arivia.data.TriviaData;
import jp.co.alnevo.arivia.data.UserData;
import jp.co.alnevo.arivia.fragment.AntMainFragment;
import jp.co.alnevo.debug.DebugLogger;
import jp.co.alnevo.opengl.util.AnimationEffect;
import jp.co.alnevo.opengl.util.GraphicUtil;
import jp.co.alnevo.opengl.util.Vector2D;

public class Sweet {
	private static final String TAG = Sweet.class.getSimpleName();

	/**
	 * Only slots below the user's sugar count max are active; setUserData clamps that count to
	 * this size.
	 */
	private static final int MAX_SWEET = 14;
	private static final int MAX_SWEET_FEVER = 8;

	/**
	 * Length of the fall-in animation, and also the unit that wait times are built from in
	 * changeSweetState and getNeedFrame.
	 */
	private static final int SWEET_CREATE_FRAME = 60;
	private static final int SWEET_GONE_FRAME = 30;

	/**
	 * Spawn spots as fractions of the base width and height; addSugar only picks a spot no other
	 * active slot holds, and there are exactly MAX_SWEET of them.
	 */
	private static final float[][] SWEET_POINTS = {{-0.65f, 0.6f}, {-0.5f, 0.1f}, {-0.25f, 0.35f}, {0.2f, 0.5f}, {0.7f, 0.6f},
		{0.25f, 0.25f}, {0.7f, 0.1f}, {-0.2f, -0.25f}, {-0.65f, -0.65f}, {-0.4f, -0.55f}, {-0.7f, -0.2f}, {0.7f, -0.65f},
		{0.5f, -0.25f}, {0.25f, -0.4f}};
	/**
	 * Spot i belongs to fever sweet i.
	 */
	private static final float[][] SWEET_POINTS_FEVER = {{-0.7f, 0.7f}, {-0.4f, 0.25f}, {0.4f, 0.55f}, {0.55f, 0.6f},
		{-0.4f, -0.55f}, {-0.55f, -0.6f}, {0.7f, -0.7f}, {0.4f, -0.25f}};

	private SweetData[] mSweetDatas = new SweetData[MAX_SWEET];
	/**
	 * Null while no fever is running; update sets it back to null once every fever sweet is back
	 * in STATUS_DISABLE.
	 */
	private SweetData[] mSweetDatasFever = null;

	/**
	 * Placeholder until setUserData supplies the real object.
	 */
	private UserData mUserData = new UserData();

	private AntMainFragment.AriviaListener mListener;

	public Sweet(Context context, AntMainFragment.AriviaListener listener) {
		DebugLogger.i(TAG, "Sweet construct start.");

		mListener = listener;

		mSweetDatas = readSugarData(context);
		for (int i=0; i<mSweetDatas.length; i++) {
			// Reallocated after reading, so ant references from the file are not reused; five
			// entries cover the five positions a large sweet gets.
			mSweetDatas[i].mAntArraivedData = new AntData[5];
		}

		// Writes a null array, so a readSugarData before the next saveSugarData(context) gets null
		// back and builds fresh slots.
		saveSugarData(context, null);
	}

	/**
	 * Keeps the passed object rather than a copy, so the clamp below also changes the caller's
	 * UserData.
	 */
	public void setUserData(final UserData userData) {
		mUserData = userData;

		if (mUserData.getSugarCountMax() > MAX_SWEET) {
			mUserData.setSugarCountMax(MAX_SWEET);
		}

		// Slots at or above the active count are replaced so they hold no leftover state.
		for (int i=mUserData.getSugarCountMax(); i<MAX_SWEET; i++) {
			mSweetDatas[i] = new SweetData(i);
		}
	}

	/**
	 * Fixes the wait of each active slot: slot i waits 60*(3i+2) frames with no trivia (slot 0:
	 * 120, slot 1: 300, slot 2: 480), while the last active slot waits 1800 frames and is
	 * guaranteed trivia by winSugarTrivia.
	 */
	public void changeSweetState() {
		SweetData[] sweetDatas = mSweetDatas;

		for (int i=0; i<mUserData.getSugarCountMax(); i++) {
			SweetData data = sweetDatas[i];
			if (i == (mUserData.getSugarCountMax() -1)) {
				data.mNeedFrames = SWEET_CREATE_FRAME * 30;
				data.mTriviaWinState = SweetData.TRIVIA_WIN_YES;
			} else {
				data.mNeedFrames = (SWEET_CREATE_FRAME * (3 * i + 2));
				data.mTriviaWinState = SweetData.TRIVIA_WIN_NO;
			}
		}
	}

	/**
	 * Spawns at most one sweet per call; a disabled slot first rolls its size and wait, and spawns
	 * once its frame counter passes that wait.
	 */
	public void add(final float baseW, final float baseH, Context context, int[] texSweetArray) {
		SweetData[] sweetDatas = mSweetDatas;

		for (int i=0; i<mUserData.getSugarCountMax(); i++) {
			SweetData data = sweetDatas[i];
			if (data.mStatus == SweetData.STATUS_DISABLE) {
				// A zero wait marks a slot that has not rolled yet, so the roll happens once per
				// wait cycle.
				if (data.mNeedFrames == 0) {
					data.mSweetSize = SweetData.SWEET_SIZE_SMALL;

					final HashMap<Integer, Integer> sweetProbabilityMap = mUserData.getSweetProbabilityMap();
					// Cumulative pick over sizes 1.. in order: with a map of {1:60, 2:30, 3:10} a
					// roll of 75 passes 60, stops at 90 and gives size 2; if the weights sum to
					// less than the roll, the size stays small.
					final int random = (int) Math.ceil(Math.random() * 100f);
					int decideVal = 0;

					for (int j=1; j<sweetProbabilityMap.size()+1; j++) {
						decideVal += sweetProbabilityMap.get(j);
						if (random <= decideVal) {
							DebugLogger.i(TAG, "お菓子セット。サイズ:" + j + "、　random値:" + random + "、　決定値:" + decideVal);

							data.mSweetSize = j;
							break;
						}
					}

					// With the rare function on, one sweet in four on average is rare.
					if (mUserData.getFuncSweetRare()) {
						int sweetRare = 25;
						int randomValue = (int) Math.ceil(Math.random() * 100f);

						if (randomValue <= sweetRare) {
							data.mIsRare = true;
						}
					}

					data.mNeedFrames = getNeedFrame(data.mSweetSize);
				}

				// Strictly greater, so a counter parked exactly on the wait (as pastDraw leaves
				// it) spawns after the next update tick.
				if (data.mPastFrames > data.mNeedFrames) {
					addSugar(data, baseW, baseH, context, texSweetArray);
					return;
				}
			}
		}
	}

	/**
	 * Turns a disabled slot into a falling sweet: picks a free spawn spot, rolls trivia, then sets
	 * size, texture, calories and ant positions.
	 */
	private void addSugar(SweetData data, final float baseW, final float baseH, Context context, int[] texSweetArray) {

		data.mStatus = SweetData.STATUS_CREATE;

		ArrayList<Integer> sugarPointList = new ArrayList<Integer>();

		int i;
		int j;

		for (i=0; i<SWEET_POINTS.length; i++) {
			sugarPointList.add(i);
		}

		// Removes spots held by active slots; reset slots carry -1 and are skipped.
		for (i=0; i<mUserData.getSugarCountMax(); i++) {
			SweetData sugarData = mSweetDatas[i];

			if (sugarData.mSweetPoint != -1) {
				// indexOf returns an int, so this calls remove by index, not remove by value.
				sugarPointList.remove(sugarPointList.indexOf(sugarData.mSweetPoint));
			}
		}

		int sugarPoint = (int) Math.floor(Math.random() * sugarPointList.size());


		data.mSweetPoint = sugarPointList.get(sugarPoint);
		data.mX = SWEET_POINTS[data.mSweetPoint][0] * baseW;
		data.mY = SWEET_POINTS[data.mSweetPoint][1] * baseH;
		// Depth grows with slot id so each sweet sits at its own depth.
		data.mZ = SweetData.Z + (SweetData.Z_ADD * data.mId);

		TriviaData triviaData = winSugarTrivia(context, data);
		if (triviaData != null) {
			data.mTriviaNo = triviaData.getId();
			data.mTriviaTitle = triviaData.getTitle(context);
			data.mLinkArivia = triviaData.checkLinkArivia();
		}

		// A trivia sweet is forced to small size with a fixed draw size of 0.3, whatever size add
		// rolled.
		if (!data.containTrivia()) {
			data.mSize = SweetData.SIZE * data.mSweetSize;
		} else {
			data.mSweetSize = SweetData.SWEET_SIZE_SMALL;
			data.mSize = 0.3f;
		}

		if (!data.containTrivia()) {
			data.mTexture = texSweetArray[data.mSweetSize - 1];

			int textureType;

			if (!data.mIsRare) {
				// Picks among all texture cells except the last, which is kept for rare sweets.
				textureType = (int) Math.floor(Math.random() * (SweetData.TEXTURE_POSITION.length -1));
			} else {
				textureType = SweetData.TEXTURE_POSITION.length -1;
			}
			data.mTextureUV = SweetData.TEXTURE_POSITION[textureType];

			data.mTextureSize = 0.5f;

			// Calories depend on both the size and the texture cell picked.
			data.mGetCal = SweetData.GET_CALORYS[data.mSweetSize - 1][textureType];

		} else {
			// The last texture in the array is used for trivia sweets; they get calories from
			// column 0.
			data.mTexture = texSweetArray[texSweetArray.length - 1];
			data.mTextureUV = new float[]{0, 0, 0};
			data.mTextureSize = 1f;

			data.mGetCal = SweetData.GET_CALORYS[data.mSweetSize - 1][0];
		}

		// Clears ant arrivals and positions before the new positions are computed.
		for (j=0; j<data.mAntArraivedData.length; j++) {
			data.mAntArraivedData[j] = null;
			data.mAntPosition[j] = null;
		}

		initAntPositon(data);

	}

	/**
	 * Places ant positions on a circle of radius mSize/2 around the sweet, keyed to the angle of
	 * the sweet's vector: small gets 2 positions, medium 3 and any other size 5, filled from index
	 * 0.
	 */
	private void initAntPositon(SweetData data) {
		if (data.mSweetSize == SweetData.SWEET_SIZE_SMALL) {

			// Two points on opposite sides along the vector's angle.
			float radian = data.getVector2D().getRadians();
			float _x = data.mX - (((data.mSize / 2)) * FloatMath.cos(radian));
			float _y = data.mY - (((data.mSize / 2)) * FloatMath.sin(radian));
			data.mAntPosition[0] = new Vector2D(_x, _y);

			radian = data.getVector2D().getRadians();
			_x = data.mX + (((data.mSize / 2)) * FloatMath.cos(radian));
			_y = data.mY + (((data.mSize / 2)) * FloatMath.sin(radian));
			data.mAntPosition[1] = new Vector2D(_x, _y);

		} else if(data.mSweetSize == SweetData.SWEET_SIZE_MEDIUM) {

			float radian = data.getVector2D().getRadians();
			// Three points on the plus side at the angle minus one step, the angle itself, and the
			// angle plus one step.
			radian -= 2.6927937030769655;

			for (int i=0; i<3; i++) {
				float _x = data.mX + (((data.mSize / 2)) * FloatMath.cos(radian));
				float _y = data.mY + (((data.mSize / 2)) * FloatMath.sin(radian));

				data.mAntPosition[i] = new Vector2D(_x, _y);
				radian += 2.6927937030769655;
			}

		} else {

			// 40 degrees
			double marginRadian = 0.6981317007977318;
			// First three points are on the minus side at the angle -40°, the angle and +40°; the
			// loop leaves radian at the angle +80°.
			float radian = data.getVector2D().getRadians();
			float _x;
			float _y;

			radian -= marginRadian;

			for (int i=0; i<3; i++) {
				_x = data.mX - (((data.mSize / 2)) * FloatMath.cos(radian));
				_y = data.mY - (((data.mSize / 2)) * FloatMath.sin(radian));
				data.mAntPosition[i] = new Vector2D(_x, _y);
				radian += marginRadian;

			}

			// Back to the angle +40°, then minus half the new step (about 25.7°) gives about
			// +14.3° for point 3; point 4 lands one step further, about -37.1°, both on the plus
			// side.
			radian -= marginRadian;
			// a seventh of a full turn
			marginRadian = 0.8975979010256552;
			radian -= marginRadian / 2;
			for (int i=3; i<5; i++) {
				_x = data.mX + (((data.mSize / 2)) * FloatMath.cos(radian));
				_y = data.mY + (((data.mSize / 2)) * FloatMath.sin(radian));
				data.mAntPosition[i] = new Vector2D(_x, _y);
				radian -= marginRadian;

			}
		}
	}



	/**
	 * Returns the trivia to attach to a spawning sweet, or null if the roll fails, capacity is
	 * full or no unused secret trivia is left.
	 */
	private TriviaData winSugarTrivia(Context context, final SweetData sugarData) {

		TriviaData data = null;
		// Below colony level MAX_COLONY_LEVEL with no free capacity, no trivia is rolled at all.
		if ((mUserData.getColonyLevel() < Consts.MAX_COLONY_LEVEL) && (mUserData.getGetAriviaList().size() >= mUserData.getMaxCapacity())) {
			DebugLogger.i(TAG, "空き部屋がもうない。コロニーレベルを上げるまでトリビアは出現しない。");
			return data;
		}

		int winProbability = mUserData.getTriviaProbabilityMap().get(sugarData.mSweetSize);

		// TRIVIA_WIN_YES (the last sweet after changeSweetState) always wins trivia, and TRIVIA_WIN_NO never
		// does; any other state uses the per-size probability.
		if (sugarData.mTriviaWinState == SweetData.TRIVIA_WIN_YES) {
			winProbability = 100;
		} else if (sugarData.mTriviaWinState == SweetData.TRIVIA_WIN_NO) {
			winProbability = 0;
		}

		// Roll from 1 to 100, so a probability of 100 always wins and 0 never does.
		int randomGakuNo = (int) Math.floor(Math.random() * 100) + 1;

		if (randomGakuNo <= winProbability) {
			if ((context != null) && (context instanceof MainActivity)) {
				ArrayList<TriviaData> secretTriviaList = ((MainActivity) context).getSecretTriviaNo();

				// Takes the first secret trivia not already attached to a slot, so two sweets
				// never carry the same trivia at once.
				for (TriviaData triviaData : secretTriviaList) {
					boolean containFlag = false;

					// Checks every slot, active or not, but not the fever set.
					for (SweetData sugar : mSweetDatas) {
						if (sugar.mTriviaNo == triviaData.getId()) {
							containFlag = true;
							break;
						}
					}

					if (!containFlag) {
						data = triviaData;
						DebugLogger.i(TAG, "シュガーにセットするtriviaId:" + data.getId());
						break;
					}
				}
			}
		}

		return data;
	}

	/**
	 * Draws active slots first, then the fever set if present.
	 */
	public void draw(GL10 gl, final ParticleSystem _particleSystem, Context context) {
		int i;

		for (i=0; i<mUserData.getSugarCountMax(); i++) {
			draw(gl, _particleSystem, mSweetDatas[i], context);
		}

		if (mSweetDatasFever != null) {
			for (SweetData data : mSweetDatasFever) {
				draw(gl, _particleSystem, data, context);
			}
		}
	}

	private void draw(GL10 gl, final ParticleSystem _particleSystem, SweetData data, Context context) {

		if (data.mStatus == SweetData.STATUS_CREATE) {
			// Push and pop keep the fall-in scale from leaking into later draws.
			gl.glPushMatrix();

			// Frames since the wait ended; 0 to SWEET_CREATE_FRAME drives the fall-in scale.
			int sugarCreateFrame = data.mPastFrames - data.mNeedFrames;
			AnimationEffect.fallScale(gl, sugarCreateFrame, SWEET_CREATE_FRAME);


			GraphicUtil.drawTexture(gl, data.mX, data.mY, data.mZ, data.mSize, data.mSize, data.mTexture
					, data.mTextureUV[0], data.mTextureUV[1], data.mTextureSize, data.mTextureSize, data.mAngle, 1f, 1f, 1f, 1f);


			// When the fall-in ends, the sweet becomes carryable (STATUS_WAIT) and the matching
			// tutorial is shown once per arrival.
			if (sugarCreateFrame >= SWEET_CREATE_FRAME) {
				data.mStatus = SweetData.STATUS_WAIT;

				_particleSystem.add(8, data.mX, data.mY);

				if ((context != null) && (context instanceof MainActivity)) {
					if (data.containTrivia()) {
						((MainActivity) context).showTutorialTrivia();
					} else {
						((MainActivity) context).showTutorialSweet();
					}
				}
			}
			gl.glPopMatrix();

		} else if (data.mStatus == SweetData.STATUS_WAIT) {
			gl.glPushMatrix();


			GraphicUtil.drawTexture(gl, data.mX, data.mY, data.mZ, data.mSize, data.mSize, data.mTexture
					, data.mTextureUV[0], data.mTextureUV[1], data.mTextureSize, data.mTextureSize, data.mAngle, 1f, 1f, 1f, 1f);


			gl.glPopMatrix();

		} else if (data.mStatus == SweetData.STATUS_IN_COLONY) {
			gl.glPushMatrix();
			// Fades with the counter that update reset to 0 on arrival: at 15 frames alpha is 0.5.
			float alpha = 1.0f - ((float) data.mPastFrames / (float) SWEET_GONE_FRAME);



			GraphicUtil.drawTexture(gl, data.mX, data.mY, data.mZ, data.mSize, data.mSize, data.mTexture
					, data.mTextureUV[0], data.mTextureUV[1], data.mTextureSize, data.mTextureSize, data.mAngle, 1f, 1f, 1f, alpha);


			// Hands the sweet to update, which pays out calories and resets the slot.
			if (data.mPastFrames >= SWEET_GONE_FRAME) {
				data.mStatus = SweetData.STATUS_COLLECTED;
				_particleSystem.add(3, 0, 0);
			}

			gl.glPopMatrix();
		}
	}

	/**
	 * Catches up on time spent away by spending the elapsed frames on disabled slots in array
	 * order, each up to its own wait, and stopping when none are left.
	 */
	public void pastDraw(long pastMinutes) {
		// 60 frames per second times 60 seconds: 2 minutes give 7200 frames.
		long frame = pastMinutes * 60L * 60L;
		DebugLogger.i(TAG, "時間経過分のシュガー描画処理　開始。" + pastMinutes + "分、" + frame + "frame");

		for (int i=0; i<mUserData.getSugarCountMax(); i++) {
			SweetData data = mSweetDatas[i];

			if (data.mStatus == SweetData.STATUS_DISABLE) {
				if (data.mPastFrames < data.mNeedFrames) {
					DebugLogger.i(TAG,"残りフレーム数:" + frame + "、　経過フレーム:" + data.mPastFrames + "、　必要フレーム:" + data.mNeedFrames);

					// With 7200 frames and a slot missing 1800, the slot is filled and 5400 carry
					// on to the next slot.
					if ((data.mPastFrames + frame) > data.mNeedFrames) {
						frame -= (data.mNeedFrames - data.mPastFrames);
						data.mPastFrames = data.mNeedFrames;

					} else {
						data.mPastFrames += frame;
						frame = 0;
					}
				}
			}

			// Once all frames are spent, later slots are left as they are.
			if (frame <= 0) {
				break;
			}
		}
	}

	/**
	 * Updates active slots, then the fever set.
	 */
	public void update(Context context, Ant ant) {
		int i;

		for (i=0; i<mUserData.getSugarCountMax(); i++) {
			update(context, mSweetDatas[i], ant);
		}

		if (mSweetDatasFever != null) {
			boolean isAllGet = true;

			for (SweetData data : mSweetDatasFever) {
				update(context, data, ant);

				// Clears the fever set only once every fever sweet has been delivered and returned
				// to STATUS_DISABLE.
				if (data.mStatus != SweetData.STATUS_DISABLE) {
					isAllGet = false;
				}
			}

			if (isAllGet) {
				mSweetDatasFever = null;
			}
		}

	}

	/**
	 * Advances a slot's counter, moves a fully manned sweet toward the origin, and pays out and
	 * resets a collected one.
	 */
	private void update(Context context, SweetData data, Ant ant) {

		// The counter grows by the speed level per tick, so waits and fades pass faster at higher
		// speeds, and the modulo keeps it in the int range.
		data.mPastFrames = (int) ((data.mPastFrames + mUserData.getSpeedLevl()) % Integer.MAX_VALUE);

		if (data.mStatus == SweetData.STATUS_WAIT) {

			if (mUserData.noMotivation()) {
				mListener.notCarry(data);
			} else {
				// Zero capacity means every ant position is filled, so the sweet moves; otherwise
				// the listener is told it cannot be carried.
				if (data.checkCapacity() == 0) {

					final float speed = data.getCarrySpeed() * mUserData.getSpeedLevl();
					Vector2D vSwtet = data.getVector2D();
					final float radian = vSwtet.getRadians();
					// Moves against the vector's angle, with a random wobble of up to speed/2
					// either way on each axis.
					final float moveX = -speed * FloatMath.cos(radian) + (float) (((speed * Math.random()) - (speed / 2)));
					final float moveY = -speed * FloatMath.sin(radian) + (float) (((speed * Math.random()) - (speed / 2)));
					// Bobs in depth with a 36-tick cycle at speed 1, since the counter is turned
					// into degrees at 10 per frame.
					final float moveZ = (speed / 6) * (float) Math.sin(Math.toRadians((data.mPastFrames * 10.0) % 360.0));

					data.mX += moveX;
					data.mY += moveY;
					data.mZ += moveZ;

					// Arrived ants move by the same step so they stay attached.
					for (AntData antData : data.mAntArraivedData) {
						if (antData != null) {
							antData.mX += moveX;
							antData.mY += moveY;
						}
					}
					// Positions are recomputed because the sweet's angle changes as it moves.
					initAntPositon(data);

					// Arrives once within 0.1 of the origin.
					if (Math.pow(0.1, 2) > vSwtet.getSquareLength()) {
						data.mStatus = SweetData.STATUS_IN_COLONY;
						// Restarts the counter so draw can time the fade-out from zero.
						data.mPastFrames = 0;

						if (data.containTrivia()) {
							if ((context != null) && (context instanceof MainActivity)) {
								((MainActivity) context).getTrivia(data, mUserData);
							}
						}

					}
				} else {

					mListener.notCarry(data);
				}
			}

		} else if (data.mStatus == SweetData.STATUS_COLLECTED) {

			// Ends the carry for this id, then pays calories while the trivia flag is still set.
			ant.carryEnd(data.mId);
			if ((context != null) && (context instanceof MainActivity)) {
				((MainActivity) context).addCalory(data.mGetCal, data.mSweetSize, data.containTrivia());
			}


			// A zero wait makes add roll a new size and wait for this slot.
			data.mStatus = SweetData.STATUS_DISABLE;
			data.mNeedFrames = 0;
			data.mPastFrames = 0;
			data.mSweetPoint = -1;
			data.mIsRare = false;
			data.mTriviaWinState = SweetData.TRIVIA_WIN_NORMAL;
			// The trivia number is cleared after addCalory, which reads containTrivia.
			if (data.containTrivia()) {
				data.mTriviaNo = -1;
			}
		}
	}

	public void saveSugarData(Context context) {
		DebugLogger.i(TAG, "Sweet saveSugarData start. mSweetDatas:" + mSweetDatas);
		saveSugarData(context, mSweetDatas);
	}

	/**
	 * Serializes the given array, null included, to the app's private sugar file, replacing its
	 * contents; failures are only logged.
	 */
	public void saveSugarData(Context context, SweetData[] saveData) {
		DebugLogger.i("test", "saveSugarData start." + saveData);
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;

		try {

			fos = context.openFileOutput("sugar.inf", Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(saveData);
		} catch (FileNotFoundException e) {
			DebugLogger.e(TAG, context.getString(R.string.error_save_sugar_data) + "\n" + e.getMessage());
		} catch (IOException e) {
			DebugLogger.e(TAG, context.getString(R.string.error_save_sugar_data) + "\n" + e.getMessage());
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (oos != null) {
					oos.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Deserializes the slot array from the private sugar file; any failure, or a stored null,
	 * falls back to MAX_SWEET fresh slots with ids 0 to 13.
	 */
	protected SweetData[] readSugarData(Context context) {
		SweetData[] sugarDatas = null;

		FileInputStream fis = null;
		ObjectInputStream ois = null;

		try {
			fis = context.openFileInput("sugar.inf");
			ois = new ObjectInputStream(fis);
			sugarDatas = (SweetData[]) ois.readObject();

		} catch (FileNotFoundException e) {
			DebugLogger.e(TAG, context.getString(R.string.error_read_sugar_data) + "\n" + e.getMessage());
		} catch (StreamCorruptedException e) {
			DebugLogger.e(TAG, context.getString(R.string.error_read_sugar_data) + "\n" + e.getMessage());
		} catch (IOException e) {
			DebugLogger.e(TAG, context.getString(R.string.error_read_sugar_data) + "\n" + e.getMessage());
		} catch (ClassNotFoundException e) {
			DebugLogger.e(TAG, context.getString(R.string.error_read_sugar_data) + "\n" + e.getMessage());
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (ois != null) {
					ois.close();
				}
			} catch (IOException e) {
			}
		}
		DebugLogger.i(TAG, "sugarDatas != null : " + (sugarDatas != null));
		if (sugarDatas == null) {
			sugarDatas = new SweetData[MAX_SWEET];
			for (int i=0; i<sugarDatas.length; i++) {
				sugarDatas[i] = new SweetData(i);
			}
		}

		return sugarDatas;
	}

	/**
	 * Looks up a sweet by id among active slots, then the fever set; fever ids start at 1000, so
	 * they do not clash with slot ids; null if not found.
	 */
	public SweetData findDataForId(int id) {
		for (int i=0; i<mUserData.getSugarCountMax(); i++) {
			SweetData data = mSweetDatas[i];

			if (data.mId == id) {
				return mSweetDatas[i];
			}
		}

		if (mSweetDatasFever != null) {
			for (SweetData data : mSweetDatasFever) {
				if (data == null) {
					continue;
				}
				if (data.mId == id) {
					return data;
				}
			}
		}

		return null;
	}

	/**
	 * True when the point matches one of the sweet's ant positions that no ant holds yet; searches
	 * active slots first, then the fever set.
	 */
	public boolean checkArraivedPoint(int sugarDataId, Vector2D pointPosition) {

		boolean isArraived = false;
		for (int i=0; i<mUserData.getSugarCountMax(); i++) {
			SweetData data = mSweetDatas[i];

			if (data.mId == sugarDataId) {
				for (int j=0; j<data.mAntPosition.length; j++) {
					if (pointPosition.equals(data.mAntPosition[j]) && data.mAntArraivedData[j] == null) {
						isArraived = true;
						break;
					}
				}
				break;
			}
		}

		if (isArraived) {
			return isArraived;
		}

		if (mSweetDatasFever == null) {
			return isArraived;
		}

		for (SweetData data : mSweetDatasFever) {
			if (data == null) {
				continue;
			}

			if (data.mId == sugarDataId) {
				for (int i=0; i<data.mAntPosition.length; i++) {
					if (pointPosition.equals(data.mAntPosition[i]) && data.mAntArraivedData[i] == null) {
						isArraived = true;
						break;
					}
				}
				break;
			}
		}

		return isArraived;
	}

	/**
	 * Returns the closest sweet that still has room, or null; distances come from
	 * getNearSweetDist, so only waiting sweets in range can win.
	 */
	public SweetData checkNearSweet(AntData antData) {
		SweetData vSweet = null;
		float minDistance = Float.MAX_VALUE;

		int i = 0;
		for (i=0; i<mUserData.getSugarCountMax(); i++) {
			if (mSweetDatas[i].checkCapacity() == 0) {
				continue;
			}

			float distance = getNearSweetDist(antData, mSweetDatas[i]);
			if (distance < minDistance) {
				minDistance = distance;
				vSweet = mSweetDatas[i];
			}
		}

		if (mSweetDatasFever != null) {
			for (SweetData data : mSweetDatasFever) {
				if ((data != null) && (data.checkCapacity() == 0)) {
					continue;
				}

				float distance = getNearSweetDist(antData, data);
				if (distance < minDistance) {
					minDistance = distance;
					vSweet = data;
				}
			}
		}

		return vSweet;
	}

	/**
	 * Returns the squared distance when the sweet is waiting and within mSize/2 plus twice the
	 * ant's size, else Float.MAX_VALUE; with sizes 0.3 and 0.05 the range is 0.25, so 0.0625
	 * squared.
	 */
	public Float getNearSweetDist(final AntData antData, final SweetData data) {
		Float distance = Float.MAX_VALUE;

		if (data.mStatus == SweetData.STATUS_WAIT) {

			Vector2D vAnt = antData.getVector2D();
			Vector2D vSugar = data.getVector2D();
			Vector2D vSubtract = vAnt.subtract(vSugar);

			if (vSubtract.getSquareLength() < Math.pow((data.mSize / 2) + (antData.mSize * 2), 2)) {
				distance = vSubtract.getSquareLength();
			}
		}

		return distance;
	}

	/**
	 * Records the ant at the position matching its last move point; when that fills the sweet, the
	 * listener starts the carry. Stops at the first match.
	 */
	public void setAntArreived(AntData antData) {
		int i;

		for (i=0; i<mUserData.getSugarCountMax(); i++) {
			SweetData data = mSweetDatas[i];

			if (data.mId == antData.mNearSweetID) {
				for (int j=0; j<data.mAntPosition.length; j++) {
					if (data.mAntPosition[j] == null) {
						continue;
					}
					if (data.mAntPosition[j].equals(antData.mMovePoint[2])) {
						data.mAntArraivedData[j] = antData;
						if (data.checkCapacity() == 0) {
							mListener.carry(data.mId);
						}
						return;
					}
				}
			}
		}

		if (mSweetDatasFever == null) {
			return;
		}

		for (SweetData data : mSweetDatasFever) {
			if (data == null) {
				continue;
			}

			if (data.mId == antData.mNearSweetID) {
				for (i=0; i<data.mAntPosition.length; i++) {
					if (data.mAntPosition[i] == null) {
						continue;
					}
					if (data.mAntPosition[i].equals(antData.mMovePoint[2])) {
						data.mAntArraivedData[i] = antData;
						if (data.checkCapacity() == 0) {
							mListener.carry(data.mId);
						}
						return;
					}
				}
			}
		}
	}

	/**
	 * Frees the arrival slot that holds this exact ant object, matched by reference.
	 */
	public void removeAntPoint(AntData antData) {
		int i;

		for (i=0; i<mUserData.getSugarCountMax(); i++) {
			SweetData data = mSweetDatas[i];

			if (data.mId == antData.mNearSweetID) {
				for (int j=0; j<data.mAntArraivedData.length; j++) {
					AntData ad = data.mAntArraivedData[j];
					if (ad == antData) {
						data.mAntArraivedData[j] = null;
						return;
					}
				}
			}
		}

		if (mSweetDatasFever == null) {
			return;
		}

		for (SweetData data : mSweetDatasFever) {
			if (data == null) {
				continue;
			}
			if (data.mId == antData.mNearSweetID) {
				for (i = 0; i < data.mAntArraivedData.length; i++) {
					AntData ad = data.mAntArraivedData[i];
					if (ad == antData) {
						data.mAntArraivedData[i] = null;
						return;
					}
				}
			}
		}
	}

	/**
	 * Returns a copy of the free ant position nearest to vAnt, or null if the sweet is full or has
	 * no free position.
	 */
	public Vector2D getAntPosition(SweetData sweetData, Vector2D vAnt) {
		Vector2D targetPos = null;

		if (sweetData.checkCapacity() == 0) {
			return targetPos;
		}

		targetPos = new Vector2D();
		float distance = Float.MAX_VALUE;

		for (int i=0; i<sweetData.mAntArraivedData.length; i++) {
			AntData ad = sweetData.mAntArraivedData[i];
			if (ad == null) {
				Vector2D vSweet = sweetData.mAntPosition[i];
				if (vSweet == null) {
					// Positions fill from index 0, so the first null ends the list.
					break;
				}

				float comparisonDistance = vSweet.subtract(vAnt).getSquareLength();

				if (comparisonDistance < distance) {
					distance = comparisonDistance;
					targetPos.mX = vSweet.mX;
					targetPos.mY = vSweet.mY;
				}
			}
		}

		// Nothing was considered, so null is returned rather than the zero vector.
		if (!(distance < Float.MAX_VALUE)) {
			targetPos = null;
		}

		return targetPos;
	}



	/**
	 * Sums the remaining waits of disabled slots and converts them to whole minutes, truncated:
	 * 5000 frames give 1. This matches pastDraw, which spends time on slots one after another.
	 */
	public int getNeedAllSweetCreateMinutes() {
		long needFrame = 0;

		for (int i=0; i<mUserData.getSugarCountMax(); i++) {
			SweetData data = mSweetDatas[i];
			
			if (data.mStatus == SweetData.STATUS_DISABLE) {
				if (data.mPastFrames < data.mNeedFrames) {
					DebugLogger.i(TAG,"経過フレーム:" + data.mPastFrames + "、　必要フレーム:" + data.mNeedFrames);
					needFrame += (data.mNeedFrames - data.mPastFrames);
				}
			}
		}

		int needMinutes = (int) (needFrame / 60 / 60);
		DebugLogger.i(TAG, "全てのお菓子が落下するまでに必要な分:" + needMinutes);

		return needMinutes;
	}

	/**
	 * Starts a fever: builds MAX_SWEET_FEVER large sweets, ids 1000 and up, already in
	 * STATUS_CREATE at fixed spots, replacing any fever set in progress.
	 */
	public void afterFever(float baseX, float baseY, int[] texSweetArray) {
		mSweetDatasFever = new SweetData[MAX_SWEET_FEVER];

		for (int i=0; i<MAX_SWEET_FEVER; i++) {
			SweetData data = new SweetData(i + 1000);
			data.mStatus = SweetData.STATUS_CREATE;

			data.mSweetSize = SweetData.SWEET_SIZE_LARGE;


			data.mSize = SweetData.SIZE * data.mSweetSize;
			data.mX = SWEET_POINTS_FEVER[i][0] * baseX;
			data.mY = SWEET_POINTS_FEVER[i][1] * baseY;
			// Id divided by 1000 keeps fever depths near one Z_ADD step (1.000 to 1.007).
			data.mZ = SweetData.Z + (SweetData.Z_ADD * (data.mId / 1000f));

			data.mTexture = texSweetArray[data.mSweetSize - 1];

			// Unlike addSugar, this range includes the last texture cell.
			int textureType = (int) Math.floor(Math.random() * (SweetData.TEXTURE_POSITION.length));
			data.mTextureUV = SweetData.TEXTURE_POSITION[textureType];

			data.mTextureSize = 0.5f;

			data.mGetCal = SweetData.GET_CALORYS[data.mSweetSize - 1][textureType];

			for (int j=0; j<data.mAntArraivedData.length; j++) {
				data.mAntArraivedData[j] = null;
				data.mAntPosition[j] = null;
			}
			
			initAntPositon(data);
			mSweetDatasFever[i] = data;
		}
	}

	/**
	 * Rolls a wait in frames by size and sweet status: small 60 to 90 seconds (30 to 45 when
	 * high), medium 5 to 10 minutes (2 to 5), large 20 to 30 minutes (10 to 25); any other status
	 * gives 0.
	 */
	private int getNeedFrame(int sweetSize) {
		int _frame = 0;
		if (sweetSize == SweetData.SWEET_SIZE_SMALL) {
			if (mUserData.getStatusSweet() == Consts.STATUS_NORMAL) {
				_frame = (int)Math.floor(Math.random() * 31) + SWEET_CREATE_FRAME;
			} else if (mUserData.getStatusSweet() == Consts.STATUS_HIGH) {
				_frame = (int)Math.floor(Math.random() * 16) + (SWEET_CREATE_FRAME/2);
			}

		} else if (sweetSize == SweetData.SWEET_SIZE_MEDIUM) {
			if (mUserData.getStatusSweet() == Consts.STATUS_NORMAL) {
				_frame = (int)Math.floor(Math.random() * 6) + 5;
			} else if (mUserData.getStatusSweet() == Consts.STATUS_HIGH) {
				_frame = (int)Math.floor(Math.random() * 4) + 2;
			}
			_frame *= SWEET_CREATE_FRAME;

		} else if (sweetSize == SweetData.SWEET_SIZE_LARGE) {
			if (mUserData.getStatusSweet() == Consts.STATUS_NORMAL) {
				_frame = (int)Math.floor(Math.random() * 11) + 20;
			} else if (mUserData.getStatusSweet() == Consts.STATUS_HIGH) {
				_frame = (int)Math.floor(Math.random() * 16) + 10;
			}
			_frame *= SWEET_CREATE_FRAME;
		}

		// Converts seconds to frames at 60 per second: a medium roll of 7 gives 7*60*60 = 25200
		// frames, 7 minutes.
		_frame *= 60;
		return _frame;
	}
}
