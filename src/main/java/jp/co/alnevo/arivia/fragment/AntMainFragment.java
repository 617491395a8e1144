/*
 * Runs an OpenGL ant-colony scene inside a fragment: a GLSurfaceView renderer draws the
 * background, ants, sweets, emotion balloons and touch particles, while a single-thread scheduler
 * runs a game step every 16 ms that spawns and updates them. The renderer's frame, the game step
 * and touch handling all lock the GameThread instance, so a frame never runs during an update or a
 * touch. Touches are converted from view pixels to GL coordinates and handed to the game step.
 * Sweet and Ant report back through AriviaListener, which fills shared lists of balloons,
 * uncarried sweets and the held ant that the next frame draws and prunes. When a formation is set,
 * it replaces the normal ant and sweet logic until EndFormationListener clears it.
 */
package jp.co.alnevo.arivia.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.alnevo.arivia.BaseFragmentActivity;
import jp.co.alnevo.arivia.MainActivity;
import jp.co.alnevo.arivia.R;
import jp.co.alnevo.arivia.data.Consts;
import jp.co.alnevo.arivia.data.UserData;
import jp.co.alnevo.arivia.parts.Ant;
import jp.co.alnevo.arivia.parts.AntData;
import jp.co.alnevo.arivia.parts.ParticleSystem;
import jp.co.alnevo.arivia.parts.Sweet;
import jp.co.alnevo.arivia.parts.SweetData;
import jp.co.alnevo.arivia.parts.action.AntAction;
import jp.co.alnevo.arivia.parts.formation.FormationAnt;
import jp.co.alnevo.debug.DebugLogger;
import jp.co.alnevo.opengl.util.GraphicUtil;
import jp.co.alnevo.opengl.util.Vector2D;
import jp.co.alnevo.util.AriviaDataBaseHelper;
import jp.co.alnevo.util.UtilityTool;

/**
 * アリがいっぱいいるやつです。
 *
 */
public class AntMainFragment extends BaseFragment {
    private static final String TAG = AntMainFragment.class.getSimpleName();

    /**
     * Frame rate that the 16 ms game period in onResume approximates (1000 / 60 ≈ 16.7 ms).
     */
    public static final int FPS = 60;
    private GLSurfaceView mGlSurface;
    /**
     * Created anew in each onResume and shut down in onPause, because an executor cannot be
     * restarted once it has been shut down.
     */
    private ScheduledExecutorService mGameExecutor;
    private AntRenderer mRenderer;
    private GameThread mGameThread;
    private GameData mGameData;
    /**
     * GL texture names indexed by the TEXTURE_EMOTION_INDEX_* constants, filled in
     * onSurfaceCreated; mTexEmotionFace uses the same indexes for the face versions.
     */
    private int[] mTexEmotionIcon = new int[TEXTURE_EMOTION_ICON_ARRAY.length];
    private int[] mTexEmotionFace = new int[TEXTURE_EMOTION_FACE_ARRAY.length];
    /**
     * Sweet textures in slots 0 to 3: small, medium, large and trivia, passed to Sweet.add and
     * Sweet.afterFever.
     */
    private int[] mTexSweetArray = new int[4];
    /**
     * Queue of requested rarivia types; the game step takes only the head and removes it only when
     * Ant.add reports success, so a failed spawn is retried on the next tick.
     */
    private ArrayList<Integer> mRariviaTypeList = new ArrayList<Integer>();
    /**
     * While nonzero, the game step skips sweet spawning and updates, and the next frame calls
     * pastDraw once with this value and then resets it to 0.
     */
    private long mPastMinutes = 0;
    /**
     * When non-null, this replaces the normal ant and sweet drawing and updates;
     * EndFormationListener sets it back to null.
     */
    private FormationAnt mFormation = null;
    /**
     * Stops sweet and ant spawning and updates, but particles and any active formation keep
     * running.
     */
    private boolean mStopFlag = false;
    /**
     * One-shot: the next time the game step offers a sweet, it also calls changeSweetState and
     * then clears this flag.
     */
    private boolean mStartTutorial = false;
    /**
     * Set from outside the GL thread and consumed by render, because a texture can only be loaded
     * on the GL thread.
     */
    private boolean mChangeBackGround = false;

    /**
     * True while the 30-second trophy callback is pending, so repeated MOVE events do not post it
     * again.
     */
    private boolean mParticleStart = false;
    /**
     * Posted with mHandler 30 s after the first touch of a touch sequence; it unlocks the driller
     * trophy only if an activity is attached when it fires.
     */
    Runnable mRunParticleTrophyGet = new Runnable(){
        @Override
        public void run() {
            // トロフィーを解除する
            Activity activity = getActivity();
            if(activity != null && activity instanceof BaseFragmentActivity){
                ((MainActivity)activity).unlockTrophy(getString(R.string.trophy_driller));
            }
        }
    };

