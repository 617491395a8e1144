/*
 * Holds the player's saved game state as one serializable object: timestamps, colony level,
 * motivation, sugar counts, three effect statuses, a trivia count, capacity, the acquired arivia
 * list, two probability maps and a set of function flags. The constructor sets the starting
 * values. The other methods read or change single fields, and a few helpers add, subtract,
 * increment or switch statuses. updateStatusHigh raises one status chosen by an effect type, and
 * updateStatusLow returns that same status to normal. Nothing here clamps or validates values, so
 * callers must keep values in range.
 */
package jp.co.alnevo.arivia.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * ユーザー情報クラス
 */
public class UserData implements Serializable {

    /**
     * Changing it breaks deserialization of saved instances written under the old value.
     */
    private static final long serialVersionUID = -3321348295192638317L;

    // ====================================================================
    // メンバ変数
    // ====================================================================
    private Date mLastTime;
    /**
     * Starts at 1; colonyLevelUp adds 1 with no upper bound.
     */
    private int mColonyLevel;
    /**
     * Starts at 100; noMotivation is true only when it is exactly 0.
     */
    private int mMotivation;
    /**
     * Stored as a long, unlike mSugarCountMax, so the add and subtract helpers work in long
     * arithmetic.
     */
    private long mSugarCountCurrent;
    private int mSugarCountMax;

    private int mStatusSweet;
    private int mStatusMotivation;
    private int mStatusTrivia;

    /**
     * getDayOmikuji turns null into an empty string, while getSnsPostDate returns null as stored.
     */
    private String mDayOmikuji;
    private String mSnsPostDate;
    private int mGetNormalTriviaCount;

    /**
     * Starts at 3; addGetArivia does not compare the list size against it.
     */
    private int mMaxCapacity;
    /**
     * Never null after construction, which addGetArivia relies on; setGetAriviaList can replace it
     * with another list.
     */
    private ArrayList<AriviaData> mGetAriviaList;

    private Date mLatestTime;
    /**
     * Unlike the other two dates, its getter has no fallback and returns null when unset.
     */
    private Date mTemporaryTime;
    /**
     * Both probability maps stay null until their setters run, because the constructor never
     * assigns them.
     */
    private HashMap<Integer, Integer> mSweetProbabilityMap;
    private HashMap<Integer, Integer> mTriviaProbabilityMap;
    private float mSpeedLevl;
    private boolean mFuncSweetRare;
    private boolean mFuncAuto;
    private int mFuncMotivation2;
    private int mFuncMotivation3;
    private int mFuncGetCal;
    private boolean mFuncBoost;
    private boolean mFuncGlasses;

    // ====================================================================
    // コンストラクタ
    // ====================================================================
    public UserData() {
        super();

        this.mColonyLevel = 1;
        this.mMotivation = 100;
        this.mSugarCountCurrent = 0L;
        this.mSugarCountMax = 5;

        // All three statuses start at STATUS_NORMAL, which is the same value updateStatusLow
        // restores.
        this.mStatusSweet = Consts.STATUS_NORMAL;
        this.mStatusMotivation = Consts.STATUS_NORMAL;
        this.mStatusTrivia = Consts.STATUS_NORMAL;

        this.mGetNormalTriviaCount = 0;

        this.mMaxCapacity = 3;
        // Consts.MAX_COUNT_ARIVIA only sizes the backing array; the list can still grow past it.
        this.mGetAriviaList = new ArrayList<AriviaData>(Consts.MAX_COUNT_ARIVIA);

        // mSpeedLevl at 1.0F and mFuncGetCal at 1 are the only function values that do not start
        // at false or 0.
        this.mSpeedLevl = 1.0F;
        this.mFuncSweetRare = false;
        this.mFuncAuto = false;
        this.mFuncMotivation2 = 0;
        this.mFuncMotivation3 = 0;
        this.mFuncGetCal = 1;
        this.mFuncBoost = false;
        this.mFuncGlasses = false;
    }

