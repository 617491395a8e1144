/*
 * Runs a fixed pool of fifteen ant slots through spawning, drawing, per-frame movement, sweet
 * carrying and touch catching, and only the first min(acquired list size, 15) slots are ever in
 * play. add activates one disabled slot whose countdown has run out and gives it a heading, a
 * speed, a free arivia and that arivia's action. update then moves each slot in one of two ways:
 * moveNormal bounces it off the widened bounds and may steer it into initMoveToSweets, while
 * moveToSweets follows the carry route through the shared FindAction. draw renders every
 * non-disabled slot and expires the timed WAIT and CRASH bits, and isMoved, isUp and carryEnd
 * react to touches and finished carries. All methods share mAntDatas and mUserData, and the bounds
 * that movement clamps to stay zero until setScreenSize runs.
 */
package jp.co.alnevo.arivia.parts;

import android.content.Context;
import android.util.FloatMath;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import jp.co.alnevo.arivia.MainActivity;
import jp.co.alnevo.arivia.data.AriviaData;
import jp.co.alnevo.arivia.data.ConstsArivia;
import jp.co.alnevo.arivia.data.UserData;
import jp.co.alnevo.arivia.fragment.AntMainFragment;
import jp.co.alnevo.arivia.parts.action.AntAction;
import jp.co.alnevo.arivia.parts.action.FindAction;
import jp.co.alnevo.debug.DebugLogger;
import jp.co.alnevo.opengl.util.GraphicUtil;
import jp.co.alnevo.opengl.util.Vector2D;
import jp.co.alnevo.util.UtilityTool;

public class Ant {

    /**
     * クラス名
     */
    private static final String TAG = Ant.class.getSimpleName();

    /**
     * MAXのアリの数
     */
    private static final int MAX_ANT = 15;

    /** 移動範囲の幅(Width) */
    private float mWidth;

    /** 移動範囲の高さ(Height) */
    private float mHeight;

    /** イベント通知リスナー */
    private AntMainFragment.AriviaListener mListener;

    /** アリの配列 */
    private AntData mAntDatas[] = new AntData[MAX_ANT];

    /** ユーザデータ */
    private UserData mUserData = new UserData();

    /** アクション */
    private FindAction mAction = new FindAction();

    /**
     * Constructor
     */
    public Ant(AntMainFragment.AriviaListener listener) {
        mListener = listener;
        // Fills every slot so that add, draw and update never read a null entry; the array
        // initializer alone leaves all fifteen entries null.
        antDataClear();
    }

    /**
     * アリデータを初期化する
     */
    public void antDataClear() {
        for (int i = 0; i < MAX_ANT; i++) {
            // Each new AntData gets a countdown of id × 60 (slot 0 → 0, slot 4 → 240), so slots
            // become eligible in add one after another rather than all at once.
            mAntDatas[i] = new AntData(i);
        }
    }

    /**
     * ユーザデータのセット
     * 
     * @param userData {@link UserData}
     */
    public void setUserData(UserData userData) {
        mUserData = userData;

        // 未取得分存在しないアリを消す
        for (int i = mUserData.getGetAriviaList().size(); i < MAX_ANT; i++) {
            // Slots at or beyond the acquired list's size are recreated as fresh disabled slots,
            // while slots below it keep their state; with 10 acquired entries slots 10 to 14 are
            // reset, and with 15 or more none are.
            mAntDatas[i] = new AntData(i);
        }
    }

    /**
     * スピードレベルのセット
     * 
     * @param userData {@link UserData}
     * @param beforeSpeed 前回の速度
     */
    public void setSpeedLevel(UserData userData, float beforeSpeed) {
        // Only the user data is replaced; ant velocities need no change because moveNormal
        // multiplies each ant's base speed by the current speed level every frame.
        mUserData = userData;
    }

    /**
     * Screen Setter
     * 
     * @param width
     * @param height
     */
    public void setScreenSize(float width, float height) {
        // Bounds are 1.2 times the given size, so ants may go 20% past it before moveNormal turns
        // them; for a width of 1.0 the x limit is ±1.2.
        mWidth = width * 1.2F;
        mHeight = height * 1.2F;
    }

