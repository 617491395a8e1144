/*
 * Runs the shop screen. Three buttons open a ShopDialogFragment for the drill, item or fortune
 * shop, and the fragment receives the current UserData through its arguments. When that dialog is
 * dismissed, the fragment calls back shopDialogDismiss, which takes the possibly changed UserData
 * back and lets the next button press through. Colony level-ups come in through colonyLevelUp,
 * which shows an unlock message and unlocks trophies; at level 5 it also queues a request that,
 * once a tutorial dialog closes, asks the user to open the store page. Fortune draws are recorded
 * on a background thread for streak and completion trophies, and back returns the UserData to the
 * caller.
 */
package jp.co.alnevo.arivia;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.achievement.Achievement;

import jp.co.alnevo.arivia.data.Consts;
import jp.co.alnevo.arivia.data.ConstsArivia;
import jp.co.alnevo.arivia.data.RecordData;
import jp.co.alnevo.arivia.data.TrophyData;
import jp.co.alnevo.arivia.data.UserData;
import jp.co.alnevo.debug.DebugLogger;

/**
 * ショップを管理するアクティビティ。
 *
 */
public class ShopMapActivity extends
        BaseFragmentActivity implements View.OnClickListener,
        BaseFragmentActivity.CommonDialogCallback, BaseFragmentActivity.TutorialDialogCallback {

    private static final String TAG = ShopMapActivity.class.getSimpleName();

    /**
     * Shop dialog most recently created by showFragment; shopDialogDismiss reads its user data and
     * shop type after it closes.
     */
    private ShopDialogFragment mShopDialog = null; // Dialog

    private static final int SE = R.raw.se_buy_item; // 効果音

    /**
     * Set by onClick before a shop opens and cleared only in shopDialogDismiss, so taps that
     * arrive while a shop dialog is open do nothing.
     */
    private boolean mShowDialogFlag = false; // Dialog表示フラグ。連打されないようにするためのもの。

    private AdView mAdView; // 広告バナー

    /**
     * Set only when the level-5 message was shown; onTutorialDialogDismiss consumes it to show the
     * review request.
     */
    private boolean mShowRequestDialog = false; // レビュー依頼用ダイアログ表示フラグ

    /**
     * True only while the review request dialog is up, so its left button opens the store; either
     * button clears it, and other common dialogs leave it false so their buttons just close.
     */
    private boolean mMoveGooglePlay = false; // GooglePlayへ移動するか否か

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_map);

        // On re-creation only, mUserData is reloaded from the database; a fresh start keeps
        // whatever the base class set up.
        if (savedInstanceState != null) {
            // 復元処理
            mUserData = mDb.getUserData();
        }

        // 音声のロード
        mSoundEffect.loadSoundEffect(SE);
        
        // AdMob広告をバナーを表示する。
        mAdView = (AdView)this.findViewById(R.id.shop_map_adView);
        // The banner is loaded once here; onPause, onResume and onDestroy pass the lifecycle on to
        // it.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    // 各コロニーレベルアップ時処理
    public void colonyLevelUp(int textId, int colonyLevel) {
        // Example: level 5 yields a message, so the dialog is shown and the review request is
        // queued; level 6 shows a message but queues nothing; level 11 has no message and only
        // unlocks a trophy below.
        String availableComment = getColonyAvailable(colonyLevel);
        if (!TextUtils.isEmpty(availableComment)) {
            showCommonDialog(availableComment, getString(R.string.common_word_ok), false);

            // レベル5の時はレビュー依頼実施。
            if (colonyLevel == 5) {
                // The request itself waits until onTutorialDialogDismiss runs.
                mShowRequestDialog = true;
            }
        }

        // レベルに応じてトロフィーをアンロック
        if (colonyLevel == 3) {
            // Each trophy is tied to one exact level value (3, 7, 10, 11, 20 or 50); any other
            // level unlocks none.
            unlockTrophy(getString(R.string.trophy_colony_lv1));
        } else if (colonyLevel == 7) {
            unlockTrophy(getString(R.string.trophy_colony_lv2));
        } else if (colonyLevel == 10) {
            unlockTrophy(getString(R.string.trophy_colony_lv3));
        } else if (colonyLevel == 11) {
            unlockTrophy(getString(R.string.trophy_colony_lv4));
        } else if (colonyLevel == 20) {
            unlockTrophy(getString(R.string.trophy_colony_lv5));
        } else if (colonyLevel == 50) {
            unlockTrophy(getString(R.string.trophy_colony_lv6));
        }
    }

    // メッセージをアニメーションしながら表示。
    public void animationComment(int textId) {
        // Plays the buy sound loaded in onCreate, then restarts the cut-in animation on the
        // comment text with the given string resource.
        mSoundEffect.playOnce(SE); // 効果音を再生

        TextView textView = (TextView)findViewById(R.id.shop_map_text_comment);
        textView.setText(getString(textId));
        textView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.comment_cutin));
    }

    // Google Analytics用のイベントを送信。各コロニーレベルアップ時に送信。
    public void analyticsLevelUp(int level) {
        // イベントを送信
        mTracker.sendEvent("Shop", "LevelUp", String.valueOf(level), 0L);
    }

    // Google Analytics用のイベントを送信。各アイテム購入時に送信。
    public void analyticsBuyEvent(String itemId) {
        // The item id is sent as the event label, and the value is always 0.
        mTracker.sendEvent("Shop", "Buy", itemId, 0L);
    }

    @Override
    protected void onPause() {
        // The ad view is paused before the activity pauses, resumed after it resumes, and
        // destroyed before the base class tears down.
        mAdView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdView.resume();
    }

    @Override
    protected void onDestroy() {
        mAdView.destroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Guard against double taps: the flag is set before dispatch and cleared only by
        // shopDialogDismiss.
        if (mShowDialogFlag) {
            return;
        } else {
            mShowDialogFlag = true;
        }

        int id = v.getId();
        switch (id) {
            // ドリルボタンがクリックされた時の処理
            case R.id.shop_map_btn_drill:
                // Each button maps to one shop type constant, which ShopDialogFragment uses to
                // pick its dialog class, and sends one analytics event.
                showFragment(Consts.DIALOG_ID_SHOP_DRILL);
                mTracker.sendEvent("Shop", "Enter", "Drill", 0L);
                break;
                // アイテムボタンがクリックされた時の処理
            case R.id.shop_map_btn_item:
                showFragment(Consts.DIALOG_ID_SHOP_ITEM);
                mTracker.sendEvent("Shop", "Enter", "Item", 0L);
                break;
                // 占いボタンがクリックされた時の処理
            case R.id.shop_map_btn_trivia:
                showFragment(Consts.DIALOG_ID_SHOP_FORTUNE);
                mTracker.sendEvent("Shop", "Enter", "Fortune", 0L);
                break;
        }
    }

    /**
     * 選択されたショップのダイアログを表示する
     *
     * @param shopType ショップタイプ
     */
    private void showFragment(int shopType) {
        // A new fragment is built for each tap and replaces the previous reference, so
        // shopDialogDismiss reads the most recently opened shop.
        mShopDialog = new ShopDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("SET_SHOP_TYPE", shopType);	// ドリル購入or アイテム購入の変数
        // Changes made inside the dialog are read back through getDialogUserData when it closes.
        bundle.putSerializable("SET_USER_DATA", mUserData);	// ユーザデータの受け渡し
        mShopDialog.setArguments(bundle);

        // Activity終了中は表示しない
        if (!isFinishing()) {
            // While the activity is finishing, the fragment is built but not shown.
            mShopDialog.show(getSupportFragmentManager(), "shop_dialog");
        }
    }

    /**
     * ショップダイアログが閉じられた時の処理
     */
    public void shopDialogDismiss() {
        if (mShopDialog != null) {
            // Dialogからユーザデータを受け取る
            UserData dialogUserData = mShopDialog.getDialogUserData();
            // A null result leaves the current user data in place.
            if (dialogUserData != null) {
                mUserData = dialogUserData;
            }

            // Each close of the item shop counts once toward both item trophies; nothing here
            // checks whether a purchase was made.
            if (mShopDialog.getShopType() == Consts.DIALOG_ID_SHOP_ITEM) {
                // トロフィー解除
                incrementTrophy(getString(R.string.trophy_item_no99));
                incrementTrophy(getString(R.string.trophy_item_no1));
            }
        }

        // Lets the shop buttons open a dialog again.
        mShowDialogFlag = false;
    }

    @Override
    public void onBackPressed() {
        // ユーザデータの保存
        Intent intent = getIntent();
        // The caller gets the latest user data even though the result code is RESULT_CANCELED.
        intent.putExtra("SET_USER_DATA", mUserData);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLogger.i(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        super.onActivityResult(requestCode, resultCode, data);

        // When the arivia cut-in screen returns, two specific arivia ids each open a tutorial;
        // dismissing that tutorial is also what lets a queued review request appear.
        if (requestCode == Consts.REQUEST_CODE_ARIVIA_CUTIN) {
            int ariviaID = data.getExtras().getInt("SET_ARIVIA_ID");
            if (ariviaID == ConstsArivia.NO_COLONY_LV3_MOTI200) {
                // チュートリアル表示(アリヴィア5)
                showTutorialDialog(Consts.TUTORIAL_NO_MOTIVATION);
            } else if (ariviaID == ConstsArivia.NO_COLONY_LV5_KUJI) {
                // チュートリアル表示(アリヴィア7)
                showTutorialDialog(Consts.TUTORIAL_NO_OMIKUJI);
            }
        }
    }

    /**
     * コロニーレベルに応じて、旅立ちが可能になったアリヴィアコメントを返す。
     * @param colonyLv アップされたコロニーレベル
     * @return アリヴィアコメント。該当しない場合はnull
     */
    public String getColonyAvailable(int colonyLv) {
        // Returns null for levels 1, 11 to 14, 16 to 19 and 22 upward, and colonyLevelUp then
        // skips the dialog.
        String ret = null;
        if (colonyLv == 2) {
            ret = getString(R.string.colony_available_lv2);
        } else if (colonyLv == 3) {
            // Level 3 switches text on getFuncMotivation3 being 0, level 8 on getFuncAuto, and
            // levels 9 and 10 on the values a purchase sets (getFuncMotivation3 10, getFuncGetCal 3).
            if (mUserData.getFuncMotivation3() == 0) {
                ret = getString(R.string.colony_available_lv3);
            } else {
                ret = getString(R.string.colony_available_lv3_billing);
            }
        } else if (colonyLv == 4) {
            ret = getString(R.string.colony_available_lv4);
        } else if (colonyLv == 5) {
            ret = getString(R.string.colony_available_lv5);
        } else if (colonyLv == 6) {
            ret = getString(R.string.colony_available_lv6);
        } else if (colonyLv == 7) {
            ret = getString(R.string.colony_available_lv7);
        } else if (colonyLv == 8) {
            if (!mUserData.getFuncAuto()) {
                ret = getString(R.string.colony_available_lv8);
            } else {
                ret = getString(R.string.colony_available_lv8_billing);
            }
        } else if (colonyLv == 9) {
            if (mUserData.getFuncMotivation3() != 10) {
                ret = getString(R.string.colony_available_lv9);
            } else {
                ret = getString(R.string.colony_available_lv9_billing);
            }
        } else if (colonyLv == 10) {
            if (mUserData.getFuncGetCal() != 3) {
                ret = getString(R.string.colony_available_lv10);
            } else {
                ret = getString(R.string.colony_available_lv10_billing);
            }
        } else if (colonyLv == 15) {
            ret = getString(R.string.colony_available_lv15);
        } else if (colonyLv == 20) {
            ret = getString(R.string.colony_available_lv20);
        } else if (colonyLv == 21) {
            ret = getString(R.string.colony_limitbreak21_message);
        }
        return ret;
    }

    /**
     * おみくじの記録をとる。
     * @param omikuji 引いたおみくじの種類
     */
    public void recordOmikuji(final int omikuji) {
        DebugLogger.i(TAG, "recordOmikuji start. omikuji="+omikuji);
        // The database reads and writes run on a separate thread; the omikuji value is handled as
        // a bit flag that is merged into a stored mask.
        Thread recordOmikujiThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 日付記録用のレコード
                // トロフィーはアンロック状態かどうか？(アンロック状態以外ならばレコードを読み込む)
                TrophyData trophyOmikujiBuy = mTrophyList.get(getString(R.string.trophy_omikuji_lv2));

                // The streak record is counted only while the 30-count trophy is missing from the
                // list or not yet unlocked.
                if (trophyOmikujiBuy == null || (trophyOmikujiBuy != null && trophyOmikujiBuy.getState() != Achievement.STATE_UNLOCKED)) {
                    // レコード毎のカウントアップ
                    long dateCount = mDb.incrementRecord("OMIKUJI_BUY");
                    DebugLogger.i(TAG, "おみくじ連続購入日数=" + dateCount);
                    // Example: a returned count of 30 unlocks both the 7 and the 30 trophies in
                    // the same pass.
                    if (dateCount >= 7) {
                        // トロフィー解除
                        unlockTrophy(getString(R.string.trophy_omikuji_lv1));
                    }
                    if (dateCount >= 30) {
                        // トロフィー解除
                        unlockTrophy(getString(R.string.trophy_omikuji_lv2));
                    }
                }

                // おみくじコンプリートトロフィー
                // トロフィーはアンロック状態かどうか？(アンロック状態以外ならばレコードを読み込む)
                TrophyData trophyOmikujiComp = mTrophyList.get(getString(R.string.trophy_omikuji_comp));
                if (trophyOmikujiComp == null || (trophyOmikujiComp != null && trophyOmikujiComp.getState() != Achievement.STATE_UNLOCKED)) {
                    // おみくじ記録用のレコード読み込み
                    RecordData recordData = mDb.getRecord("OMIKUJI_LOG");
                    // The first draw ever creates the log, with that draw's value as the starting
                    // mask.
                    if (recordData == null) {
                        // まだレコードがないので作成
                        DebugLogger.i(TAG, "レコード情報　新規登録");
                        mDb.insertRecord("OMIKUJI_LOG", omikuji);
                    } else {
                        // おみくじ購入記録とおみくじの種類から初めてのおみくじかチェック(種類を足しこんでいく)
                        long record = recordData.getRecord();
                        DebugLogger.i(TAG, "おみくじ引いた種類の合計="+record+", 引いたくじの種類="+omikuji);
                        // Bit test: with record 5 (bits 1 and 4) and omikuji 2, 2 & 5 is 0, so the
                        // draw is new and 7 is stored; drawing 4 again gives 4 & 5 = 4, and
                        // nothing is written.
                        if ((omikuji & record) != omikuji) {
                            DebugLogger.i(TAG, "初めてのおみくじ結果. omikuji="+omikuji);
                            mDb.updateRecord("OMIKUJI_LOG", omikuji + record);
                        }
                    }
                }
            }
        });
        recordOmikujiThread.start();
    }

    @Override
    public void onCommonDialogDismiss() {
    }

    @Override
    public void onCommonDialogLeftButtonClicked(String editText) {
        // On the review request the left button is Yes: after the dialog closes, it opens the
        // store listing for this app's package and clears the flag.
        commonDaialogFragmentDismiss();
        if (mMoveGooglePlay) {
            Uri uri = Uri.parse("market://details?id=" + getApplication().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            mMoveGooglePlay = false;
        }
    }

    @Override
    public void onCommonDialogRightButtonClicked() {
        // The right button only closes the dialog; the flag is cleared so the buttons of a later
        // common dialog do not open the store.
        commonDaialogFragmentDismiss();
        if (mMoveGooglePlay) {
            mMoveGooglePlay = false;
        }
    }

    @Override
    public void onTutorialDialogShow() {
    }

    @Override
    public void onTutorialDialogDismiss() {
        // Runs after any tutorial closes; if a level-5 request is pending, it shows the review
        // question and sets mMoveGooglePlay for that dialog's buttons.
        if (mShowRequestDialog) {
            // GooglePlayへの移動依頼
            showCommonDialog(
                    getString(R.string.colony_lv5_title),
                    getString(R.string.colony_lv5_message),
                    getString(R.string.yes),
                    getString(R.string.no), false);
            mShowRequestDialog = false;
            mMoveGooglePlay = true;
        }
    }

    /**
     * ショップのダイアログを表示するDialogFragmentクラス
     */
    public static class ShopDialogFragment extends BaseDialogFragment {

        /** ダイアログ */
        private DialogShopBase mDialog = null;
        private int mShopType;
        private UserData mUserData = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Not cancelable, so back presses and outside taps do not close the shop; it closes
            // through the dialog's own controls.
            setCancelable(false);
            Bundle bundle = getArguments();
            mShopType = bundle.getInt("SET_SHOP_TYPE");
            mUserData = (UserData) bundle.getSerializable("SET_USER_DATA");
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // For a shop type other than the three constants, mDialog stays null, and
            // getDialogUserData then returns null.
            if (mShopType == Consts.DIALOG_ID_SHOP_DRILL) {
                // ドリル購入の表示
                mDialog = new DialogShopDrill(getActivity(), mUserData);
            } else if (mShopType == Consts.DIALOG_ID_SHOP_ITEM) {
                // アイテム購入の表示
                mDialog = new DialogShopItem(getActivity(), mUserData);
            } else if (mShopType == Consts.DIALOG_ID_SHOP_FORTUNE) {
                // 占い結果の表示
                mDialog = new DialogShopFortune(getActivity(), mUserData);
            }

            return mDialog;
        }

        /**
         * ダイアログが持っていたユーザデータを取得する
         *
         * @return ユーザデータ
         */
        public UserData getDialogUserData() {
            return mDialog != null ? mDialog.getUserData() : null;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Reports back only when the host is a ShopMapActivity; getActivity is null once the
            // fragment is detached.
            super.onDismiss(dialog);

            DebugLogger.i(TAG, "ShopDialogFragment onDismiss start.");

            // このFragmentを表示元の親Activityに通知する
            Activity activity = getActivity();
            if (activity != null && activity instanceof ShopMapActivity) {
                ((ShopMapActivity)activity).shopDialogDismiss();
            }
        }

        public int getShopType() {
            return mShopType;
        }
    }
}
