/*
 * Wraps the list of information entries read from the JSON key "Information"; the list starts
 * empty, so getInfoList returns null only after setInfoList(null).
 */
package jp.co.alnevo.arivia.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * 情報データモデル
 */
public class InformationData {
	
	/** 
	 * data list 
	 */
	@JsonProperty("Information")
	public ArrayList<InformationElementData> mInfoList = new ArrayList<InformationElementData>();

	/**
	 * @param infoList setter
	 */
	public void setInfoList(ArrayList<InformationElementData> infoList) {
		// Keeps the caller's list object itself, so later changes to it show through getInfoList.
		this.mInfoList = infoList;
	}

	/**
	 * @return getter
	 */
	public ArrayList<InformationElementData> getInfoList() {
		return this.mInfoList;
	}
}