    /**
     * アリのMAXの数を返す
     * 
     * @return アリの最大数
     */
    private int getMaxIndex() {
        // Caps the active slots at MAX_ANT: 8 acquired entries use slots 0 to 7, 20 entries use
        // all 15, and an empty list gives 0, which makes every loop in this class do nothing.
        return mUserData.getGetAriviaList().size() <= MAX_ANT ? mUserData.getGetAriviaList().size() : MAX_ANT;
    }

    /**
     * アリを追加する
     * 
     * @param x
     * @param y
     * @param fps
     */
    public boolean add(float x, float y, float fps) {
        // -1 requests a normal ant, since AntData.isRare treats any other type as rare.
        return add(x, y, fps, -1);
    }

    /**
     * アリを追加する
     * 
     * @param x
     * @param y
     * @param fps
     * @param rariviaType
     */
    public boolean add(float x, float y, float fps, int rariviaType) {
        boolean addFlag = false;

        AntData[] datas = mAntDatas;

        // STATUSがDISABLEで、待機フレームを経過したアリを追加
        for (int i = 0; i < getMaxIndex(); i++) {
            // Without motivation, normal spawns skip every slot, so nothing is activated and no
            // countdown is lowered on that call; rare spawns still proceed.
            if (mUserData.noMotivation() && rariviaType == -1) {
                // モチベーションなければ、コロニーから起動させない。
                continue;
            }
            AntData data = datas[i];
            // A slot is activated only when it is disabled and its countdown is at or below zero;
            // every slot passed over before that, disabled or not, has its countdown lowered by
            // one in the else branch.
            if (data.mStatus == AntData.STATUS_DISABLE && data.mNeedFrames <= 0) {
                // mAngleの値を設定する
                if (data.isColony()) {
                    // Ants at the origin spread evenly by slot: slot 2 of 8 gets 2 / 8 × 360 = 90
                    // degrees, and all of them start at the same slow speed.
                    data.mAngle = (float) i / getMaxIndex() * 360.0f;
                    data.mVelocity = 0.003f;
                } else {
                    data.mAngle = (int) (Math.random() * 360);
                    // Elsewhere the heading is a random whole degree and the base speed is uniform
                    // between 0.0015 and 0.004, before the speed level is applied.
                    data.mVelocity = (float) ((Math.random() * 2.5 + 1.5) / 1000);
                }
                // Each slot gets its own depth, 0.0005 + id × 0.0001 (slot 3 → 0.0008), so
                // overlapping ants sit at distinct depths.
                data.mZ = AntData.Z + data.mId * AntData.Z_ADD;
                data.mStatus = AntData.STATUS_MOVE;
                // 見られたアリ以外のアリの中から今起動するアリを選出
                AriviaData invisibleArivia = getInvisibleArivia(null);
                // The slot's previous arivia is still assigned while getInvisibleArivia runs, so
                // it counts as in use, and the new pick differs from it whenever another free
                // entry exists.
                data.mAriviaData = invisibleArivia;
                data.mRariviaType = rariviaType;
                // resetData clears the last run's frames, alpha, sweet target and action offsets,
                // but leaves position, heading, status and the rare type just set.
                data.resetData();
                if (data.isRare()) {
                    DebugLogger.i(TAG, "レアビリアタイプ：" + data.mRariviaType + "が発生");
                    // Rare ants move four times as fast, so a base speed of 0.002 becomes 0.008.
                    data.mVelocity *= 4;
                }

                // 座標が範囲外なら変更する
                if (data.mX < -mWidth || data.mX > mWidth || data.mY < -mHeight || data.mY > mHeight) {
                    // A slot that left the bounds restarts at the origin, which also makes
                    // isColony true the next time this slot is activated.
                    data.mY = 0.0f;
                    data.mX = 0.0f;
                }

                // アリのアクションをセットする
                addFlag = true;
                // The action object follows the pattern of the arivia just picked.
                data.mAction = AntAction.getInstance(invisibleArivia.getPattern());

                // At most one ant is activated per call, and the return value is true only in that
                // case.
                break;
            } else {
                data.mNeedFrames--;
            }

        }

        return addFlag;
    }

