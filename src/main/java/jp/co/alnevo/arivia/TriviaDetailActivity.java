/*
 * Shows one trivia page at a time from a list passed in the intent, with horizontal flings moving
 * between pages and a new TriviaDetailFragment replacing the old one for each page. mOrderId is a
 * 1-based index into the list and starts at the page the caller opened. Pages still marked new are
 * written to the database as read on a background thread and set mUpdateFlag; if they link an
 * arivia, the fragment is told to show it. The fragment can block paging through
 * setEnableMovePageFlag until the arivia cut-in result comes back. Back hands the current index,
 * the user data and a result code to the caller.
 */
package jp.co.alnevo.arivia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import jp.co.alnevo.arivia.data.AriviaData;
import jp.co.alnevo.arivia.data.Consts;
import jp.co.alnevo.arivia.data.TriviaData;
import jp.co.alnevo.arivia.fragment.TriviaDetailFragment;
import jp.co.alnevo.debug.DebugLogger;

/**
 * トリビア閲覧画面用クラス
 *
 */
public class TriviaDetailActivity extends BaseFragmentActivity implements
        GestureDetector.OnGestureListener, View.OnClickListener {
	 // デバッグタグ
    private static final String TAG = TriviaDetailActivity.class.getSimpleName();

    /**
     * Receives every touch from dispatchTouchEvent; of the callbacks, only onFling acts.
     */
    private GestureDetector mGestureDetector; // フリック取得用

    private ArrayList<TriviaData> mTriviaDataList; // 出現したトリビアデータリスト

    /**
     * 1-based: page n reads mTriviaDataList.get(n - 1), and the value ranges from 1 to the list
     * size.
     */
    private int mOrderId; // 表示しているトリビアデータリストのIndex

    /**
     * Set once any new page has been shown; goBack picks the result code from it.
     */
    private boolean mUpdateFlag = false;

    private static final int SE = R.raw.se_page; // ページめくり音

    /**
     * Starting page index; nextPage and previewPage compare against it to decide between a back
     * press and a new fragment.
     */
    private int mFirstOrderId; // アリヴィア入手時に見えているページ番号(位置)

    /**
     * Cleared through setEnableMovePageFlag and set again when the arivia cut-in returns; while it
     * is false, flings do not turn pages.
     */
    private boolean mEnableMovePageFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trivia_detail);

        // 音声のロード
        mSoundEffect.loadSoundEffect(SE);

        // 戻るボタン
        findViewById(R.id.trivia_detail_button_back).setOnClickListener(this);

        // フリック用
        mGestureDetector = new GestureDetector(getApplicationContext(), this);

        Bundle bundle = getIntent().getExtras();
        // トリビアリストデータ取得
        mTriviaDataList = (ArrayList<TriviaData>) bundle.getSerializable("SET_TRIVIA_DATA_LIST");
        TriviaData firstTrivia = (TriviaData) bundle.getSerializable("SET_TRIVIA_DATA");
        // Defaults to 1, the first page, when the caller sends no index.
        mFirstOrderId = mOrderId = bundle.getInt("SET_ORDER_ID", 1);
        statusUpdateCheck(firstTrivia);
        // The list holds its own copy of this trivia; it is read now, so flicking back to it does
        // not show its arivia again.
        mTriviaDataList.get(mOrderId - 1).setState(Consts.BOOK_STATUS_GET);

        // トリビア表示
        TriviaDetailFragment triviaDetailFragment = new TriviaDetailFragment();
        // The first fragment receives the whole intent bundle, while later pages get a bundle
        // built in setTriviaData.
        triviaDetailFragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.trivia_detail_layout, triviaDetailFragment);
        ft.commit();
    }

    /**
     * ユーザデータのアリヴィア個数を増加する
     */
    public void addUserDataAriviaCount(AriviaData ariviaData) {
        // Adds a fresh AriviaData built only from the id and pattern of the given one.
        mUserData.addGetArivia(new AriviaData(ariviaData.getId(), ariviaData.getPattern()));
    }

    /**
     * ステータス更新
     * @param triviaData TriviaData
     */
    private void statusUpdateCheck(TriviaData triviaData) {
        // ステータス更新
        if (triviaData.isNew()) {
            // Only new trivia reach this point, so a page that was already read changes neither
            // the flag nor the database; once set, the flag stays true for the life of the
            // activity.
            if (!mUpdateFlag) {
                mUpdateFlag = true;
            }
            final TriviaData updateData = triviaData;
            // ステータスを閲覧済みに変更する
            Thread updateDbThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Marks the trivia as read in the background; the TriviaData object keeps its
                    // new state, and setTriviaData uses that just after this call, then marks it.
                    mDb.updateStatus(Consts.BOOK_MODE.TRIVIA, updateData.getId(), Consts.BOOK_STATUS_GET);
                }
            });
            updateDbThread.start();
        }
    }

    /**
     * 現在のページの内容を表示する
     *
     */
    private void setTriviaData(Consts.BOOK_PAGE bookPage) {
        long startTime = System.currentTimeMillis();

        mSoundEffect.playOnce(SE); // 効果音を再生

        // nextPage or previewPage has already moved mOrderId, so this reads the page being turned
        // to.
        TriviaData triviaData = mTriviaDataList.get(mOrderId-1);

        statusUpdateCheck(triviaData);

        // トリビア表示
        TriviaDetailFragment triviaDetailFragment = new TriviaDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("SET_TRIVIA_DATA", triviaData);
        // トリビアデータがnewstateでアリヴィアリンクがあれば、アリヴィア表示フラグを設定する
        if (triviaData.isNew() && triviaData.checkLinkArivia()) {
            // The arivia flag is decided before the state is reset just below; in the reverse
            // order, isNew would be false and the arivia would never show.
            bundle.putBoolean("SET_SHOW_ARIVIA_FLAG", true);
        }
        // Shown now, so no longer new: flicking back to it does not show its arivia again.
        triviaData.setState(Consts.BOOK_STATUS_GET);
        triviaDetailFragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.trivia_detail_layout, triviaDetailFragment);
        ft.commit();

        long endTime = System.currentTimeMillis();

        // 処理時間デバッグ用
        DebugLogger.i(TAG, "setTriviaData　処理時間:"+(endTime-startTime)+"ms");
    }

    /**
     * 次のページを表示する
     *
     */
    private void nextPage() {
        // Stops at the last page: with 10 pages, a forward fling at mOrderId 10 does nothing.
        if (mOrderId < mTriviaDataList.size()) {
            mOrderId++;
            // 表示したページが開始ページを下回っていたらバックする
            if (mOrderId < mFirstOrderId && getSupportFragmentManager().getBackStackEntryCount() != 0) {
                // If moving forward still lands before the start page and the back stack is not
                // empty, a back press is used instead of a new fragment.
                onBackPressed();
            } else {
                setTriviaData(Consts.BOOK_PAGE.NEXT);
            }
        }
    }

    /**
     * 前のページを表示する
     *
     */
    private void previewPage() {
        // Stops at page 1.
        if (mOrderId != 1) {
            mOrderId--;
            // 表示したページが開始ページを上回っていたらバックする
            if (mOrderId > mFirstOrderId && getSupportFragmentManager().getBackStackEntryCount() != 0) {
                onBackPressed();
            } else {
                setTriviaData(Consts.BOOK_PAGE.PREV);
            }
        }
    }

    /**
     * ページ移動を可能にするフラグ
     * @param enableMovePageFlag
     */
    public void setEnableMovePageFlag(boolean enableMovePageFlag) {
        mEnableMovePageFlag = enableMovePageFlag;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.trivia_detail_button_back:
                goBack();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // The back key goes through goBack, so the caller still gets the page index and result
        // code; returning true skips the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Consts.REQUEST_CODE_ARIVIA_CUTIN) {
            // The arivia cut-in has returned, so paging is allowed again.
            mEnableMovePageFlag = true;
        }
    }

    /**
     * バックを実行する
     *
     */
    private void goBack() {
        Intent intent = getIntent();
        intent.putExtra("SET_ORDER_ID", mOrderId);
        intent.putExtra("SET_USER_DATA", mUserData);

        // ステータス変更があれば101、なければ102を返す
        if (mUpdateFlag) {
            setResult(Consts.RESPONSE_CODE_UPDATE, intent);
        } else {
            setResult(Consts.RESPONSE_CODE_NOT_UPDATE, intent);
        }

        setStopBGM(false);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the gesture detector first; when it consumes one (a handled fling),
        // the views do not receive it.
        if (mGestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean ret = false;
        // Pixels per second along x; a fling must be mostly horizontal and faster than this to
        // turn a page.
        final float SCROLL_SPEED = 500;

        float x = Math.abs(velocityX);
        float y = Math.abs(velocityY);

        if (mEnableMovePageFlag && x > y) {
            // 横方向に一定速度以上のフリックでページ移動
            if (x > SCROLL_SPEED) {
                // A swipe to the right (end x greater than start x) goes to the previous page, and
                // one to the left goes to the next; for example, velocityX -800 and velocityY 200
                // with e2 left of e1 turns to the next page.
                if (e1.getX() < e2.getX()) {
                    previewPage();
                } else {
                    nextPage();
                }

                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