    /**
     * @return mLastTime
     */
    public Date getLastTime() {
        // A null time yields the current time, so callers never see null. Nothing is stored,
        // though, so each call returns a new Date and two calls can differ.
        if (mLastTime != null) {
            return mLastTime;
        }
        return new Date();
    }

    /**
     * @param lastTime 設定する mLastTime
     */
    public void setLastTime(Date lastTime) {
        this.mLastTime = lastTime;
    }

    /**
     * @return mLatestTime
     */
    public Date getLatestTime() {
        // Uses the same null fallback as getLastTime.
        if (mLatestTime != null) {
            return mLatestTime;
        }
        return new Date();
    }

    /**
     * @param latestTime 設定する mLatestTime
     */
    public void setLatestTime(Date latestTime) {
        this.mLatestTime = latestTime;
    }

    /**
     * @return colonyLevel
     */
    public int getColonyLevel() {
        return mColonyLevel;
    }

    /**
     * @param colonyLevel 設定する colonyLevel
     */
    public void setColonyLevel(int colonyLevel) {
        this.mColonyLevel = colonyLevel;
    }

    /**
     * コロニーレベルUP
     */
    public void colonyLevelUp() {
        this.mColonyLevel++;
    }

    /**
     * @return motivation
     */
    public int getMotivation() {
        return mMotivation;
    }

    /**
     * @param motivation 設定する motivation
     */
    public void setMotivation(int motivation) {
        this.mMotivation = motivation;
    }

    /**
     * やる気ゼロか
     * 
     * @return
     */
    public boolean noMotivation() {
        // A negative motivation is not zero, so it returns false.
        if (mMotivation == 0) {
            return true;
        }
        return false;
    }

    /**
     * @return sugarCountCurrent
     */
    public long getSugarCountCurrent() {
        return mSugarCountCurrent;
    }

    /**
     * @param sugarCountCurrent 設定する sugarCountCurrent
     */
    public void setSugarCountCurrent(long sugarCountCurrent) {
        this.mSugarCountCurrent = sugarCountCurrent;
    }

    /**
     * 現在の角糖の数を増やす
     * 
     * @param addSugar
     */
    public void addSugarCountCurrent(long addSugar) {
        // Nothing bounds the sum against mSugarCountMax; it is stored as is.
        this.mSugarCountCurrent += addSugar;
    }

    /**
     * 現在の角糖の数を減らす
     * 
     * @param subSugar
     */
    public void subSugarCountCurrent(long subSugar) {
        // There is no floor at zero: subtracting 8 from 5 leaves -3.
        this.mSugarCountCurrent -= subSugar;
    }

    /**
     * @return sugarCountMax
     */
    public int getSugarCountMax() {
        return mSugarCountMax;
    }

    /**
     * @param sugarCountMax 設定する sugarCountMax
     */
    public void setSugarCountMax(int sugarCountMax) {
        this.mSugarCountMax = sugarCountMax;
    }

    /**
     * @return statusSweet
     */
    public int getStatusSweet() {
        return mStatusSweet;
    }

    /**
     * @param statusSweet 設定する statusSweet
     */
    public void setStatusSweet(int statusSweet) {
        this.mStatusSweet = statusSweet;
    }

    /**
     * @return statusMotivation
     */
    public int getStatusMotivation() {
        return mStatusMotivation;
    }

    /**
     * @param statusMotivation 設定する statusMotivation
     */
    public void setStatusMotivation(int statusMotivation) {
        this.mStatusMotivation = statusMotivation;
    }

    /**
     * @return statusTrivia
     */
    public int getStatusTrivia() {
        return mStatusTrivia;
    }

    /**
     * @param statusTrivia 設定する statusTrivia
     */
    public void setStatusTrivia(int statusTrivia) {
        this.mStatusTrivia = statusTrivia;
    }

    /**
     * ステータス状態を高くする
     * (1:スイーツ 2:やる気 3:トリビア 以外は何もしない)
     * 
     * @param effectType
     */
    public void updateStatusHigh(int effectType) {
        // Effect types other than the three Consts values fall through with no change, and each
        // call touches at most one status.
        if (effectType == Consts.EFFECT_SWEET) {
            this.mStatusSweet = Consts.STATUS_HIGH;
        } else if (effectType == Consts.EFFECT_MOTIVATION) {
            this.mStatusMotivation = Consts.STATUS_HIGH;
        } else if (effectType == Consts.EFFECT_TRIVIA) {
            this.mStatusTrivia = Consts.STATUS_HIGH;
        }
    }