    /**
     * 見られたアリ以外のアリを1匹選出する
     * 
     * @param nowAriviaData 現状のアリ
     * @return 未見のアリデータ{@link AriviaData}
     */
    private AriviaData getInvisibleArivia(AriviaData nowAriviaData) {
        // 見られたアリを除外した一覧を作成
        ArrayList<AriviaData> getAriviaList = mUserData.getGetAriviaList();
        // Works on a clone so that removing in-use entries never alters the user's own list.
        ArrayList<AriviaData> getAriviaListCopy = (ArrayList<AriviaData>) getAriviaList.clone();
        for (int i = 0; i < getMaxIndex(); i++) {
            AntData data = mAntDatas[i];
            // Every slot in range that holds an arivia counts as in use, including disabled slots
            // that kept their last one; each slot removes at most one entry with a matching id.
            if (data.mAriviaData != null) {
                for (int j = 0; j < getAriviaListCopy.size(); j++) {
                    AriviaData getData = getAriviaListCopy.get(j);
                    if (data.mAriviaData.getId() == getData.getId()) {
                        getAriviaListCopy.remove(j);
                        break;
                    }
                }
            }
        }

        // When every entry is in use, the caller's current arivia is kept; with none given, a new
        // AriviaData(1, 0) is returned.
        if (getAriviaListCopy.size() == 0) {
            // 見られたアリであっても、同じアリを起動させる
            if (nowAriviaData == null) {
                nowAriviaData = new AriviaData(1, 0);
            }
        } else {
            // floor(size × random) lies in 0 to size − 1; for example, with 3 free entries and a
            // random value of 0.7 it picks index 2.
            int randomIndex = (int) Math.floor(getAriviaListCopy.size() * Math.random());
            nowAriviaData = getAriviaListCopy.get(randomIndex);
        }

        return nowAriviaData;
    }

    /**
     * アリを描画する
     * 
     * @param gl インスタンス
     * @param textures アリのテクスチャ
     * @param texturesRare レアリアのテクスチャ
     */
    public void draw(GL10 gl, int textures, int texturesRare) {
        AntData[] datas = mAntDatas;

        for (int i = 0; i < getMaxIndex(); i++) {
            AntData data = datas[i];

            // 動かさなくていいアリデータはcontinue
            if (data.mStatus == AntData.STATUS_DISABLE) {
                continue;
            }

            // Each ant is drawn between a push and a pop so that the current matrix is restored
            // after it.
            gl.glPushMatrix();

            int repeatIndex = 0;

            // アリEmotionStatusの更新
            if ((data.mStatus & AntData.STATUS_WAIT) == AntData.STATUS_WAIT) {
                // Waiting Status
                if (data.mPastFrames > 120f) {
                    // The WAIT bit set by AntData.stop expires after more than 120 frames, and the
                    // ant's emotion is removed with it; XOR clears the bit because it is known to
                    // be set. CRASH is checked only when WAIT is clear, and it expires after 60
                    // frames.
                    data.mStatus = AntData.STATUS_WAIT ^ data.mStatus;
                    mListener.deleteEmotion(data.mId);
                }
            } else if ((data.mStatus & AntData.STATUS_CRASH) == AntData.STATUS_CRASH) {
                // Crash Status
                if (data.mPastFrames > 60f) {
                    data.mStatus = AntData.STATUS_CRASH ^ data.mStatus;
                }
            }

            // This is the animation frame index: frames divided by texChangeFrames, wrapped to the
            // 8-frame loop. With 47 frames and 5 frames per texture, 47 / 5 = 9.4, 9.4 % 8 = 1.4,
            // and the cast gives 1.
            repeatIndex = (int) (data.mPastFrames / data.mTexChangeFrames % AntData.ANIMATION_LOOP_TEXTURE_COUNT);

            // テクスチャとサイズ算出
            float width = 0f;
            float height = 0f;
            int texture = 0;
            // Rare ants use their own texture and are drawn twice as tall as wide; normal ones are
            // square, halved for NO_SMALL and scaled by 1.3 for NO_EVENT_DAIKYO.
            if (data.isRare()) {
                texture = texturesRare;
                width = AntData.SIZE;
                height = AntData.SIZE * 2;

            } else {
                texture = textures;
                width = AntData.SIZE;
                height = AntData.SIZE;
                if (data.mAriviaData.getId() == ConstsArivia.NO_SMALL) { // スタンプの時だけ小さく
                    width /= 2f;
                    height /= 2f;
                } else if (data.mAriviaData.getId() == ConstsArivia.NO_EVENT_DAIKYO) {
                    width *= 1.3;
                    height *= 1.3;
                }

            }

            // Only the atlas column shifts with the animation frame; the row taken from the
            // arivia's UV stays fixed.
            int[] uv = UtilityTool.getUV(data.mAriviaData.getId());
            // アニメーションに合わせてUVを調整する
            int animationU = UtilityTool.getDrawU(uv[0], repeatIndex);
            // アニメーションに合わせてUVを調整する
            int animationV = uv[1];
            // Texture offsets are passed as cell index times the cell size (1/16 wide, 1/32 high),
            // followed by mAngle − 90 + mAngleAdd and the ant's alpha.
            GraphicUtil.drawTexture(gl,
                    data.mX,
                    data.mY,
                    data.mZ + data.mZAdd,
                    width,
                    height,
                    texture,
                    AntData.TEXTURE_WIDTH * animationU,
                    AntData.TEXTURE_HEIGHT * animationV,
                    AntData.TEXTURE_WIDTH,
                    AntData.TEXTURE_HEIGHT,
                    (data.mAngle - 90) + data.mAngleAdd,
                    1,
                    1,
                    1,
                    data.mAlpha);

            gl.glPopMatrix();
        }
    }

