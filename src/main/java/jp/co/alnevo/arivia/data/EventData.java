package jp.co.alnevo.arivia.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * イベントを保存
 */
public class EventData implements Serializable {
	/** 穴の外側 */
	public static final int FRAME_TYPE_GOD = 1;
	/** 穴の中 */
	public static final int FRAME_TYPE_ANT = 2;
	
	/** int:　イベント番号 */
	private int mEventNo;
	/** int:　イベント番号(同一条件に再発つきだし) */
	private int mEventSubNo;
	/** String:　イベントのメッセージ */
	private String mEventMessage;
	/** 枠の画像 */
	private int mFrameType;
	/** View number and image */
	private ArrayList<TutorialPageData> mViewPageDataList;



	/**
	 * If the fields change while this UID stays the same, or the UID changes, any stored or passed
	 * instance of this class fails to deserialize.
	 */
	private static final long serialVersionUID = -5608983245286032477L;

	/**
	 * @return the eventNo
	 */
	public int getEventNo() {
		return mEventNo;
	}

	/**
	 * @param eventNo the eventNo to set
	 */
	public void setEventNo(int eventNo) {
		// The event number and sub number together identify one repeat of an event raised under
		// the same condition.
		this.mEventNo = eventNo;
	}

	/**
	 * @return the eventSubNo
	 */
	public int getEventSubNo() {
		return mEventSubNo;
	}

	/**
	 * @param eventSubNo the eventSubNo to set
	 */
	public void setEventSubNo(int eventSubNo) {
		this.mEventSubNo = eventSubNo;
	}

	/**
	 * @return the eventMessage
	 */
	public String getEventMessage() {
		return mEventMessage;
	}

	/**
	 * @param eventMessage the eventMessage to set
	 */
	public void setEventMessage(String eventMessage) {
		this.mEventMessage = eventMessage;
	}

	/**
	 * @return the frameType
	 */
	public int getFrameType() {
		return mFrameType;
	}

	/**
	 * @param frameType the frameType to set
	 */
	public void setFrameType(int frameType) {
		this.mFrameType = frameType;
	}

	/**
	 * @return boolean result
	 */
	public boolean checkFrameAnt() {
		// This is true only for FRAME_TYPE_ANT. The default 0, FRAME_TYPE_GOD and any other value
		// all count as false.
		return mFrameType == FRAME_TYPE_ANT;
	}

	/**
	 * @return the viewPageDataList
	 */
	public ArrayList<TutorialPageData> getViewPageDataList() {
		// This returns the held list itself, not a copy, and it is null until a list is set.
		return mViewPageDataList;
	}

	/**
	 * @param viewPageDataList the viewPageDataList to set
	 */
	public void setViewPageDataList(ArrayList<TutorialPageData> viewPageDataList) {
		this.mViewPageDataList = viewPageDataList;
	}

}
