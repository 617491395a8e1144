/*
 * Plays the cut-in shown when an AriviaData entry is obtained, then shows a dialog about it and
 * closes. onCreate reads the data from the launching intent, sets the result and attaches a walk
 * animation whose end reveals the flash, frame, image and stars. A task posted 1500 ms later sets
 * mAnimationFinish and shows the dialog if the screen is showing; otherwise onResume shows it
 * later. mShowDialog makes sure the dialog appears once and keeps back presses ignored until it
 * has appeared. Dismissing the dialog either closes the activity or, when every entry is held,
 * shows a complete image that closes it on touch.
 */
package jp.co.alnevo.arivia;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.alnevo.arivia.data.AriviaData;
import jp.co.alnevo.util.UtilityTool;

public class CutinAriviaActivity extends BaseFragmentActivity
        implements BaseFragmentActivity.CommonDialogCallback {

    /** アリビアデータ(カットインの場合、必ず存在する) */
    private AriviaData mAriviaData;
    /** アリ画像 */
    private ImageView mWalkAntImage;
    /** アニメーション完了フラグ(trueだとResume時にダイアログを表示する) */
    private boolean mAnimationFinish = false;
    /** ダイアログ表示フラグ */
    private boolean mShowDialog = false;

    /** 最初のフラグ */
    private boolean mFirstFlag = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutin_arivia);

        Bundle bundle = getIntent().getExtras();

        // With no extras the activity closes at once, and nothing after this runs.
        if (bundle != null) {
            // The bundle must hold an AriviaData under this key, because the next line reads its
            // id.
            mAriviaData = (AriviaData)bundle.getSerializable("SET_ARIVIA_DATA");

            Intent intent = getIntent();
            // The launching intent is reused as the result, so the caller gets back the extras it
            // sent plus the id under "SET_ARIVIA_ID".
            intent.putExtra("SET_ARIVIA_ID", mAriviaData.getId());

            // The result is set before any animation, so it is RESULT_OK however the activity
            // later finishes, including by back press once the dialog is up.
            setResult(RESULT_OK, intent);

            //アリの歩きのアニメを動かす
            mWalkAntImage = (ImageView)findViewById(R.id.cutin_arivia_image_walk_ant);

            // This view animation moves the image; the frames inside its drawable run separately,
            // started in onWindowFocusChanged.
            Animation antWalkAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.arivia_cutin_walk);

            antWalkAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { }
                @Override
                public void onAnimationRepeat(Animation animation) { }
                @Override
                public void onAnimationEnd(Animation animation) {

                    //フラッシュアニメ
                    View flashView = findViewById(R.id.cutin_arivia_image_flash);
                    // The flash must be visible before its fade is attached below, or the fade
                    // would never be drawn.
                    flashView.setVisibility(View.VISIBLE);

                    //枠背景画像
                    findViewById(R.id.cutin_arivia_image_frame).setVisibility(View.VISIBLE);

                    //アリ画像
                    ImageView rareAnt = (ImageView)findViewById(R.id.cutin_arivia_image_rare);
                    // The rare image is decoded from the byte array held by the data object each
                    // time the walk ends.
                    rareAnt.setImageBitmap(UtilityTool.getBitmapFromByteArray(mAriviaData.getAriviaImage()));

                    //キラキラアニメーション
                    startAnimationStart(R.id.cutin_arivia_image_star1, R.anim.arivia_cutin_start1);
                    startAnimationStart(R.id.cutin_arivia_image_star2, R.anim.arivia_cutin_start2);
                    startAnimationStart(R.id.cutin_arivia_image_star3, R.anim.arivia_cutin_start3);
                    startAnimationStart(R.id.cutin_arivia_image_star4, R.anim.arivia_cutin_start4);

                    //フラッシュアニメーション
                    AlphaAnimation flashAnime = new AlphaAnimation(1.0f, 0.0f);
                    flashAnime.setDuration(800);
                    flashAnime.setFillAfter(true);
                    flashView.setAnimation(flashAnime);

                    //画像を移動後、アニメーション完了フラグを立てる
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAnimationFinish = true;
                            if (mIsScreenShow) {
                                showCommonDialog(getMessage(mAriviaData), getString(R.string.common_word_ok));
                                mShowDialog = true;
                            }
                        }
                    }, 1500);
                }
            });
            // setAnimation with no start time runs the walk from the view's next drawn frame,
            // which is the first layout pass here.
            mWalkAntImage.setAnimation(antWalkAnimation);

            //メッセージを動かす
            animationComment(mAriviaData.getId());
        } else {
            //データがない場合は閉じる
            finish();
        }
    }

    /**
     * After the animations have finished, a resume shows the dialog if it has not been shown yet,
     * which is the case where the delayed post fired while the activity was hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // True only when the delayed task ran but could not show the dialog, so a resume before
        // the animation ends, or after the dialog was shown, does nothing.
        if (mAnimationFinish && !mShowDialog) {
            showCommonDialog(getMessage(mAriviaData), getString(R.string.common_word_ok));
            mShowDialog = true;
        }
    }

    /**
     * アリビア新規発見メッセージを動かす
     * @param id
     */
    public void animationComment(int id){
        TextView textView = (TextView)findViewById(R.id.cutin_arivia_text_comment);
        textView.setText(getString(R.string.cutin_arivia_text_cutin));
        // X moves from one parent width to zero, so the text starts one full parent width to the
        // right of its place (1080 px on a 1080 px wide parent). Y stays fixed, and the
        // anticipate-overshoot curve pulls back, overshoots and settles over 1000 ms.
        final TranslateAnimation anime = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        anime.setDuration(1000);
        anime.setInterpolator(getApplicationContext(), android.R.anim.anticipate_overshoot_interpolator);
        textView.startAnimation(anime);
    }

    /**
     * Maps an id to its clear text. Ids 4 to 12 pass id minus 2 into the format, so id 7 gives 5.
     * Ids with no branch, such as 1 or 56, return null.
     */
    private String getClearMessage(int id) {

        String message = null;

        if (id == 2) {
            message = getString(R.string.cutin_arivia_text_clear_2);

        } else if (id == 3) {
            message = getString(R.string.cutin_arivia_text_clear_3);

        } else if (id >= 4 && id <= 12) {
            message = getString(R.string.cutin_arivia_text_clear_4_12, (id - 2));

        } else if (id >= 13 && id <= 32) {
            message = getString(R.string.cutin_arivia_text_clear_13_32);

        } else if (id >= 33 && id <= 47) {
            message = getString(R.string.cutin_arivia_text_clear_33_47);

        } else if (id == 48) {
            message = getString(R.string.cutin_arivia_text_clear_48);

        } else if (id == 49) {
            message = getString(R.string.cutin_arivia_text_clear_49);

        } else if (id == 50) {
            message = getString(R.string.cutin_arivia_text_clear_50);

        } else if (id == 51) {
            message = getString(R.string.cutin_arivia_text_clear_51);

        } else if (id == 52) {
            message = getString(R.string.cutin_arivia_text_clear_52);

        } else if (id == 53) {
            message = getString(R.string.cutin_arivia_text_clear_53);

        } else if (id == 54) {
            message = getString(R.string.cutin_arivia_text_clear_54);

        } else if (id == 55) {
            message = getString(R.string.cutin_arivia_text_clear_55);
        }

        return message;
    }

    /**
     * Ids 3 to 12 map to levels lv1 to lv10 (id minus 2, so id 5 gives lv3) with only the name
     * filled in. Every other id uses the normal text with the name and getClearMessage's result.
     */
    private String getMessage(AriviaData ariviaData) {

        String message = "";

        if (ariviaData.getId() == 3) {
            message = getString(R.string.cutin_arivia_dialog_message_lv1, ariviaData.getName(getApplicationContext()));

        } else if (ariviaData.getId() == 4) {
            message = getString(R.string.cutin_arivia_dialog_message_lv2, ariviaData.getName(getApplicationContext()));

        } else if (ariviaData.getId() == 5) {
            message = getString(R.string.cutin_arivia_dialog_message_lv3, ariviaData.getName(getApplicationContext()));

        } else if (ariviaData.getId() == 6) {
            message = getString(R.string.cutin_arivia_dialog_message_lv4, ariviaData.getName(getApplicationContext()));

        } else if (ariviaData.getId() == 7) {
            message = getString(R.string.cutin_arivia_dialog_message_lv5, ariviaData.getName(getApplicationContext()));

        } else if (ariviaData.getId() == 8) {
            message = getString(R.string.cutin_arivia_dialog_message_lv6, ariviaData.getName(getApplicationContext()));

        } else if (ariviaData.getId() == 9) {
            message = getString(R.string.cutin_arivia_dialog_message_lv7, ariviaData.getName(getApplicationContext()));

        } else if (ariviaData.getId() == 10) {
            message = getString(R.string.cutin_arivia_dialog_message_lv8, ariviaData.getName(getApplicationContext()));

        } else if (ariviaData.getId() == 11) {
            message = getString(R.string.cutin_arivia_dialog_message_lv9, ariviaData.getName(getApplicationContext()));

        } else if (ariviaData.getId() == 12) {
            message = getString(R.string.cutin_arivia_dialog_message_lv10, ariviaData.getName(getApplicationContext()));

        } else {
            //通常
            message = getString(R.string.cutin_arivia_dialog_message_normal, ariviaData.getName(getApplicationContext()), getClearMessage(ariviaData.getId()));
        }

        return message;
    }


    /**
     * キラキラアニメ開始
     * @param targetViewId
     * @param animeId
     */
    private void startAnimationStart(int targetViewId, int animeId) {
        View star = findViewById(targetViewId);
        // Made visible first so the star is drawn during its animation.
        star.setVisibility(View.VISIBLE);
        star.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), animeId));
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        //最初のフラグがtrue、フォーカスを得た場合
        super.onWindowFocusChanged(hasFocus);
        // Starting the drawable here rather than in onCreate waits until the window is attached
        // and focused. The image's drawable must be an AnimationDrawable for this cast.
        if (hasFocus && mFirstFlag) {
            //アリが歩くアニメーションを開始
            AnimationDrawable ani = (AnimationDrawable)mWalkAntImage.getDrawable();
            ani.start();
            //最初のフラグをfalseに
            mFirstFlag = false;
        }
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Back presses are ignored until the dialog has been shown, so the cut-in cannot be
        // skipped mid-animation.
        if (mShowDialog) {
            super.onBackPressed();
        }
    }

    /* (非 Javadoc)
     * @see jp.co.alnevo.arivia.BaseFragmentActivity.CommonDialogCallback#onCommonDialogDismiss()
     */
    @Override
    public void onCommonDialogDismiss() {
        // When the collection is complete, the activity stays open behind the complete image and
        // closes only when that image is touched. Otherwise it closes right away.
        if (mDb.checkAriviaComplete()) {
            // アリビアをコンプリートしたフラグ
            mTracker.sendEvent("Arivia", "Complete", "", 0l);

            // アリビアをすべて獲得したらコンプリート画像を表示
            RelativeLayout layOut = (RelativeLayout)findViewById(R.id.cutin_arivia_layout_main);
            ImageView completeImage = UtilityTool.getCompleteImage(getApplicationContext(), false);
            completeImage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    //タッチでカットインを閉じる
                    finish();
                    // Returning false does not consume the touch, so finish is called again for
                    // later events of the same gesture.
                    return false;
                }
            });
            // The complete image is added last to the main layout, so it is drawn above the views
            // already there.
            layOut.addView(completeImage);

            //アリビアコンプリートでトロフィーを解除
            unlockTrophy(getString(R.string.trophy_master_arivia));

        } else {
            //カットインActivityを閉じる
            finish();
            //フェードアウト
            overridePendingTransition(R.anim.activity_ariviacutin_close_enter, R.anim.activity_ariviacutin_close_exit);
        }
    }

    /* (非 Javadoc)
     * @see jp.co.alnevo.arivia.BaseFragmentActivity.CommonDialogCallback#onCommonDialogRightButtonClicked()
     */
    @Override
    public void onCommonDialogRightButtonClicked() {
    }

    /* (非 Javadoc)
     * @see jp.co.alnevo.arivia.BaseFragmentActivity.CommonDialogCallback#onCommonDialogLeftButtonClicked(String)
     */
    @Override
    public void onCommonDialogLeftButtonClicked(String editText) {
        // The left button only dismisses the common dialog fragment; completion handling stays in
        // onCommonDialogDismiss.
        commonDaialogFragmentDismiss();
    }
}