    /**
     * アリを更新する
     * 
     * @param context {@link Context}
     * @param sweet {@link Sweet}インスタンス
     */
    public void update(Context context, Sweet sweet) {
        // アリ更新
        AntData[] datas = mAntDatas;
        for (int i = 0; i < getMaxIndex(); i++) {
            AntData data = datas[i];

            // キャッチされたアリは移動させない
            if (data.mStatus == AntData.STATUS_CATCH) {
                // Only a slot whose status is exactly STATUS_CATCH is frozen here; its frames stop
                // advancing until isUp releases it.
                continue;
            }

            // 経過フレーム数を足す
            data.mPastFrames += mUserData.getSpeedLevl();
            // Frames advance by the speed level even for ants that will not move this frame, and
            // the modulo keeps them below Integer.MAX_VALUE.
            data.mPastFrames %= Integer.MAX_VALUE;

            // レアリアではない&&モチベーションが0以下ならアリを移動させない
            if (!data.isRare() && mUserData.noMotivation()) {
                // モチベーションなければ、動かさない。
                continue;
            }

            // Normal ants stand still while motivation is absent. Otherwise, a set MOVE bit or a
            // running emotion selects free movement, and the CARRY_READY bit alone selects the
            // carry route.
            if ((data.mStatus & AntData.STATUS_MOVE) == AntData.STATUS_MOVE || data.mEmotionPastFrames > 0) {
                // Normal Status
                moveNormal(context, sweet, data);
            } else if ((data.mStatus & AntData.STATUS_CARRY_READY) == AntData.STATUS_CARRY_READY) {
                // Carry Status
                moveToSweets(data, sweet);
            }
        }

    }

