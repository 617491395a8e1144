/*
 * Holds the per-ant state that Ant reads and writes every frame: position and depth, heading and
 * speed with offsets applied by actions, frame counters, emotion, rare type, and the sweet target
 * with its three route points. mStatus is a bit set. DISABLE, MOVE, WAIT, FINISH, CRASH,
 * CARRY_READY, CARRY and CATCH mark the ant's state, and STATUS_1 to STATUS_5 mark action phases.
 * Some checks therefore test single bits while others compare the whole value. resetData clears
 * only per-action values, while clearStatus and direct status writes change the state itself.
 */
package jp.co.alnevo.arivia.parts;

import java.io.Serializable;

import jp.co.alnevo.arivia.data.AriviaData;
import jp.co.alnevo.arivia.parts.action.AntAction;
import jp.co.alnevo.opengl.util.Vector2D;

/**
 * アリのデータ
 * 
 */
public class AntData implements Serializable {

    private static final long serialVersionUID = 2361735263178148108L;

    /** Size */
    public static final float SIZE = 0.19F;

    /** Cordinate z. */
    public static final float Z = 0.0005F;

    /** ZAdd. */
    public static final float Z_ADD = 0.0001F;

    /** テクスチャ切替フレーム数の初期値 */
    public static final int TEX_CHANGE_FRAMES_BASE = 5;

    /** アニメーションのループ時のテクスチャ切替枚数 */
    public static final int ANIMATION_LOOP_TEXTURE_COUNT = 8;

    /** Texture Width */
    public static final float TEXTURE_WIDTH = 0.0625f;

    /** Texture Height */
    public static final float TEXTURE_HEIGHT = 0.03125f;

    /** 無効 */
    public static final int STATUS_DISABLE = 0x01;

    /** 移動中 */
    public static final int STATUS_MOVE = 0x02;

    /** 待機中 */
    public static final int STATUS_WAIT = 0x04;

    /** 終了 */
    public static final int STATUS_FINISH = 0x08;

    /** 衝突した */
    public static final int STATUS_CRASH = 0x010;

    /** 運べる状態になった */
    public static final int STATUS_CARRY_READY = 0x20;

    /** キャッチされた */
    public static final int STATUS_CATCH = 0x080;

    /** 荷物を運んでいる状態 */
    public static final int STATUS_CARRY = 0x040;

    /** アクションの状態1 */
    public static final int STATUS_1 = 0x100;

    /** アクションの状態2 */
    public static final int STATUS_2 = 0x200;

    /** アクションの状態3 */
    public static final int STATUS_3 = 0x400;

    /** アクションの状態4 */
    public static final int STATUS_4 = 0x800;

    /** アクションの状態5 */
    public static final int STATUS_5 = 0x1000;

    /** エモーションタイプ enum */
    public static enum EMOTION_TYPE {
        LOVE,
        ESCAPE,
        ANGRY
    }

    /**
     * Lists the enum values in the same order; the field initializer and Ant draw a uniform index
     * into it.
     */
    public static final EMOTION_TYPE[] EMOTION_TYPE_ARRAY = new EMOTION_TYPE[]{EMOTION_TYPE.LOVE,
            EMOTION_TYPE.ESCAPE, EMOTION_TYPE.ANGRY};

    /**
     * アリが実行するアクション
     */
    public AntAction mAction;

    /**
     * アリのデータ
     */
    public AriviaData mAriviaData;

    /**
     * CordinateX
     */
    public float mX = 0.0f;

    /**
     * CordinateY
     */
    public float mY = 0.0f;

    /**
     * CordinateZ
     */
    public float mZ = Z;

    /**
     * アリのサイズ
     */
    public float mSize = SIZE;

    /** アリのZの追加分 */
    public float mZAdd = 0.0F;

    /**
     * アリを動かす速度
     */
    public float mVelocity = 0.0f;

    /**
     * アリを動かす速度のプラス分
     */
    public float mVelocityAdd = 0.0f;

    /**
     * アリの描写のα値
     */
    public float mAlpha = 1f;

    /**
     * アリが移動する方向係数
     */
    public float mAngle = 0.0f;

    /**
     * アリが移動する方向係数を上書きする数(アクションで使う)
     */
    public float mAngleAdd = 0.0f;

    /**
     * アリの状態
     */
    public int mStatus = AntData.STATUS_DISABLE;

    /**
     * アリのアクションの状態を表す数値
     */
    public int mActionStatus = STATUS_1;

    /**
     * 経過したフレーム数
     */
    public float mPastFrames = 0.0f;

    /**
     * 経過したフレーム数(エモーション表示用)
     */
    public int mEmotionPastFrames = 0;