    public AntMainFragment() {
        // Keeps this instance across configuration changes, so fields such as the rarivia queue
        // and formation survive; onCreateView still builds a new surface, renderer, game thread
        // and GameData each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        DebugLogger.i(TAG,"AntMainFragment onCreateView start.");
        mGlSurface = new GLSurfaceView(getActivity()
                .getApplicationContext());
        mRenderer = new AntRenderer();

        // GameThreadの生成
        mGameThread = new GameThread();

        mGameData = new GameData();
        // Gives AntAction the same particle system that render draws and touches feed.
        AntAction.setParticleSystem(mGameData.mParticleSystem);
        mGlSurface.setRenderer(mRenderer);
        mGlSurface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Maps view pixels onto the GL plane centered at the origin and flips Y because
                // screen Y grows downward. For a 1080x1920 view, w = 2 and h ≈ 3.556, so a touch
                // at (540, 480) gives glX = 0.5·2 − 1 = 0 and glY = −0.25·3.556 + 1.778 ≈ 0.889.
                // Before onSurfaceChanged, w and h are 0, so every touch maps to (0, 0).
                float w = mGameData.mWidth;
                float h = mGameData.mHeight;
                float glX = event.getX() / mGlSurface.getWidth() * w - w / 2;
                float glY = event.getY() / mGlSurface.getHeight() * -h + h / 2;
                // onTouched is synchronized on the game thread, so it waits for any running game
                // step or frame to finish.
                mGameThread.onTouched(event, glX, glY);
                // Consuming every event keeps the following MOVE, UP and CANCEL events coming to
                // this listener.
                return true;
            }
        });
        // Pushes the inherited user data into the Sweet and Ant just created in GameData; it has
        // to come after mGameData is built.
        setUserData(mUserData);
        return mGlSurface;
    }

    /**
     * Needs mGameData, so it can only be called after onCreateView has run.
     */
    public void setUserData(UserData userData){
        mUserData = userData;
        mGameData.mSweet.setUserData(mUserData);
        mGameData.mAnt.setUserData(mUserData);
    }

    /**
     * Sweet only receives the new user data, while Ant also receives the previous speed value.
     */
    public void setSpeedLevel(UserData userData,float beforeSpeed){
        mGameData.mSweet.setUserData(userData);
        mGameData.mAnt.setSpeedLevel(userData,beforeSpeed);
    }

    /**
     * With GameData present, the formation is centered using half the play-area extents; these are
     * still 0 if the surface has not been sized yet.
     */
    public void setFormationPattern(int[] execFormationPattern) {
        if (mGameData != null){
            mFormation = new FormationAnt(execFormationPattern, mGameData.mWidth / 2,
                    mGameData.mHeight / 2, new EndFormationListener());
        } else {
            mFormation = new FormationAnt(execFormationPattern, new EndFormationListener());
        }
    }

    public void setPastMinutes(long min) {
        mPastMinutes = min;
    }

    /**
     * Only queues the type; the game step spawns queued types in order.
     */
    public void showRarivia(int type) {
        mRariviaTypeList.add(type);
    }

    public void saveSugar() {
        mGameData.mSweet.saveSugarData(getActivity());
    }

    public void setStopFlag(boolean flag) {
        mStopFlag = flag;
    }

    public boolean getStopFlag() {
        return mStopFlag;
    }

    /**
     * Null-guarded, so it does nothing before onCreateView; otherwise Sweet re-seeds sweets using
     * the half extents and the four sweet textures.
     */
    public void afterFever() {
        if(mGameData != null && mGameData.mSweet != null){
            mGameData.mSweet.afterFever(mGameData.mWidth / 2,
                    mGameData.mHeight / 2, mTexSweetArray);
        }
    }

    public void startTutorial() {
        mStartTutorial = true;
    }

    /**
     * Only stores the data and raises a flag; render reloads the background texture on the GL
     * thread on the next frame.
     */
    public void changeBackGround(UserData userData) {
        mUserData = userData;
        mChangeBackGround = true;
    }

    /**
     * Returns 0 when GameData or Sweet does not exist yet.
     */
    public int getNeedAllSweetCreateMinutes() {
        if(mGameData != null && mGameData.mSweet != null){
            return mGameData.mSweet.getNeedAllSweetCreateMinutes();
        }
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        mGlSurface.onResume();
        // No initial delay, with a fixed 16 ms rate; a single-thread executor never overlaps runs,
        // so a slow step only delays the ones after it.
        mGameExecutor = Executors.newSingleThreadScheduledExecutor();
        mGameExecutor.scheduleAtFixedRate(mGameThread, 0, 16, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onPause() {
        super.onPause();
        mGlSurface.onPause();
        // Stops future game steps; a step already running finishes, and the next onResume creates
        // a fresh executor.
        mGameExecutor.shutdown();
    }

    /**
     * Runs on the GLSurfaceView's GL thread; its texture fields are valid only for the current GL
     * context.
     */
    private class AntRenderer implements GLSurfaceView.Renderer {
        /**
         * Full-white global ambient light, so lit surfaces keep the full brightness of their
         * textures.
         */
        private final float[] LIGHT_AMBIENT = { 1.0f, 1.0f, 1.0f, 1.0f };
        private int mTexBackground;
        private int mTexArivia;
        private int mTexNumber;
        private int mTexParticle;
        private int mTexAllAnt;
        private int mTexAntRare;
        private int mTexEmotionFrame;
        private int mTexCarryNum;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            DebugLogger.i(TAG, "onSurfaceCreated start");
            // All textures are reloaded here because this runs whenever a new GL context is
            // created, and texture names from an earlier context cannot be used in it; the elapsed
            // time is logged.
            long start = System.currentTimeMillis();
            setTexArray(gl);
            mTexNumber = GraphicUtil.loadTexture(gl, getResources(), R.drawable.sample_number_texture);
            if (mTexNumber == 0) Log.e("ロード失敗", "number_textureの読み込みに失敗しました");
            setBackGroundTex(gl);
            mTexParticle = GraphicUtil.loadTexture(gl, getResources(), R.drawable.sand,
                    Bitmap.Config.ARGB_4444);
            if (mTexParticle == 0) Log.e("ロード失敗", "particleの読み込みに失敗しました");
            mTexAllAnt = GraphicUtil.loadTexture(gl, getResources(), R.drawable.texture_ari,
                    Bitmap.Config.ARGB_4444);
            if (mTexAllAnt == 0) Log.e("ロード失敗", "texture_ariの読み込みに失敗しました");
            mTexAntRare = GraphicUtil.loadTexture(gl, getResources(), R.drawable.ari_new_tex,
                    Bitmap.Config.ARGB_4444);
            if (mTexAntRare == 0) Log.e("ロード失敗", "ari_new_texの読み込みに失敗しました");
            int texSmallSweet = GraphicUtil.loadTexture(gl, getResources(), R.drawable.texture_eat_small_abcd,
                    Bitmap.Config.ARGB_4444);
            if (texSmallSweet == 0) Log.e("ロード失敗", "eat_small_texの読み込みに失敗しました");
            mTexSweetArray[0] = texSmallSweet;
            int texMediumSweet = GraphicUtil.loadTexture(gl, getResources(), R.drawable.texture_eat_medium_abcd,
                    Bitmap.Config.ARGB_4444);
            if (texMediumSweet == 0) Log.e("ロード失敗", "eat_medium_texの読み込みに失敗しました");
            mTexSweetArray[1] = texMediumSweet;
            int texLargeSweet = GraphicUtil.loadTexture(gl, getResources(), R.drawable.texture_eat_big_abcd,
                    Bitmap.Config.ARGB_4444);
            if (texLargeSweet == 0) Log.e("ロード失敗", "eat_big_texの読み込みに失敗しました");
            mTexSweetArray[2] = texLargeSweet;
            int texTrivia = GraphicUtil.loadTexture(gl, getResources(), R.drawable.eat_trivia,
                    Bitmap.Config.ARGB_4444);
            if (texTrivia == 0) Log.e("ロード失敗", "eat_triviaの読み込みに失敗しました");
            mTexSweetArray[3] = texTrivia;
            mTexEmotionFrame = GraphicUtil.loadTexture(gl, getResources(), R.drawable.main_ballon_01,
                    Bitmap.Config.ARGB_4444);
            if (mTexEmotionFrame == 0) Log.e("ロード失敗", "main_ballon_01の読み込みに失敗しました");
            mTexCarryNum = GraphicUtil.loadTexture(gl, getResources(), R.drawable.main_ballon_count,
                    Bitmap.Config.ARGB_4444);
            if (mTexCarryNum == 0) Log.e("ロード失敗", "main_ballon_countの読み込みに失敗しました");

            // The rarivia image from the database becomes an atlas that render reads as an 8x8
            // grid of 0.125-wide cells.
            AriviaDataBaseHelper helper = AriviaDataBaseHelper.getInstance(getActivity());
            Bitmap ariviaImage = UtilityTool.getBitmapForTexture(helper.getAriviaImage());
            mTexArivia = GraphicUtil.loadTexture(gl, ariviaImage);

            long end = System.currentTimeMillis();
            DebugLogger.i(TAG, "onSurfaceCreated　処理時間:" + (end - start) + "ms");
        }

        private void setBackGroundTex(GL10 gl) {
            // Colony levels 1 to 10 map to indexes 0 to 9 (level 3 uses lv3); any level above the
            // array length, such as 11, falls back to index 0.
            int index = (mUserData.getColonyLevel() > TEXTURE_BACK_ARRAY.length)? 0 : mUserData.getColonyLevel() -1 ;
            mTexBackground = GraphicUtil.loadTexture(gl, getResources(), TEXTURE_BACK_ARRAY[index],
                    Bitmap.Config.ARGB_4444);
            if (mTexBackground == 0) Log.e("ロード失敗", "Backgroundの読み込みに失敗しました");
        }
        
        /**
         * Loads both emotion sets in TEXTURE_EMOTION_INDEX_* order, so one index selects the same
         * emotion in either array.
         */
        private void setTexArray(GL10 gl) {
            // アリの機嫌用テクスチャの生成
            int emotionArrayLength = TEXTURE_EMOTION_ICON_ARRAY.length;
            for (int i = 0; i < emotionArrayLength; i++) {
                int texId = GraphicUtil.loadTexture(gl, getResources(), TEXTURE_EMOTION_ICON_ARRAY[i],
                        Bitmap.Config.ARGB_4444);
                if (texId == 0) Log.e("ロード失敗", TEXTURE_EMOTION_ICON_ARRAY[i] + "の読み込みに失敗しました");
                mTexEmotionIcon[i] = texId;
            }

            // アリの機嫌用テクスチャ(顔文字版)の生成
            int faceArrayLength = TEXTURE_EMOTION_FACE_ARRAY.length;
            for (int i = 0; i < faceArrayLength; i++) {
                int texId = GraphicUtil.loadTexture(gl, getResources(), TEXTURE_EMOTION_FACE_ARRAY[i],
                        Bitmap.Config.ARGB_4444);
                if (texId == 0) Log.e("ロード失敗", TEXTURE_EMOTION_FACE_ARRAY[i] + "の読み込みに失敗しました");
                mTexEmotionFace[i] = texId;
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            DebugLogger.i(TAG,"onSurfaceChanged start　width:" + width + "、height:" + height);
            gl.glViewport(0, 0, width, height);
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            // Aspect ratio as height over width; a 1080x1920 surface gives about 1.778, so the
            // frustum spans ±1 horizontally and ±1.778 vertically at the near plane.
            float ratio = (float) height / width;
            gl.glFrustumf(-1.0f, 1.0f, -ratio, ratio, 0.5f, 10.0f);
            // The camera is set on the projection matrix, so it persists while onDrawFrame resets
            // the modelview every frame.
            GLU.gluLookAt(gl, 0.0f, -0.001f, 2.5f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
            // Game coordinates span width 2 and height 2·ratio, matching the frustum's aspect; Ant
            // receives the half extents as its screen bounds.
            mGameData.mWidth = 2;
            mGameData.mHeight = 2 * ratio;
            mGameData.mAnt.setScreenSize(mGameData.mWidth / 2, mGameData.mHeight / 2);

            gl.glEnable(GL10.GL_LIGHTING);
            gl.glEnable(GL10.GL_LIGHT0);
            gl.glEnable(GL10.GL_COLOR_MATERIAL);
            gl.glLightModelfv(GL10.GL_LIGHT_MODEL_AMBIENT, LIGHT_AMBIENT, 0);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            gl.glClearColor(0.0f, 0.0f, 0.1f, 1.0f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();
            // The 5x scale is pushed and popped around each frame so it never builds up across
            // frames.
            gl.glPushMatrix();
            gl.glScalef(5.0f, 5.0f, 5.0f);
            render(gl);
            gl.glPopMatrix();
        }

        private void render(GL10 gl) {
            // Locks the game thread's monitor so GameData and the shared lists do not change
            // during drawing.
            synchronized (mGameThread) {
                final ParticleSystem particleSystem = mGameData.mParticleSystem;
                final float w = mGameData.mWidth;
                final float h = mGameData.mHeight;
                gl.glPushMatrix();
                if(mChangeBackGround){
                    setBackGroundTex(gl);
                    mChangeBackGround = false;
                }
                GraphicUtil.drawTexture(gl, 0, 0, w, h, mTexBackground, 0, 0, 1, 1, 1, 1, 1,
                        0.5f);
                gl.glPopMatrix();
                gl.glEnable(GL10.GL_BLEND);
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                if (mFormation == null) {
                    /** アリ表示 **/
                    mGameData.mAnt.draw(gl, mTexAllAnt, mTexAntRare);
                    // A pending past-minutes value replaces this frame's normal sweet drawing with
                    // one pastDraw call, and is then cleared so later frames draw normally.
                    if(mPastMinutes == 0){ // 通常時
                        mGameData.mSweet.draw(gl, mGameData.mParticleSystem, getActivity());
                    } else { // 経過時間分の反映が必要な場合
                    	mGameData.mSweet.pastDraw(mPastMinutes);
                    	mPastMinutes = 0 ;
                    }

                    gl.glEnable(GL10.GL_BLEND);
                    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

                    // 機嫌テクスチャーの描画
                    float emotionZPos = 0.019f;
                    float emotionXPos;
                    float emotionYPos;
                    float ballonSize;
                    for (int i = 0; i < mTouchAntDataList.size(); i++) {
                        AntData antData = mTouchAntDataList.valueAt(i);
                        emotionXPos = 0.12f;
                        emotionYPos = 0.12f;
                        ballonSize = 0.2f;
                        GraphicUtil.drawTexture(gl, antData.mX + emotionXPos, antData.mY
                                + emotionYPos, antData.mZ + emotionZPos, ballonSize,
                                ballonSize, mTexEmotionFrame, 0, 0, 1, 1, 0, 1, 1, 1, 1);
                        // 吹き出し背景の上に機嫌画像を乗せるとき1/10000ずらして描画する
                        GraphicUtil.drawTexture(gl, antData.mX + emotionXPos, antData.mY
                                + emotionYPos, antData.mZ + emotionZPos + 0.0001f, ballonSize,
                                ballonSize, antData.mEmotionTex, 0, 0, 1, 1, 0, 1, 1, 1, 1);
                        // 吹き出しが何度も重なるときは2/10000ずらして描画する
                        emotionZPos += 0.0002f;
                    }
                    // deleteEmotion only queues ids, and they are removed here after the draw
                    // loop, so the SparseArray is not changed while it is being iterated.
                    Object[] deleteIdList = mDeleteEmotionList.toArray();
                    for (Object idObject : deleteIdList) {
                        int id = (Integer) idObject;
                        mTouchAntDataList.remove(id);
                    }
                    mDeleteEmotionList.clear();

                    // 食事テクスチャーの描画
                    for (int j = 0; j < mNotCarrySweetsDataList.size(); j++) {
                        SweetData sweetsData = mNotCarrySweetsDataList.valueAt(j);
                        int capacityNum = sweetsData.checkCapacity();
                        // A sweet with no remaining capacity is skipped; the sweets after it are
                        // still drawn.
                        if (capacityNum <= 0) {
                            continue;
                        }
                        for (AntData antArraivedData : sweetsData.mAntArraivedData) {
                            if (antArraivedData != null) {
                                // The held ant gets no count; its sweet's id is queued so the
                                // sweet leaves the uncarried list after this loop.
                                if (antArraivedData == mCatchAntData) {
                                    // 掴んでいるアリには運び数を描画しない
                                    mCarryAntList.add(sweetsData.mId);
                                } else {
                                    emotionXPos = 0.15f;
                                    emotionYPos = 0.15f;
                                    ballonSize = 0.3f;
                                    GraphicUtil.drawTexture(gl, antArraivedData.mX + emotionXPos,
                                            antArraivedData.mY + emotionYPos, antArraivedData.mZ
                                                    + emotionZPos, ballonSize, ballonSize,
                                            mTexEmotionFrame, 0, 0, 1, 1, 0, 1, 1, 1, 1);

                                    ballonSize = 0.1f;
                                    // Small ant icon taken from the ant texture at u = 0.125, with
                                    // the cell size from AntData.
                                    GraphicUtil.drawTexture(gl, antArraivedData.mX + 0.08f,
                                            antArraivedData.mY + 0.2f, antArraivedData.mZ + emotionZPos
                                            + 0.0001f, ballonSize, ballonSize, mTexAllAnt, 0.125f, 0,
                                            AntData.TEXTURE_WIDTH, AntData.TEXTURE_HEIGHT, 0, 1, 1, 1, 1);
                                    // The count texture is a 2x2 grid of 0.5 cells: capacity 1
                                    // gives (0, 0), 2 gives (0.5, 0), 3 gives (0, 0.5) and 4 gives
                                    // (0.5, 0.5).
                                    float numXPos = (0.5f * ((capacityNum - 1) % 2));
                                    float numYPos = (0.5f * ((capacityNum - 1) / 2));
                                    float TexSize = 0.5f;
                                    GraphicUtil.drawTexture(gl, antArraivedData.mX + 0.15f,
                                            antArraivedData.mY + 0.2f, antArraivedData.mZ + emotionZPos
                                            + 0.0002f, ballonSize, ballonSize, mTexCarryNum,
                                            numXPos, numYPos, TexSize, TexSize, 0, 1, 1, 1, 1);
                                    emotionZPos += 0.0003f;
                                }
                            }
                        }
                    }
                    // Drops the sweets queued in this frame and those queued through
                    // AriviaListener.carry, then empties the queue for the next frame.
                    for (Integer id : mCarryAntList) {
                        mNotCarrySweetsDataList.remove(id);
                    }
                    mCarryAntList.clear();
                    gl.glDisable(GL10.GL_BLEND);

                    // 掴んだアリの拡大画像を描画
                    gl.glEnable(GL10.GL_BLEND);
                    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                    // The held ant shows a larger balloon containing its rarivia picture taken
                    // from the atlas.
                    if (mCatchAntData != null) {
                        AntData antData = mCatchAntData;
                        // 吹き出し表示
                        emotionXPos = 0.3f;
                        emotionYPos = 0.3f;
                        ballonSize = 0.45f;
                        GraphicUtil.drawTexture(gl, antData.mX + emotionXPos,
                                antData.mY + emotionYPos, antData.mZ + emotionZPos,
                                ballonSize, 0.5f, mTexEmotionFrame, 0, 0, 1, 1, 0, 1, 1, 1, 1);
                        // アリビア本体
                        emotionXPos = 0.25f;
                        emotionYPos = 0.37f;
                        int ariviaNumber = 1;
                        if(antData.mAriviaData != null){
                            ariviaNumber = antData.mAriviaData.getId();
                        }
                        // Rarivia ids are 1-based over an 8-column atlas: id 1 gives (0, 0), id 9
                        // gives (0, 0.125) and id 10 gives (0.125, 0.125). An ant without rarivia
                        // data uses id 1.
                        float u = (ariviaNumber - 1) % 8 * 0.125f;
                        float v = (ariviaNumber - 1) / 8 * 0.125f;
                        float texWidth = 0.125f;
                        float texHeight = 0.125f;
                        ballonSize = 0.35f;
                        GraphicUtil.drawTexture(gl, antData.mX + emotionXPos,
                                antData.mY + emotionYPos, antData.mZ + emotionZPos + 0.0001f,
                                ballonSize, ballonSize, mTexArivia, u, v, texWidth, texHeight, 0, 1, 1, 1,
                                1);
                    }
                    gl.glDisable(GL10.GL_BLEND);
                } else {
                    mFormation.draw(gl, mTexAllAnt);
                }
                gl.glDisable(GL10.GL_BLEND);

                // Particles are drawn last, with depth testing off and (1 − dst)·src + dst
                // blending, which brightens what is already on screen and never darkens it.
                gl.glDisable(GL10.GL_DEPTH_TEST);
                gl.glEnable(GL10.GL_BLEND);
                gl.glBlendFunc(GL10.GL_ONE_MINUS_DST_COLOR, GL10.GL_ONE);
                particleSystem.draw(gl, mTexParticle);
                gl.glDisable(GL10.GL_BLEND);
            }
        }
    }

    /**
     * Not a Thread: the executor runs this Runnable, and its monitor is the lock shared with
     * render and onTouched.
     */
    private class GameThread implements Runnable {
        @Override
        public void run() {
             synchronized (this) {
                final float w = mGameData.mWidth;
                final float h = mGameData.mHeight;
                 // Does nothing until onSurfaceChanged has set the play-area size.
                 if (w == 0 || h == 0) return;
                // One random point per tick, uniform over the play area and centered on the
                // origin, serves as both the sweet spawn test point and the new ant's position.
                final float x = (float) (Math.random() * w - w / 2);
                final float y = (float) (Math.random() * h - h / 2);

                final ParticleSystem ps = mGameData.mParticleSystem;
                ps.update();

                if (!mStopFlag && mPastMinutes == 0) {
                    // 砂糖表示
                    Sweet sweet = mGameData.mSweet;
                    float distSq = x * x + y * y;

                    // 砂糖の出現範囲
                    if(x != 0 && y != 0 && distSq  < Math.pow(w * 0.4f,2) && distSq > Math.pow(0.15f,2)){
                        sweet.add(w / 2,h / 2, getActivity(), mTexSweetArray);
                        if(mStartTutorial){ // チュートリアル時はすぐに砂糖を出現させる
                            sweet.changeSweetState();
                            mStartTutorial = false;
                        }
                    }
                    // Sweets update on every tick that is not stopped, whether or not add was
                    // called.
                    sweet.update(getActivity(), mGameData.mAnt);
                }

                // アリ表示
                if(mFormation == null){
                    if(!mStopFlag) {
                        final Ant ant = mGameData.mAnt;
                        // Ant.add is called on each tick; a queued rarivia type is passed along
                        // while one is waiting.
                        if(mRariviaTypeList.size() == 0 ){
                            ant.add(x, y, 1);
                        } else {
                            boolean success = ant.add(x, y, 1,
                                    mRariviaTypeList.get(0));
                            if(success){
                                mRariviaTypeList.remove(0);
                                // The activity is notified when countShownRarivia returns 1 or
                                // less after a successful spawn.
                                if(mGameData.mAnt.countShownRarivia() <= 1){
                                    // アリビアの出現をActivityに通知する
                                    ((MainActivity)getActivity()).ariviaAppearance();    
                                }
                            }
                        }
                        ant.update(getActivity(), mGameData.mSweet);
                    }
                }else {
                    // In formation mode, mStopFlag is not checked; the formation keeps adding and
                    // updating until it ends.
                    mFormation.add();
                    mFormation.update(getActivity());
                }
            }
        }

        /**
         * Called on the UI thread from the touch listener; the synchronized method keeps it from
         * running during a game step or a frame.
         */
        public synchronized void onTouched(MotionEvent event, final float glX, final float glY) {
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE: {
                    // Each DOWN or MOVE adds one particle at the touch point, sized 0.05 to 0.25
                    // with each velocity component within ±0.0035.
                    final float size = (float) Math.random() * 0.2f + 0.05f;
                    final float vx = (float) (Math.random() - 0.5) * 0.007f;
                    final float vy = (float) (Math.random() - 0.5) * 0.007f;
                    mGameData.mParticleSystem.add(glX, glY, size, vx, vy);
                    if(mFormation == null){
                        // アリを掴む
                        if(mCatchAntData != null){
                            mCatchAntData.mX = glX;
                            mCatchAntData.mY = glY;
                        } else {
                            mGameData.mAnt.isMoved(new Vector2D(glX, glY), getActivity(), mGameData.mSweet);
                        }
                    }
                    // Starts a 30-second timer on the first down or move event. If ACTION_UP or
                    // ACTION_CANCEL cancels it before it fires, the trophy is not unlocked, so the
                    // trophy needs 30 seconds of continuous touching.
                    if(!mParticleStart){
                        DebugLogger.i(TAG, "砂遊びカウント開始");
                        mParticleStart = true;
                        mHandler.postDelayed(mRunParticleTrophyGet, 30000);
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    // The held ant is cleared before Ant.isUp, and the pending trophy callback is
                    // cancelled.
                    mCatchAntData = null;
                    // アリを離す
                    mGameData.mAnt.isUp(mGameData.mSweet);
                    mHandler.removeCallbacks(mRunParticleTrophyGet);
                    mParticleStart = false;
                    DebugLogger.i(TAG, "砂遊びカウント終了");
                    break;
                }
            }
        }
    }

    /**
     * 「アリビア」情報をやりとりするためのリスナーです。
     * Sweet,Antの双方向からMainFragmentにアクセスする場合にはこのリスナーを使ってください。
     */
    public class AriviaListener {
        /**
         * Antがユーザにタッチされされるたびに呼ばれるメソッド
         */
        public boolean onAntTouch(AntData data) {
            // 50%の確率で次の段階に進める
            boolean displayEmoji = (Math.ceil(Math.random() * 100) > 50) ? true : false;

            // 50%の確率でアイコン表示にする
            int isEmoji = (int) (Math.random() * 2);
            // The icon or face set is chosen at random on every touch, so consecutive stages can
            // mix styles; checkEmotion accepts either set.
            int[] texArray;
            if (isEmoji == 0) {
                texArray = mTexEmotionIcon;
            } else {
                texArray = mTexEmotionFace;
            }

            // LOVE: the first touch (texture −1, no balloon yet) shows the heart icon, then a 50%
            // chance per touch moves it to the heart face, where it stays.
            if (data.mEmotionType == AntData.EMOTION_TYPE.LOVE) {
                if (data.mEmotionTex == -1) {
                    data.mEmotionTex = mTexEmotionIcon[TEXTURE_EMOTION_INDEX_HEART];
                } else if (data.mEmotionTex == mTexEmotionIcon[TEXTURE_EMOTION_INDEX_HEART] && displayEmoji) { // ハートアイコンの次はハート顔を表示する
                    data.mEmotionTex = mTexEmotionFace[TEXTURE_EMOTION_INDEX_HEART];
                }
            } else if (data.mEmotionType == AntData.EMOTION_TYPE.ESCAPE) {
                // ESCAPE runs exclamation, sweat, then the face at the ETC index, and each later
                // stage needs the 50% roll; past the last stage it sets 600 frames and returns
                // false without re-registering the balloon.
                if (data.mEmotionTex == -1) {
                    data.mEmotionTex = texArray[TEXTURE_EMOTION_INDEX_EXCLAMATION];
                } else if (checkEmotion(data, TEXTURE_EMOTION_INDEX_EXCLAMATION) && displayEmoji) {
                    data.mEmotionTex = texArray[TEXTURE_EMOTION_INDEX_SWEAT];
                } else if (checkEmotion(data, TEXTURE_EMOTION_INDEX_SWEAT) && displayEmoji) {
                    data.mEmotionTex = mTexEmotionFace[TEXTURE_EMOTION_INDEX_ETC];
                } else if (checkEmotion(data, TEXTURE_EMOTION_INDEX_ETC) && displayEmoji) {
                    data.mEmotionPastFrames = 600; // 600フレーム表示
                    return false;
                }
            } else if (data.mEmotionType == AntData.EMOTION_TYPE.ANGRY) {
                // ANGRY on the first touch: a 50% chance of the heart icon, otherwise texture 0
                // marks a silent state held for 20 frames.
                if (data.mEmotionTex == -1) {
                    int isLove = (int) (Math.random() * 2);
                    if (isLove == 0) {
                        data.mEmotionTex = mTexEmotionIcon[TEXTURE_EMOTION_INDEX_HEART];
                    } else {
                        data.mEmotionPastFrames = 20;
                        data.mEmotionTex = 0;
                        return false; // 反応しない
                    }
                } else if (data.mEmotionTex == 0) {
                    if(!displayEmoji){
                        data.mEmotionPastFrames = 20;
                        return false; // 反応しない
                    }
                    data.mEmotionTex = texArray[TEXTURE_EMOTION_INDEX_ANGRY];
                } else if (checkEmotion(data, TEXTURE_EMOTION_INDEX_HEART) && displayEmoji) {
                    data.mEmotionTex = texArray[TEXTURE_EMOTION_INDEX_STUNNED]; // 気絶状態になる
                } else if (checkEmotion(data, TEXTURE_EMOTION_INDEX_STUNNED) && displayEmoji) { // 気絶状態の次は「シカトアイコン」を挟む
                    data.mEmotionTex = mTexEmotionIcon[TEXTURE_EMOTION_INDEX_ETC]; // 「シカトアイコン」
                }else if (checkEmotion(data, TEXTURE_EMOTION_INDEX_ETC) && displayEmoji) { // 「シカトアイコン」の次は「怒りのアイコン」を表示する
                    data.mEmotionPastFrames = 30; // 30フレームだけ表示
                    data.mEmotionTex = texArray[TEXTURE_EMOTION_INDEX_ANGRY]; // 怒っているアイコン
                    return false; // 反応しない
                }
            } else {
                // Any other emotion type gets no balloon.
                return false; // 反応しない
            }
            // Keyed by ant id, so one ant never has more than one balloon; registering again
            // replaces the entry.
            mTouchAntDataList.put(data.mId, data); // アリの吹き出しを表示するようにListに追加
            return true;
        }

        /**
         * 指定したIDを持つAntに関わる吹き出し情報を削除する。
         * @param id
         */
        public void deleteEmotion(int id) {
            // Removal waits until the next frame's draw loop has finished with the list.
            mDeleteEmotionList.add(id);
        }

        /**
         * まだ運ばれていないSweetを登録する
         * @param data
         * @return 常にtrue
         */
        public boolean notCarry(SweetData data){
            // Keyed by sweet id; registering the same id again replaces the entry.
            mNotCarrySweetsDataList.put(data.mId, data);
            return true;
        }

        /**
         * 指定したIDを運ばれていないSweetの一覧から外す
         * @param deleteID
         */
        public void carry(int deleteID){
            // Only queues the id; render removes it from mNotCarrySweetsDataList after its next
            // draw loop.
            mCarryAntList.add(deleteID);
        }

        /**
         * True when the ant's current texture is either the icon or the face for the given emotion
         * index.
         */
        private boolean checkEmotion(AntData data, int type) {
            return (data.mEmotionTex == mTexEmotionIcon[type]
                    || data.mEmotionTex == mTexEmotionFace[type]) ? true : false;
        }
        /**
         * アリをsweetから削除する。
         * アリを離すまではsweetから削除されているものとして扱う。
         * @param data AntData
         * @return 常にtrue
         */
        public boolean catchAnt(AntData data){
            // The ant stops counting as near any sweet, the uncarried-sweet entry keyed by its id
            // is removed, and it becomes the held ant that touches move and UP or CANCEL releases.
            data.mNearSweetID = -1;
            mNotCarrySweetsDataList.remove(data.mId);
            mCatchAntData = data;
            return true;
        }

        /**
         * Null whenever no ant is being held.
         */
        public AntData getCatchAnt(){
            return mCatchAntData;
        }
        /**
         * アリにハートの吹き出しを表示する
         * SweetとAntの双方からアクセスできるようにする。
         * @param data
         */
        public void find(AntData data){
            // Sets the heart icon directly, skipping the random stages in onAntTouch, and
            // registers the balloon.
            data.mEmotionTex = mTexEmotionIcon[TEXTURE_EMOTION_INDEX_HEART];
            mTouchAntDataList.put(data.mId,data);
        }

        /**
         * アリザワが出現するとインクリメントされる。
         */
        public void incrementArizawaTrophy(){
            ((MainActivity)getActivity()).incrementArizawaTrophy();
        }
    }

    /**
     * Sweet ids waiting for removal from mNotCarrySweetsDataList, filled by carry() and by render,
     * and emptied at the end of each frame's sweet loop.
     */
    private ArrayList<Integer> mCarryAntList = new ArrayList<Integer>();
    /**
     * The ant under the finger: set by catchAnt, moved by touch events and cleared on UP or
     * CANCEL.
     */
    private AntData mCatchAntData = null;

    /**
     * Ants currently showing an emotion balloon, keyed by ant id.
     */
    private SparseArray<AntData> mTouchAntDataList = new SparseArray<AntData>();
    /**
     * Ant ids whose balloons render removes after drawing.
     */
    private ArrayList<Integer> mDeleteEmotionList = new ArrayList<Integer>();

    /**
     * Uncarried sweets keyed by sweet id, read by render to draw carry counts.
     */
    private SparseArray<SweetData> mNotCarrySweetsDataList = new SparseArray<SweetData>();

    /**
     * Built in onCreateView; needs an attached activity because Sweet takes the application
     * context. Sweet and Ant get separate AriviaListener instances, but both act on the same
     * fragment fields.
     */
    private class GameData {
        // ゲームで共有する情報はインスタンス化を他とは別にする事
        private float mWidth = 0;
        private float mHeight = 0;
        /**
         * Shared by touch handling, AntAction and render.
         */
        private ParticleSystem mParticleSystem = new ParticleSystem(200, 65);
        private Sweet mSweet = new Sweet(getActivity().getApplicationContext(),
                new AriviaListener());
        private Ant mAnt = new Ant(new AriviaListener());
    }

    public class EndFormationListener {
        // 編隊が終了すると呼ばれるリスナー
        public void endFormation() {
            // With the formation cleared, the next game step goes back to normal ant and sweet
            // logic, and the ant data is cleared first so the colony starts empty; the activity
            // then receives the blessing result.
            mFormation = null; // 編隊を崩す
            mGameData.mAnt.antDataClear();
            ((MainActivity)getActivity()).endOmikuji(Consts.OMIKUJI_BLESSING);
        }
    }

    /**
     * Background per colony level, from level 1 at index 0 to level 10 at index 9.
     */
    private static final int [] TEXTURE_BACK_ARRAY = {
        R.drawable.ari_backimage_lv1,
        R.drawable.ari_backimage_lv2,
        R.drawable.ari_backimage_lv3,
        R.drawable.ari_backimage_lv4,
        R.drawable.ari_backimage_lv5,
        R.drawable.ari_backimage_lv6,
        R.drawable.ari_backimage_lv7,
        R.drawable.ari_backimage_lv8,
        R.drawable.ari_backimage_lv9,
        R.drawable.ari_backimage_lv10
        };
        
    // アリビアの機嫌テクスチャー
    private static final int TEXTURE_EMOTION_INDEX_HEART = 0;
    /**
     * Indexes shared by both emotion texture arrays and the matching arrays of loaded texture
     * names.
     */
    private static final int TEXTURE_EMOTION_INDEX_EXCLAMATION = 1;
    private static final int TEXTURE_EMOTION_INDEX_SWEAT = 2;
    private static final int TEXTURE_EMOTION_INDEX_STUNNED = 3;
    private static final int TEXTURE_EMOTION_INDEX_ANGRY = 4;
    private static final int TEXTURE_EMOTION_INDEX_ETC = 5;
    /**
     * Its order must follow the TEXTURE_EMOTION_INDEX_* constants.
     */
    private static final int[] TEXTURE_EMOTION_ICON_ARRAY = {
        R.drawable.main_ballon_heart, // TEXTURE_EMOTION_HEART
        R.drawable.main_ballon_exclamation, // TEXTURE_EMOTION_EXCLAMATION
        R.drawable.main_ballon_sweat, // TEXTURE_EMOTION_SWEAT
        R.drawable.main_ballon_be_stunned, // TEXTURE_EMOTION_STUNNED
        R.drawable.main_ballon_anger, // TEXTURE_EMOTION_ANGRY
        R.drawable.main_ballon_incomprehensible // TEXTURE_EMOTION_ETC
    };

    /**
     * Same order as the icon array, so one index gives the face version of the same emotion.
     */
    private static final int[] TEXTURE_EMOTION_FACE_ARRAY = {
        R.drawable.main_ballon_heart_kao, // TEXTURE_EMOTION_HEART
        R.drawable.main_ballon_exclamation_kao, // TEXTURE_EMOTION_EXCLAMATION
        R.drawable.main_ballon_sweat_kao, // TEXTURE_EMOTION_SWEAT
        R.drawable.main_ballon_be_stunned_kao, // TEXTURE_EMOTION_STUNNED
        R.drawable.main_ballon_anger_kao, // TEXTURE_EMOTION_ANGRY
        R.drawable.main_ballon_cry_kao // TEXTURE_EMOTION_ETC
    };
}