    /**
     * 通常時のアリの移動処理を行う
     * 
     * @param context {@link Context}
     * @param sweet {@link Sweet}
     * @param data 移動さるAntData
     */
    private void moveNormal(Context context, Sweet sweet, AntData data) {
        float x = data.mX;
        float y = data.mY;

        // 画面外へ消えないようにコントロールする
        if (x < -mWidth || x > mWidth || y < -mHeight || y > mHeight) {
            // 必要であれば方向転換する
            if (x < -mWidth) {
                // Only the first axis found out of bounds is clamped, with x checked before y; the
                // other axis is left for a later frame.
                x = -mWidth;
            } else if (x > mWidth) {
                x = mWidth;
            } else if (y < -mHeight) {
                y = -mHeight;
            } else if (y > mHeight) {
                y = mHeight;
            }
            data.mX = x;
            data.mY = y;

            // getRadians of the position vector gives its direction as seen from the origin.
            float getAngle = data.getVector2D().getRadians();

            // 反射角計算
            data.mAngle = (float) Math.toDegrees(getAngle) + 180 + ((int) (Math.random() * 90) - 45);
            // The new heading is that direction reversed, plus a random offset from −45 to 44
            // degrees, then brought into 0 to 360; a position direction of 30 degrees with an
            // offset of −10 gives 200.
            data.mAngle = data.mAngle < 0 ? data.mAngle + 360 : data.mAngle % 360;

            // レアリアは消えてしまう
            if (data.isRare()) {
                // A rare ant that hits the edge after more than 3600 frames is disabled and
                // MainActivity is told through escapeArivia; earlier edge hits only bounce it.
                if (data.mPastFrames > 3600f) {
                    DebugLogger.i(TAG, "レアリビアタイプ:" + data.mRariviaType + "が消滅");
                    data.mStatus = AntData.STATUS_DISABLE;
                    // 画面から消す
                    if (context != null && context instanceof MainActivity) {
                        ((MainActivity) context).escapeArivia();
                    }
                }
            } else {
                // clearStatus drops the emotion state but sets DISABLE, so MOVE has to be set
                // right after it to keep the ant active.
                data.clearStatus();
                data.mStatus = AntData.STATUS_MOVE;
                data.resetData();

                // エモーションを削除する
                mListener.deleteEmotion(data.mId);

                // 一定確率でアクションを変更する
                int index = (int) Math.floor(Math.random() * AntData.EMOTION_TYPE_ARRAY.length);
                data.mEmotionType = AntData.EMOTION_TYPE_ARRAY[index];
                // With a 1 in 5 chance ((int)(random × 5) == 0), the ant switches to another free
                // arivia and takes that arivia's action.
                int random = (int) (Math.random() * 5);
                if (random == 0) {
                    AriviaData invisibleArivia = getInvisibleArivia(data.mAriviaData);
                    data.mAriviaData = invisibleArivia;
                    data.mAction = AntAction.getInstance(invisibleArivia.getPattern());
                }
            }
        }

        // モチベーションが上がれば、アリの動きを早くする
        float velocity = data.mVelocity * mUserData.getSpeedLevl();

        // Rare ants never look for sweets.
        if (!data.isRare()) {
            // SweetCakeに近づいたらそっちに滑空する
            SweetData nearSweet = sweet.checkNearSweet(data);
            // If steering toward the sweet succeeds, this frame's action is skipped; if no route
            // is found, the ant keeps moving normally.
            if (nearSweet != null && initMoveToSweets(data, sweet, nearSweet)) {
                return;
            }
        }

        // アリのアクションを実行する
        data.action(velocity);
    }

