package jp.co.alnevo.arivia.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;

import jp.co.alnevo.util.UtilityTool;

/**
 * アプリ内記録モデル
 */
public class RecordData implements Serializable{

	/**
	 * シリアルバージョンUID
	 */
	private static final long serialVersionUID = -608631117734599042L;
	
	/** 型の種類 */
	private String mType;
	
	/** 記録 */
	private long mRecord;
	
	/** 更新日 */
	private Date mModified;
	
	/**
	 * constructor
	 * @param type type　記録種類
	 * @param record record 記録
	 * @param modified modified　最終更新日
	 */
	public RecordData(String type, long record, String modified) {
		super();
		this.mType = type;
		this.mRecord = record;
		// A null or empty modified string falls back to the current time instead of being parsed.
		if (TextUtils.isEmpty(modified)) {
			this.mModified = new Date();
		} else {
			// The string must use the pattern yyyy-MM-dd HH:mm:ss, for example "2000-01-31
			// 13:05:00".
			this.mModified = UtilityTool.getDate("yyyy-MM-dd HH:mm:ss", modified);
		}
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return mType;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.mType = type;
	}

	/**
	 * @return the record
	 */
	public long getRecord() {
		return mRecord;
	}

	/**
	 * @param record the record to set
	 */
	public void setRecord(long record) {
		this.mRecord = record;
	}

	/**
	 * @return the modified
	 */
	public Date getModified() {
		return mModified;
	}

	/**
	 * @param modified the modified to set
	 */
	public void setModified(Date modified) {
		this.mModified = modified;
	}
}
