/*
 * Abstract base for shop dialogs. It puts off inflating the subclass-chosen layout, opening the
 * database and creating sound effects until the dialog is attached to a window. Both bottom
 * buttons route to this object's onClick, which subclasses implement. The detail text and balloon
 * background are picked by layout id. On detach the shared UserData is written back, the database
 * closed and sounds released, and showArivia records a newly found entry and starts the cut-in
 * activity for a result.
 */
package jp.co.alnevo.arivia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import jp.co.alnevo.arivia.data.AriviaData;
import jp.co.alnevo.arivia.data.Consts;
import jp.co.alnevo.arivia.data.UserData;
import jp.co.alnevo.debug.DebugLogger;
import jp.co.alnevo.util.AriviaDataBaseHelper;
import jp.co.alnevo.util.SoundEffect;
import jp.co.alnevo.util.UtilityTool;

abstract public class DialogShopBase extends Dialog implements View.OnClickListener {
    private static final String TAG = DialogShopBase.class.getSimpleName();

    /**
     * The subclass's layout; it is applied on attach and also decides the background and detail
     * text.
     */
    private int mLayoutId;

    /**
     * Null until onAttachedToWindow, so subclasses must not use this or the views before then.
     */
    protected AriviaDataBaseHelper mDb;
    protected SoundEffect mSoundEffect;
    protected TextView mTextCurrentSugar;
    protected TextView mTextItemDetail;
    private View mLayoutBuy;
    /**
     * The same object the caller passed in. Subclass changes to it are saved on detach, and
     * callers can read it back through getUserData.
     */
    protected UserData mUserData;

    protected Handler mHandler = new Handler();

    public DialogShopBase(Context context, int layoutId, UserData userData) {
        super(context, R.style.Theme_CustomDialog);

        mLayoutId = layoutId;
        mUserData = userData;
        setCanceledOnTouchOutside(false);
    }

    /* (非 Javadoc)
     * @see android.app.Dialog#onAttachedToWindow()
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The content is set on attach rather than in the constructor, so findViewById returns
        // nothing useful before then.
        setContentView(mLayoutId);

        mDb = AriviaDataBaseHelper.getInstance(getContext());
        mSoundEffect = new SoundEffect(getContext());

        mTextItemDetail = (TextView)findViewById(R.id.shop_frame_text_detail);

        mTextCurrentSugar = (TextView)findViewById(R.id.shop_bottom_text_count_sugar);

        mLayoutBuy = findViewById(R.id.shop_bottom_layout_btn_left);
        // Both bottom buttons share this object's onClick; subclasses tell them apart by view id.
        mLayoutBuy.setOnClickListener(this);

        findViewById(R.id.shop_bottom_layout_btn_right).setOnClickListener(this);

        setSugar();

        // Other layout ids keep the layout's own background and detail text.
        if (mLayoutId == R.layout.dialog_shop_drill) {
            findViewById(R.id.shop_frame_layout_main).setBackgroundResource(R.drawable.shop_drill_ari_ballon);

        } else if (mLayoutId == R.layout.dialog_shop_item) {
            mTextItemDetail.setText(getContext().getString(R.string.dialog_shop_text_open_item));
            findViewById(R.id.shop_frame_layout_main).setBackgroundResource(R.drawable.shop_item_ari_ballon);

        } else if (mLayoutId == R.layout.dialog_shop_fortune) {
            mTextItemDetail.setText(getContext().getString(R.string.dialog_shop_text_open_omikuji));
            findViewById(R.id.shop_frame_layout_main).setBackgroundResource(R.drawable.shop_aribia_ari_ballon);
        }
    }

    /**
     * 購入ボタンを有効無効にする
     * @param enable
     */
    protected void changeEnableBuyButton(boolean enable) {
        // Only the buy button is toggled; the right button always stays enabled.
        mLayoutBuy.setEnabled(enable);
    }

    /* (非 Javadoc)
     * @see android.app.Dialog#onDetachedFromWindow()
     */
    @Override
    public void onDetachedFromWindow() {
        DebugLogger.i(TAG, "onDetachedFromWindow start.");
        super.onDetachedFromWindow();

        // データベースを更新
        mDb.updateUserData(mUserData);
        mDb.close();

        if (mSoundEffect != null) {
            mSoundEffect.releaseSoundEffect();
        }
    }

    /**
     * 所持砂糖数をセットします。
     */
    protected void setSugar() {
        mTextCurrentSugar.setText(UtilityTool.formatCommaString(mUserData.getSugarCountCurrent()));
    }

    /**
     * ユーザーデータを取得します。
     * @return
     */
    public UserData getUserData() {
        return mUserData;
    }

    /**
     * アリビア獲得カットイン表示
     * @param ariviaId
     */
    protected void showArivia(int ariviaId) {
        // アリビアを獲得
        AriviaData ariviaData = mDb.getSecretArivia(ariviaId);

        // A null lookup does nothing: no status change, no record and no cut-in.
        if (ariviaData != null) {
            // アリビアを獲得した事をデーターベースへ反映
            mDb.updateStatus(Consts.BOOK_MODE.ARIVIA, ariviaData.getId(), Consts.BOOK_STATUS_NEW);

            // アリビアを獲得したことを保存
            mUserData.addGetArivia(new AriviaData(ariviaData.getId(), ariviaData.getPattern()));

            // アリビア獲得時カットインを表示
            Intent intent = new Intent(getOwnerActivity(), CutinAriviaActivity.class);

            // 獲得したアリビアデータを渡す
            intent.putExtra("SET_ARIVIA_DATA", ariviaData);

            // The owner activity must exist. The request code lets it pick out the cut-in's
            // result, which carries the id under "SET_ARIVIA_ID".
            getOwnerActivity().startActivityForResult(intent, Consts.REQUEST_CODE_ARIVIA_CUTIN);

            // フェードイン
            getOwnerActivity().overridePendingTransition(R.anim.activity_ariviacutin_open_enter, R.anim.activity_ariviacutin_open_exit);
        }
    }
}
