package jp.co.alnevo.arivia.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

/**
 *	お知らせの情報（アプリC・アリマガ）
 */
public class InformationElementData implements Serializable {
	
	/**
	 * serial version ID
	 */
	private static final long serialVersionUID = -674973577361673246L;
	/** 情報ID */
	@JsonProperty("id")
	private int mId;
	/** 情報の表題 */
	@JsonProperty("title")
	private String mTitle;
	/** 内容 */
	@JsonProperty("message")
	private String mMessage;	
	/** 画像URL */
	@JsonProperty("imageUrl")
	private String mImageUrl;	
	/** ページURL */
	@JsonProperty("moveUrl")
	private String mMoveUrl;
	/** カロリー */
	@JsonProperty("getCal")
	private int mGetCal;
	
	/** bimap:　アイコン*/
	@JsonIgnore
	private byte[] mBitmapArray = null;
			
	/**
	 * @return id
	 */
	public int getId() {
		return mId;
	}
	
	/**
	 * @param id setter
	 */
	public void setId(int id) {
		this.mId = id;
	}
	
	/**
	 * @return title
	 */
	public String getTitle() {
		return mTitle;
	}
	
	/**
	 * @param title setter
	 */
	public void setTitle(String title) {
		this.mTitle = title;
	}
	
	/**
	 * @return message
	 */
	public String getMessage() {
		return mMessage;
	}
	
	/**
	 * @param message setter
	 */
	public void setMessage(String message) {
		this.mMessage = message;
	}	
	
	/**
	 * @return image url
	 */
	public String getImageUrl() {
		return mImageUrl;
	}
	
	/**
	 * @param imageUrl setter
	 */
	public void setImageUrl(String imageUrl) {
		this.mImageUrl = imageUrl;
	}
	
	/**
	 * @return move url
	 */
	public String getMoveUrl() {
		return mMoveUrl;
	}
	
	/**
	 * @param moveUrl setter
	 */
	public void setMoveUrl(String moveUrl) {
		this.mMoveUrl = moveUrl;
	}
	
	/**
	 * @return get cal
	 */
	public int getGetCal() {
		return mGetCal;
	}
	
	/**
	 * @param getCal setter
	 */
	public void setGetCal(int getCal) {
		this.mGetCal = getCal;
	}
	
	/**
	 * @param bitmap serialize bitmap
	 */
	public void serializeBitmap(Bitmap bitmap) {
		// A null bitmap is ignored and any earlier bytes stay in place, so getBitmap keeps
		// returning the old image.
		if (bitmap != null) {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect. The bytes exist because
			// Bitmap is not Serializable.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bout);
			mBitmapArray = bout.toByteArray();
		}
	}
	
	/**
	 * @return bitmap
	 */
	public Bitmap getBitmap() {
		// Each call decodes a new Bitmap from the stored bytes, so callers should reuse the result
		// rather than call this repeatedly.
		return  mBitmapArray == null ? null : BitmapFactory.decodeByteArray(mBitmapArray,0, mBitmapArray.length);
	}
	
}