    /**
     * SweetCakeへ近づく為の初期処理を行う
     * 
     * @param data {@link AntData}
     * @param sweet {@link Sweet}
     * @param nearSweet nearSweet {@link SweetData}
     */
    private boolean initMoveToSweets(AntData data, Sweet sweet, SweetData nearSweet) {
        boolean result = true;
        // SweetCakeに近づいたら反応させる
        data.mMovePoint[0] = new Vector2D(nearSweet.mX, nearSweet.mY);

        // movePoint[0] is already set above, so it holds the sweet position even when this call
        // returns false.
        Vector2D vNearSweet = nearSweet.getVector2D();
        Vector2D vAnt = data.getVector2D();
        Vector2D vSub = vAnt.subtract(vNearSweet);
        // angle is the direction from the sweet to the ant in degrees, shifted into 0 to 360.
        float angle = (float) Math.toDegrees(vSub.getRadians());

        angle = angle < 0 ? angle + 360 : angle;

        // Angleを求める
        Vector2D vRoute = sweet.getAntPosition(nearSweet, vAnt);
        // With no route from getAntPosition, nothing else changes and the caller keeps the ant in
        // free movement.
        if (vRoute == null) {
            result = false;
        } else {
            // 運ぶ座標を設定し微調整する
            float dirAngle = nearSweet.getVector2D().subtract(vRoute).getRadians();
            // The approach point lies 1.2 ant sizes (0.228 at the default size of 0.19) beyond the
            // route point, on the side away from the sweet, because the offset is subtracted along
            // the sweet-minus-route direction.
            float offsetSize = 1.2F * data.mSize;
            float nearX = vRoute.mX - (offsetSize * FloatMath.cos(dirAngle));
            float nearY = vRoute.mY - (offsetSize * FloatMath.sin(dirAngle));

            Vector2D vSub2 = vRoute.subtract(vNearSweet);
            float angle2 = (float) Math.toDegrees(vSub2.getRadians());
            angle2 = angle2 < 0 ? angle2 + 360 : angle2;

            // addOrSub is the signed angle between the ant's direction and the route's direction
            // around the sweet, wrapped into −180 to 180; with angle 350 and angle2 10 it is −340
            // + 360 = 20.
            float addOrSub = angle2 - angle;
            if (addOrSub > 180) {
                addOrSub -= 360;
            } else if (addOrSub < -180) {
                addOrSub += 360;
            }

            // revice picks the turn side: 0 when the difference is positive and 180 otherwise, and
            // isRightTurn records the 180 case.
            float revice = addOrSub > 0 ? 0 : 180;

            double vAngle = vNearSweet.subtract(vAnt).getRadians();

            // firstAngleの設定
            float targetAngle = (float) Math.toDegrees(vAngle - (Math.PI / 2));
            // targetAngle is the direction from ant to sweet less 90 degrees, plus revice, minus
            // the current heading, so it is the turn relative to where the ant faces now, wrapped
            // to −180..180.
            targetAngle = targetAngle < 0 ? targetAngle + 360 : targetAngle;
            targetAngle = (targetAngle + revice - data.mAngle) % 360;

            if (targetAngle > 180) {
                targetAngle -= 360;
            } else if (targetAngle < -180) {
                targetAngle += 360;
            }
            boolean isCatch = false;

            // The ant counts as already at the sweet when its centre is within the sweet's radius
            // plus 1.3 ant sizes; for a sweet size of 0.4 that is 0.2 + 0.247 = 0.447. The
            // distances are compared as squares.
            if (vSub.getSquareLength() < Math.pow((nearSweet.mSize / 2) + (data.mSize * 1.3F), 2)) {
                isCatch = true;
            }

            // Any turn larger than 90 degrees in magnitude is flipped to the other sign to force a
            // side. Near the sweet, a revice of 0 forces a positive turn and a revice of 180 a
            // negative one; farther away it is the reverse.
            if (isCatch) {
                if (targetAngle > 90 && revice != 0) {
                    targetAngle -= 360;
                } else if (targetAngle < -90 && revice == 0) {
                    targetAngle += 360;
                }

            } else {
                if (targetAngle > 90 && revice == 0) {
                    targetAngle -= 360;
                } else if (targetAngle < -90 && revice != 0) {
                    targetAngle += 360;
                }
            }

            data.mMoveAngle = targetAngle;
            // When the ant and the route point lie within 30 degrees of each other around the
            // sweet, mMoveAngle gets Float.MAX_VALUE instead of the computed turn.
            if (Math.abs(addOrSub) < 30) {
                data.mMoveAngle = Float.MAX_VALUE;
            }

            data.mMovePoint[1] = new Vector2D(nearX, nearY);
            data.mMovePoint[2] = vRoute;
            data.isRightTurn = revice != 0;

            // Status becomes exactly STATUS_1 | CARRY_READY, and the emotion frames are zeroed, so
            // update sends the ant to moveToSweets rather than moveNormal from the next frame.
            data.mStatus = AntData.STATUS_1 | AntData.STATUS_CARRY_READY;
            data.mEmotionPastFrames = 0;
            // The action's temporary angle is folded into the heading before resetData zeroes
            // mAngleAdd, so the ant does not snap back.
            data.mAngle += data.mAngleAdd;
            data.resetData();
            // The sweet id has to be set after resetData, which clears it to -1.
            data.mNearSweetID = nearSweet.mId;
        }
        return result;
    }

    /**
     * SweetCakeへ移動する
     * 
     * @param data
     * @param sweet
     */
    private void moveToSweets(AntData data, Sweet sweet) {
        // 到着地点に着いていない場合は経路を設定し直す
        if (!sweet.checkArraivedPoint(data.mNearSweetID, data.mMovePoint[2])) {

            // This point is reached only when the ant has not arrived at movePoint[2], and the
            // route is then recomputed from the sweet's current state.
            SweetData swData = sweet.findDataForId(data.mNearSweetID);

            mListener.deleteEmotion(data.mId);

            // STATUS_WAIT of the sweet is the only state in which re-routing is allowed; any other
            // state, or a failed route, sends the ant back to free movement.
            if (swData == null || swData.mStatus != SweetData.STATUS_WAIT || !initMoveToSweets(data, sweet, swData)) {
                // SweetDataの状態がおかしく、Idをsetするに失敗したら
                data.resetData();
                // When re-routing fails, the ant returns to free movement, and resetData has
                // already cleared its sweet target.
                data.mStatus = AntData.STATUS_MOVE;
                return;
            }

            // 既に運ばれていて、STATUSがおかしかった場合はここでSTATUSを修正する
            data.mStatus = AntData.STATUS_2 | AntData.STATUS_CARRY_READY;
        }
        // Ants that have arrived or were re-routed are advanced by the one FindAction shared by
        // all slots, at the current speed level.
        mAction.find(data, sweet, mUserData.getSpeedLevl(), mListener);
    }