    /**
     * アリが感情状態
     */
    public EMOTION_TYPE mEmotionType = EMOTION_TYPE_ARRAY[(int) Math.floor(Math.random() * EMOTION_TYPE_ARRAY.length)];

    /**
     * レアリアタイプ
     */
    public int mRariviaType = -1;

    /**
     * 感情状態テクスチャ
     */
    public int mEmotionTex = -1;

    /**
     * 必要フレーム数
     */
    public int mNeedFrames = 0;

    /**
     * 配置するアリID
     */
    public int mId;

    /**
     * 向かっているお菓子のID
     */
    public int mNearSweetID = -1;

    /**
     * お菓子を運ぶときの経由ポイント
     */
    public Vector2D[] mMovePoint = new Vector2D[3];

    /**
     * お菓子に向かう滑空角度
     */
    public float mMoveAngle = 0.0f;

    /**
     * 回転方向
     */
    public boolean isRightTurn = false;

    /**
     * テクスチャの切替フレーム数
     */
    public int mTexChangeFrames = TEX_CHANGE_FRAMES_BASE;

    /**
     * レアリアかどうかを返す。
     * 
     * @return true:レアリア false:通常のアリ
     */
    public boolean isRare() {
        // -1 is the only normal value; any other type, including 0, marks a rare ant.
        return mRariviaType != -1;
    }

    /**
     * アリを停止させる
     */
    public void stop() {
        // ORs WAIT into the current status instead of replacing it, and restarts the frame count
        // so that Ant.draw clears the bit after 120 frames.
        mStatus |= STATUS_WAIT;
        mPastFrames = 0;
    }

    /**
     * アリが近くにいるかを判定する
     * 
     * @param otherAnt 他のアリ
     */
    public boolean nearOtherAnt(AntData otherAnt) {
        // Rare or disabled ants never count as near; otherwise near means the other centre lies
        // within this ant's size (0.19 by default), compared as squared lengths.
        boolean isNear = false;
        // confirm near other ant
        if (!isRare() && mStatus != AntData.STATUS_DISABLE) {

            Vector2D vAnt = new Vector2D(mX, mY);
            Vector2D vOtherAnt = new Vector2D(otherAnt.mX, otherAnt.mY);

            isNear = Math.pow(mSize, 2) > vAnt.subtract(vOtherAnt).getSquareLength();
        }
        return isNear;
    }

    /**
     * Colomnyに近づいたかどうかを判定する
     * 
     * @return
     */
    public boolean nearColony() {
        boolean isNear = false;
        // confirm near colony
        Vector2D vAnt = new Vector2D(mX, mY);
        if (mStatus != AntData.STATUS_DISABLE) {
            // Near the colony means within 0.2 of the origin, tested against a squared length of
            // 0.04; disabled ants never count.
            isNear = Math.pow(0.2f, 2) > vAnt.getSquareLength();
        }
        return isNear;
    }

    /**
     * コロニーかどうかを判定する
     * 
     * @return
     */
    public boolean isColony() {
        // Uses exact comparison, so only an ant sitting exactly at the origin counts, such as a
        // new slot or one that Ant.add moved back there.
        return mX == 0.0f && mY == 0.0f;
    }

    /**
     * ステータスをクリアする。
     */
    public void clearStatus() {
        // Marks the slot disabled and clears its emotion; a caller that keeps the ant active must
        // set a status afterwards.
        this.mStatus = AntData.STATUS_DISABLE;
        this.mEmotionTex = -1;
        this.mEmotionPastFrames = 0;
    }

    /**
     * AntDataのresetを行う
     */
    public void resetData() {
        // Clears only per-action values and sets the sweet target id back to -1; position,
        // heading, velocity, status, emotion, rare type and route points are kept.
        mAlpha = 1f;
        mPastFrames = 0.0f;
        mNearSweetID = -1;
        mZAdd = 0.0F;
        mAngleAdd = 0.0F;
        mVelocityAdd = 0.0f;
        mActionStatus = STATUS_1;
        mTexChangeFrames = TEX_CHANGE_FRAMES_BASE;
    }

    /**
     * AntData情報からVector2Dインスタンスを生成し返す。
     * 
     * @return Vector2D
     */
    public Vector2D getVector2D() {
        // Builds a new vector on each call, so changing it does not move the ant.
        return new Vector2D(mX, mY);
    }

    /**
     * アリのアクションを処理させる
     * 
     * @param velocity 移動初速度
     */
    public void action(float velocity) {
        // Delegates to the assigned action; mAction must be set first, as Ant.add does.
        mAction.action(this, velocity);
    }

    public AntData(int id) {
        mId = id;
        // Staggers spawning: the countdown is id × 60, so slot 0 is ready at once and slot 5 needs
        // 300 decrements in Ant.add.
        mNeedFrames = mId * 60;
    }

}
