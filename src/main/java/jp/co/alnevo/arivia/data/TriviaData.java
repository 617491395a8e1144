/*
 * Holds one trivia entry as a serializable value: its id, number, Japanese title and detail, a
 * book state, an optional linked arivia id and an order id. Title and detail are resolved on each
 * call. When the default locale equals Locale.JAPAN, the stored strings are returned; otherwise
 * the text is read from the trivia string-array resource at position id minus one. The state
 * answers isNew and isSecret, and a positive arivia id answers checkLinkArivia.
 */
package jp.co.alnevo.arivia.data;

import android.content.Context;

import java.io.Serializable;
import java.util.Locale;

import jp.co.alnevo.arivia.R;
import jp.co.alnevo.util.UtilityTool;

/**
 * トリビア情報クラス
 */
public class TriviaData implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize with
     * an InvalidClassException.
     */
    private static final long serialVersionUID = 175611952654396488L;

    // トリビア状態
    private static final int TYPE_TITLE = 0; // タイトルのみ
    /**
     * These two values are the inner index into the localized trivia array.
     */
    private static final int TYPE_DETAIL = 1; // 詳細

    /**
     * Also serves as the one-based position of this entry in the trivia array resource, so id 1
     * reads position 0 in the localized getters.
     */
    private int mId;
    private String mNo;
    private String mTitle;
    private String mDetail;
    /**
     * Compared with the Consts book status values by isNew and isSecret; the no-argument
     * constructor leaves it at 0.
     */
    private int mState;

    /**
     * Zero, the default left by the no-argument and four-argument constructors, means
     * checkLinkArivia reports no link.
     */
    private int mAriviaId;

    private int mOrderId;

    /**
     * コンストラクタ
     */
    public TriviaData() {
        super();
    }

    /**
     * コンストラクタ
     * 
     * @param id
     * @param detail
     */
    public TriviaData(int id, String no, String title, String detail) {
        super();
        this.mId = id;
        this.mNo = no;
        this.mTitle = title;
        this.mDetail = detail;
        // Entries built this way start hidden, so isSecret stays true until setState changes it;
        // mAriviaId and mOrderId stay 0.
        this.mState = Consts.BOOK_STATUS_SECRET;
    }

    public TriviaData(int id, String no, String title, String detail,
            int state, int ariviaId) {
        super();
        this.mId = id;
        this.mNo = no;
        this.mTitle = title;
        this.mDetail = detail;
        this.mState = state;
        this.mAriviaId = ariviaId;
    }

    /**
     * トリビアIDの取得
     * 
     * @return mId
     */
    public int getId() {
        return mId;
    }

    /**
     * トリビアIDの設定
     * 
     * @param id トリビアID
     */
    public void setId(int id) {
        this.mId = id;
    }

    /**
     * トリビア番号の取得
     * 
     * @return mNo
     */
    public String getNo() {
        return mNo;
    }

    /**
     * トリビア番号の設定
     * 
     * @param no トリビア番号
     */
    public void setNo(String no) {
        this.mNo = no;
    }

    /**
     * トリビアタイトルの取得（日本語以外はリソースから取得）
     * 
     * @param context
     * @return string
     */
    public String getTitle(Context context) {
        // Locale.equals needs both language and country to match, so only a ja_JP default takes
        // the stored field; plain ja or any other locale reads the resource, which for id 3 means
        // position 2 with inner index TYPE_TITLE.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            return mTitle;
        }
        return UtilityTool.getLocalizeArrayText(context,
                R.array.array_trivia,
                mId - 1,
                TYPE_TITLE);
    }

    /**
     * トリビアタイトルの設定
     * 
     * @param title トリビアタイトル
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * トリビア内容の取得（日本語以外はリソースから取得）
     * 
     * @param context
     * @return string
     */
    public String getDetail(Context context) {
        // Uses the same locale rule as getTitle but reads the TYPE_DETAIL element, so setDetail
        // only affects what a Japan default locale sees.
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            return mDetail;
        }
        return UtilityTool.getLocalizeArrayText(context,
                R.array.array_trivia,
                mId - 1,
                TYPE_DETAIL);
    }

    /**
     * トリビア内容の設定
     * 
     * @param detail トリビア内容
     */
    public void setDetail(String detail) {
        this.mDetail = detail;
    }

    /**
     * @return state
     */
    public int getState() {
        return mState;
    }

    /**
     * @param state 設定する state
     */
    public void setState(int state) {
        this.mState = state;
    }

    /**
     * @return ariviaId
     */
    public int getAriviaId() {
        return mAriviaId;
    }

    /**
     * @param ariviaId 設定する ariviaId
     */
    public void setAriviaId(int ariviaId) {
        this.mAriviaId = ariviaId;
    }

    /**
     * @return mOrderId
     */
    public int getOrderId() {
        return mOrderId;
    }

    /**
     * @param orderId 設定する mOrderId
     */
    public void setOrderId(int orderId) {
        this.mOrderId = orderId;
    }

    /**
     * アリビア情報の確認
     * 
     * @return
     */
    public boolean checkLinkArivia() {
        // Only a positive id counts as a link, so 0 and negative ids both give false.
        if (mAriviaId > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 新規情報
     * 
     * @return
     */
    public boolean isNew() {
        if (getState() == Consts.BOOK_STATUS_NEW) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 未取得
     * 
     * @return
     */
    public boolean isSecret() {
        if (getState() == Consts.BOOK_STATUS_SECRET) {
            return true;
        } else {
            return false;
        }
    }

}