    /**
     * ステータス状態を元に戻す
     * 
     * @param effectType
     */
    public void updateStatusLow(int effectType) {
        // Effect types other than the three Consts values also leave every status unchanged here,
        // so a High call followed by a Low call with the same type restores the starting status.
        if (effectType == Consts.EFFECT_SWEET) {
            this.mStatusSweet = Consts.STATUS_NORMAL;
        } else if (effectType == Consts.EFFECT_MOTIVATION) {
            this.mStatusMotivation = Consts.STATUS_NORMAL;
        } else if (effectType == Consts.EFFECT_TRIVIA) {
            this.mStatusTrivia = Consts.STATUS_NORMAL;
        }
    }

    /**
     * @return dayOmikuji
     */
    public String getDayOmikuji() {
        return mDayOmikuji == null ? "" : mDayOmikuji;
    }

    /**
     * @param dayOmikuji 設定する dayOmikuji
     */
    public void setDayOmikuji(String dayOmikuji) {
        this.mDayOmikuji = dayOmikuji;
    }

    /**
     * @return snsPostDate
     */
    public String getSnsPostDate() {
        return mSnsPostDate;
    }

    /**
     * @param snsPostDate 設定する snsPostDate
     */
    public void setSnsPostDate(String snsPostDate) {
        this.mSnsPostDate = snsPostDate;
    }

    /**
     * @return getNormalTriviaCount
     */
    public int getGetNormalTriviaCount() {
        return mGetNormalTriviaCount;
    }

    /**
     * @param getNormalTriviaCount 設定する getNormalTriviaCount
     */
    public void setGetNormalTriviaCount(int getNormalTriviaCount) {
        this.mGetNormalTriviaCount = getNormalTriviaCount;
    }

    /**
     * 通常トリビア取得数を1増やす
     */
    public void addGetNormalTriviaCount() {
        // Adds exactly 1; setGetNormalTriviaCount can still set any value.
        this.mGetNormalTriviaCount++;
    }

    /**
     * @return mMaxCapacity
     */
    public int getMaxCapacity() {
        return mMaxCapacity;
    }

    /**
     * @param maxCapacity 設定する mMaxCapacity
     */
    public void setMaxCapacity(int maxCapacity) {
        this.mMaxCapacity = maxCapacity;
    }

    /**
     * @return getAriviaList
     */
    public ArrayList<AriviaData> getGetAriviaList() {
        // Returns the live list, so changes made by a caller alter this object's state.
        return mGetAriviaList;
    }

    /**
     * @param getAriviaList 設定する getAriviaList
     */
    public void setGetAriviaList(ArrayList<AriviaData> getAriviaList) {
        this.mGetAriviaList = getAriviaList;
    }

    /**
     * @param arivia 追加する アリビア
     */
    public void addGetArivia(AriviaData arivia) {
        // Appends even when the list already holds mMaxCapacity items or contains the same
        // AriviaData.
        this.mGetAriviaList.add(arivia);
    }

    /**
     * @return mSweetProbabilityMap
     */
    public HashMap<Integer, Integer> getSweetProbabilityMap() {
        // Returns the stored map, or null if setSweetProbabilityMap has never been called.
        return mSweetProbabilityMap;
    }

    /**
     * @param sweetProbabilityMap 設定する mSweetProbabilityMap
     */
    public void setSweetProbabilityMap(
            HashMap<Integer, Integer> sweetProbabilityMap) {
        // Stores the given map reference, so later changes by the caller show up here.
        this.mSweetProbabilityMap = sweetProbabilityMap;
    }

    /**
     * @return mTriviaProbabilityMap
     */
    public HashMap<Integer, Integer> getTriviaProbabilityMap() {
        return mTriviaProbabilityMap;
    }

