package jp.co.alnevo.arivia.data;

import android.content.Context;

import java.io.Serializable;
import java.util.Locale;

import jp.co.alnevo.arivia.R;
import jp.co.alnevo.util.UtilityTool;

/**
 * あり鏡データ
 */
public class AriviaData implements Serializable {

	/** int:　id */
	private int mId;
	/** String：背番号 */
	private String mNo;
	/** String:　名前 */
	private String mName;
	/** String:　詳細 */
	private String mDetail;
	/** bimap:　アリビアが見つかったときの画像*/
	private byte[] mAriviaImage;
	/** int:　状態	1: new 0: 秘密 2: 取得 */
	private int mState;
	/** int:　Trivia id */
	private Integer mTriviaId;
	/** String:　heint*/
	private String mHint;
	/** int: パターン*/
	private int mPattern;
	/** bimap:　サムネイル*/
	private byte[] mThumImage;

	/** シリアルバージョンUID */
	private static final long serialVersionUID = -8739477765756036898L;

	// multi lang
	private static final int TYPE_NAME = 0;
	/**
	 * These indices select the name, detail or hint column of one entry in the localized arivia
	 * array.
	 */
	private static final int TYPE_DETAIL = 1;
	private static final int TYPE_HINT = 2;

	/**
	 * Constructor
	 *
	 * @param id id
	 * @param pattern パターン
	 */
	public AriviaData(int id, int pattern) {
		// This constructor sets only id and pattern; the text fields stay null, so getName,
		// getDetail and getHint return null under a Japan locale.
		this.mId = id;
		this.mPattern = pattern;
	}
	
	
	/**
	 * Constructor
	 *
	 * @param id
	 * @param no
	 * @param name
	 * @param detail
	 * @param ariviaImage
	 * @param state
	 * @param hint
	 * @param pattern
	 * @param thumImage
	 */
	public AriviaData(int id, String no, String name, String detail, byte[] ariviaImage, int state, String hint, int pattern, byte[] thumImage) {
		// A null trivia id means this entry is linked to no trivia.
		this(id, no, name, detail, ariviaImage, state, null, hint, pattern, thumImage);
	}
	
	/**
	 * Constructor
	 *
	 * @param id
	 * @param no
	 * @param name
	 * @param detail
	 * @param ariviaImage
	 * @param state
	 * @param triviaId
	 * @param hint
	 * @param pattern
	 * @param thumImage
	 */
	public AriviaData(int id, String no, String name, String detail, byte[] ariviaImage, int state, Integer triviaId, String hint, int pattern, byte[] thumImage) {
		this.mId = id;
		this.mNo = no;
		this.mName = name;
		this.mDetail = detail;
		this.mAriviaImage = ariviaImage;
		this.mState = state;
		this.mTriviaId = triviaId;
		this.mHint = hint;
		this.mPattern = pattern;
		this.mThumImage = thumImage;
	}


	/**
	 * @return the id
	 */
	public int getId() {
		return mId;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.mId = id;
	}

	/**
	 * @return the no
	 */
	public String getNo() {
		return mNo;
	}

	/**
	 * @param no the no to set
	 */
	public void setNo(String no) {
		this.mNo = no;
	}
	
	/**
	 * @param context context
	 * @return the name
	 */
	public String getName(Context context) {
		// The stored name is used only when the default locale equals Locale.JAPAN exactly
		// (ja_JP), so plain "ja" goes to the array. Other locales read row mId - 1 of
		// array_arivia, so ids are 1-based: id 1 reads row 0.
		return (Locale.JAPAN.equals(Locale.getDefault()) 
				? this.mName 
				: UtilityTool.getLocalizeArrayText(context, R.array.array_arivia, this.mId - 1, TYPE_NAME));
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.mName = name;
	}

	/**
	 * @param context context
	 * @return the detail
	 */
	public String getDetail(Context context) {
		// This follows the same locale rule as getName, reading the detail column of row mId - 1.
		return (Locale.JAPAN.equals(Locale.getDefault()) 
				? this.mDetail 
				: UtilityTool.getLocalizeArrayText(context, R.array.array_arivia, this.mId - 1, TYPE_DETAIL));
	}

	/**
	 * @param detail the detail to set
	 */
	public void setDetail(String detail) {
		this.mDetail = detail;
	}

	/**
	 * @return the ariviaImage
	 */
	public byte[] getAriviaImage() {
		return mAriviaImage;
	}

	/**
	 * @param ariviaImage the ariviaImage to set
	 */
	public void setAriviaImage(byte[] ariviaImage) {
		this.mAriviaImage = ariviaImage;
	}

	/**
	 * @return the state
	 */
	public int getState() {
		return mState;
	}

	/**
	 * @param state the state to set
	 */
	public void setState(int state) {
		this.mState = state;
	}

	/**
	 * @return the triviaId
	 */
	public Integer getTriviaId() {
		return mTriviaId;
	}

	/**
	 * @param triviaId the triviaId to set
	 */
	public void setTriviaId(int triviaId) {
		// The int argument is autoboxed, so this setter can never put the trivia id back to null.
		this.mTriviaId = triviaId;
	}

	/**
	 * @param context context
	 * @return the hint
	 */
	public String getHint(Context context) {
		// This follows the same locale rule as getName, reading the hint column of row mId - 1.
		return (Locale.JAPAN.equals(Locale.getDefault()) 
				? this.mHint 
				: UtilityTool.getLocalizeArrayText(context, R.array.array_arivia, this.mId - 1, TYPE_HINT));
	}

	/**
	 * @param hint the hint to set
	 */
	public void setHint(String hint) {
		this.mHint = hint;
	}

	/**
	 * @return the pattern
	 */
	public int getPattern() {
		return mPattern;
	}

	/**
	 * @param pattern the pattern to set
	 */
	public void setPattern(int pattern) {
		this.mPattern = pattern;
	}

	/**
	 * @return the thumImage
	 */
	public byte[] getThumImage() {
		return mThumImage;
	}

	/**
	 * @param thumImage the thumImage to set
	 */
	public void setThumImage(byte[] thumImage) {
		this.mThumImage = thumImage;
	}
	
	/**
	 * is new
	 *
	 * @return true or false
	 */
	public boolean isNew() {
		// A state of BOOK_STATUS_GET makes both isNew and isSecret false.
		return (getState() == Consts.BOOK_STATUS_NEW);
	}
	
	/**
	 * is not get yet
	 *
	 * @return true or false
	 */
	public boolean isSecret() {
		return (getState() == Consts.BOOK_STATUS_SECRET);
	}
	
}
