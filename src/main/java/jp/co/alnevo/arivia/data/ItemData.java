package jp.co.alnevo.arivia.data;

/**
 * アイテムデータモデル
 */
public class ItemData {
	
	/** 複数回 */
	public static final int BUY_TYPE_MANY = 0;
	/** 一回のみ */
	public static final int BUY_TYPE_ONCE = 1;
	/** string: アイテムID */
	private String mItemId;
	/** string: アイテム名 */
	private String mItemName;
	/** string: 説明 */
	private String mExplain;
	/** 購入タイプ */
	private int mType;
	/** int:　画像　コレクション */
	private int mImageType;
	/** int:　値段 */
	private int mMoney;
	/** int:　エペクト種類 */
	private int mEffectType;
	/** int:　購入　or 使用済み */
	private int mStatus;
	/** String:　消後期限 */
	private String mExpireDate;
	/** int:　コロニーLv限定 */
	private int mColonyLv;
	
	/**
	 * @return the id
	 */
	public String getItemId() {
		return mItemId;
	}
	
	/**
	 * @param itemId the id to set
	 */
	public void setItemId(String itemId) {
		this.mItemId = itemId;
	}
	
	/**
	 * @return the itemName
	 */
	public String getItemName() {
		return mItemName;
	}
	
	/**
	 * @param itemName the itemName to set
	 */
	public void setItemName(String itemName) {
		this.mItemName = itemName;
	}
	
	/**
	 * @return the explain
	 */
	public String getExplain() {
		return mExplain;
	}

	/**
	 * @param explain the explain to set
	 */
	public void setExplain(String explain) {
		this.mExplain = explain;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return mType;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.mType = type;
	}

	/**
	 * @return the imageType
	 */
	public int getImageType() {
		return mImageType;
	}

	/**
	 * @param imageType the imageType to set
	 */
	public void setImageType(int imageType) {
		this.mImageType = imageType;
	}
	
	/**
	 * @return the Value
	 */
	public int getMoney() {
		return mMoney;
	}

	/**
	 * @param value the value to set
	 */
	public void setMoney(int value) {
		this.mMoney = value;
	}

	/**
	 * @return the effectType
	 */
	public int getEffectType() {
		return mEffectType;
	}

	/**
	 * @param effectType the effectType to set
	 */
	public void setEffectType(int effectType) {
		this.mEffectType = effectType;
	}
	
	/**
	 * @return the status（購入されたか、購入数量）
	 */
	public int getStatus() {
		// Status holds either a bought or used flag or a bought quantity, depending on the item.
		return mStatus;
	}

	/**
	 * @param status the status(購入されたか、購入数量)を設置
	 */
	public void setStatus(int status) {
		this.mStatus = status;
	}

	/**
	 * @return the expireDate
	 */
	public String getExpireDate() {
		return mExpireDate;
	}

	/**
	 * @param expireDate the expireDate to set
	 */
	public void setExpireDate(String expireDate) {
		this.mExpireDate = expireDate;
	}

	/**
	 * @return the colonyLv
	 */
	public int getColonyLv() {
		return mColonyLv;
	}

	/**
	 * @param colonyLv the colonyLv to set
	 */
	public void setColonyLv(int colonyLv) {
		this.mColonyLv = colonyLv;
	}
	
	/**
	 * Only BUY_TYPE_ONCE returns true; BUY_TYPE_MANY and any unknown type count as buyable many
	 * times.
	 */
	public boolean isBuyOnce() {
		return (BUY_TYPE_ONCE == this.getType());
	}
	
}
