package jp.co.alnevo.arivia.data;

/**
 * コロニーレベルデータ
 */
public class ColonyData  {

	/** id */
	private int mId;
	/** コロニーLv */
	private int mColonyLv;
	/** 必要カロリー */
	private int mNeedSugar;
	/** 最大スイートポイント */
	private int mMaxSweet;
	/** 最大運搬積載量 */
	private int mMaxCapacity;
	/**
	 * @return the id
	 */
	public int getId() {
		// This is a plain bean with no validation, and unlike the other data classes it is not
		// Serializable.
		return mId;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.mId = id;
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
	 * @return the needSugar
	 */
	public int getNeedSugar() {
		// This is the calorie amount needed for this colony level; nothing here rejects zero or
		// negative values.
		return mNeedSugar;
	}
	/**
	 * @param needSugar the needSugar to set
	 */
	public void setNeedSugar(int needSugar) {
		this.mNeedSugar = needSugar;
	}
	/**
	 * @return the maxSweet
	 */
	public int getMaxSweet() {
		return mMaxSweet;
	}
	/**
	 * @param maxSweet the maxSweet to set
	 */
	public void setMaxSweet(int maxSweet) {
		this.mMaxSweet = maxSweet;
	}
	/**
	 * @return the maxCapacity
	 */
	public int getMaxCapacity() {
		return mMaxCapacity;
	}
	/**
	 * @param maxCapacity the maxCapacity to set
	 */
	public void setMaxCapacity(int maxCapacity) {
		this.mMaxCapacity = maxCapacity;
	}
}
