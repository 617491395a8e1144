/*
 * Holds one trophy's identifier, description, state, type and step progress as a mutable
 * serializable value, which TrophyList keys by the same string id. The four-argument constructor
 * delegates to the six-argument one with both step counts set to 0, so a trophy without steps
 * reads 0 of 0. Progress is either advanced one step at a time by incrementCurrentSteps or set
 * outright.
 */
package jp.co.alnevo.arivia.data;

import java.io.Serializable;

/**
 * トロフィー情報クラス
 */
public class TrophyData implements Serializable {

    /**
     * Changing it breaks deserialization of instances serialized under the old value.
     */
    private static final long serialVersionUID = -6100312848222670858L;
    
    private String mId;
    private String mDescription;
    private int mState;
    private int mType;
    private int mCurrentSteps;
    private int mTotalSteps;

    public TrophyData(String id, String description,
            int state, int type) {
        // Delegating with 0 current and 0 total steps keeps all field assignment in the
        // six-argument constructor.
        this(id, description, state, type, 0, 0);
    }

    public TrophyData(String id, String description,
            int state, int type, int currentSteps, int totalSteps) {
        this.mId = id;
        this.mDescription = description;
        this.mState = state;
        this.mType = type;
        this.mCurrentSteps = currentSteps;
        this.mTotalSteps = totalSteps;
    }
    
    /**
     * mId
     * @return mId
     */
    public String getId() {
        return mId;
    }
    /**
     * @param id 設定する id
     */
    public void setId(String id) {
        this.mId = id;
    }
    /**
     * mDescription
     * @return mDescription
     */
    public String getDescription() {
        return mDescription;
    }
    /**
     * @param description 設定する description
     */
    public void setDescription(String description) {
        this.mDescription = description;
    }
    /**
     * mState
     * @return mState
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
     * mType
     * @return mType
     */
    public int getType() {
        return mType;
    }
    /**
     * @param type 設定する type
     */
    public void setType(int type) {
        this.mType = type;
    }
    /**
     * mCurrentSteps
     * @return mCurrentSteps
     */
    public int getCurrentSteps() {
        return mCurrentSteps;
    }
    /**
     * @param currentSteps 設定する currentSteps
     */
    public void setCurrentSteps(int currentSteps) {
        this.mCurrentSteps = currentSteps;
    }
    
    public void incrementCurrentSteps() {
        // There is no check against mTotalSteps, so the count can pass the total; with a total of
        // 5, a sixth call gives 6 of 5.
        this.mCurrentSteps++;
    }
    
    /**
     * mTotalSteps
     * @return mTotalSteps
     */
    public int getTotalSteps() {
        return mTotalSteps;
    }
    /**
     * @param totalSteps 設定する totalSteps
     */
    public void setTotalSteps(int totalSteps) {
        this.mTotalSteps = totalSteps;
    }

    /**
     * @return serialVersionUID
     */
    public static long getSerialversionuid() {
        // Exposes the same constant that Serializable uses for version matching.
        return serialVersionUID;
    }

}