    /**
     * 取っておいたお菓子のIDが運び終わった場合の処理
     * 
     * @param arrivedId ID
     */
    public void carryEnd(int arrivedId) {

        for (int i = 0; i < getMaxIndex(); i++) {
            AntData data = mAntDatas[i];
            // Every slot targeting the finished sweet returns to free movement with its frame
            // count reset; an arrivedId of -1 would also match every slot that has no target.
            if (data.mNearSweetID == arrivedId) {
                data.mNearSweetID = -1;
                data.mStatus = AntData.STATUS_MOVE;
                data.mPastFrames = 0;
            }
        }
    }

    /**
     * キャッチ中のアリを離したかどうかの判定を行う
     * 
     * @return 離した:true 離していない:false
     */
    public boolean isUp(Sweet sweet) {
        AntData[] datas = mAntDatas;
        for (int i = 0; i < getMaxIndex(); i++) {
            AntData data = datas[i];
            // Only the first caught ant in slot order is released per call, which returns true;
            // with no caught ant the call returns false.
            if ((data.mStatus & AntData.STATUS_CATCH) == AntData.STATUS_CATCH) {
                // データステータスをリセットする
                data.mStatus = AntData.STATUS_MOVE;
                data.resetData();
                return true;
            }
        }
        return false;
    }

    /**
     * タッチした位置のアリをキャッチする
     * 
     * @param vTouch
     * @param context
     * @param sweet
     */
    public boolean isMoved(Vector2D vTouch, Context context, Sweet sweet) {
        AntData[] datas = mAntDatas;
        boolean flag = false;
        for (int i = 0; i < getMaxIndex(); i++) {
            AntData data = datas[i];
            // Grabbable ants are those moving with no running emotion, or heading to or carrying a
            // sweet; disabled and already caught slots never match.
            if (((data.mStatus & AntData.STATUS_MOVE) == AntData.STATUS_MOVE && !(data.mEmotionPastFrames > 0))
                    || (data.mStatus & AntData.STATUS_CARRY_READY) == AntData.STATUS_CARRY_READY
                    || (data.mStatus & AntData.STATUS_CARRY) == AntData.STATUS_CARRY) {
                Vector2D vAnt = new Vector2D(data.mX, data.mY);
                // A hit means the touch lies within one ant size of the centre, compared as
                // squared distances; the first hit in slot order wins.
                if (Math.pow(data.mSize, 2) > vTouch.subtract(vAnt).getSquareLength()) {
                    if (!data.isRare()) {
                        // A normal ant pulled off a sweet is first removed from that sweet's ant
                        // points, and for NO_EVENT_DAIKYO the listener's trophy count is advanced.
                        if (data.mNearSweetID >= 0) {
                            sweet.removeAntPoint(data);
                            DebugLogger.i(TAG, "お菓子から離したアリビアID=" + data.mAriviaData.getId());
                            if (data.mAriviaData.getId() == ConstsArivia.NO_EVENT_DAIKYO) {
                                // トロフィーのカウントを進める
                                mListener.incrementArizawaTrophy();
                            }
                        }
                        // エモーションを削除する
                        mListener.deleteEmotion(data.mId);
                        // catchAnt sees the ant before it is moved to the touch point and set to
                        // exactly STATUS_CATCH, the state that update skips and isUp clears.
                        mListener.catchAnt(data);
                        data.mX = vTouch.mX;
                        data.mY = vTouch.mY;
                        data.resetData();
                        data.mStatus = AntData.STATUS_CATCH;
                    } else {
                        // Touching a rare ant turns it into a normal one by clearing its rare
                        // type; the ant is not caught.
                        data.mRariviaType = -1;
                        if (countShownRarivia() > 0) {
                        }
                    }
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * Counts slots in the active range whose rare type is set, whatever their status, so a
     * disabled slot that kept a rare type is counted too.
     */
    public int countShownRarivia() {
        int countRarivia = 0;
        AntData[] datas = mAntDatas;
        for (int i = 0; i < getMaxIndex(); i++) {
            if (datas[i].isRare()) {
                countRarivia++;
            }
        }
        return countRarivia;
    }
}