    /**
     * @param triviaProbabilityMap 設定する mTriviaProbabilityMap
     */
    public void setTriviaProbabilityMap(
            HashMap<Integer, Integer> triviaProbabilityMap) {
        this.mTriviaProbabilityMap = triviaProbabilityMap;
    }

    /**
     * mTemporaryTime を返します
     * 
     * @return mTemporaryTime
     */
    public Date getTemporaryTime() {
        // May return null, unlike getLastTime and getLatestTime.
        return mTemporaryTime;
    }

    /**
     * mTemporaryTime を設定します
     * 
     * @param temporaryTime 設定する mTemporaryTime
     */
    public void setTemporaryTime(Date temporaryTime) {
        this.mTemporaryTime = temporaryTime;
    }

    /**
     * mSpeedLevl を返します
     * 
     * @return mSpeedLevl
     */
    public float getSpeedLevl() {
        return mSpeedLevl;
    }

    /**
     * mSpeedLevl を設定します
     * 
     * @param speedLevl 設定する mSpeedLevl
     */
    public void setSpeedLevl(float speedLevl) {
        this.mSpeedLevl = speedLevl;
    }

    /**
     * mFuncSweetRare を返します
     * 
     * @return mFuncSweetRare
     */
    public boolean getFuncSweetRare() {
        return mFuncSweetRare;
    }

    /**
     * mFuncSweetRare を設定します
     * 
     * @param funcSweetRare 設定する mFuncSweetRare
     */
    public void setFuncSweetRare(boolean funcSweetRare) {
        this.mFuncSweetRare = funcSweetRare;
    }

    /**
     * mFuncAuto を返します
     * 
     * @return mFuncAuto
     */
    public boolean getFuncAuto() {
        return mFuncAuto;
    }

    /**
     * mFuncAuto を設定します
     * 
     * @param funcAuto 設定する mFuncAuto
     */
    public void setFuncAuto(boolean funcAuto) {
        this.mFuncAuto = funcAuto;
    }

    /**
     * mFuncMotivation2 を返します
     * 
     * @return mFuncMotivation2
     */
    public int getFuncMotivation2() {
        return mFuncMotivation2;
    }

    /**
     * mFuncMotivation2 を設定します
     * 
     * @param funcMotivation2 設定する mFuncMotivation2
     */
    public void setFuncMotivation2(int funcMotivation2) {
        this.mFuncMotivation2 = funcMotivation2;
    }

    /**
     * mFuncMotivation3 を返します
     * 
     * @return mFuncMotivation3
     */
    public int getFuncMotivation3() {
        return mFuncMotivation3;
    }

    /**
     * mFuncMotivation3 を設定します
     * 
     * @param funcMotivation3 設定する mFuncMotivation3
     */
    public void setFuncMotivation3(int funcMotivation3) {
        this.mFuncMotivation3 = funcMotivation3;
    }

    /**
     * mFuncGetCal を返します
     * 
     * @return mFuncGetCal
     */
    public int getFuncGetCal() {
        return mFuncGetCal;
    }

    /**
     * mFuncGetCal を設定します
     * 
     * @param funcGetCal 設定する mFuncGetCal
     */
    public void setFuncGetCal(int funcGetCal) {
        this.mFuncGetCal = funcGetCal;
    }

    /**
     * mFuncBoost を返します
     * 
     * @return mFuncBoost
     */
    public boolean getFuncBoost() {
        return mFuncBoost;
    }

    /**
     * mFuncBoost を設定します
     * 
     * @param funcBoost 設定する mFuncBoost
     */
    public void setFuncBoost(boolean funcBoost) {
        this.mFuncBoost = funcBoost;
    }

    /**
     * mFuncGlasses を返します
     * 
     * @return mFuncGlasses
     */
    public boolean getFuncGlasses() {
        return mFuncGlasses;
    }

    /**
     * mFuncGlasses を設定します
     * 
     * @param funcGlasses 設定する mFuncGlasses
     */
    public void setFuncGlasses(boolean funcGlasses) {
        this.mFuncGlasses = funcGlasses;
    }

}
