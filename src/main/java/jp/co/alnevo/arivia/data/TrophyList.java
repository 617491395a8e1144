/*
 * Keeps trophies in a LinkedHashMap keyed by id. Iteration follows first insertion order, and
 * calling add with an existing id replaces that trophy in its old position.
 */
package jp.co.alnevo.arivia.data;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * トロフィー一覧クラス
 */
public class TrophyList implements Serializable {

    private static final long serialVersionUID = -2137438578636805910L;

    private LinkedHashMap<String, TrophyData> mTrophyMap;

    public TrophyList() {
        mTrophyMap = new LinkedHashMap<String, TrophyData>();
    }

    /**
     * Returns the live map, so changes made through it change this list.
     */
    public LinkedHashMap<String, TrophyData> getTrophyMap() {
        return mTrophyMap;
    }

    public void setTrophyMap(LinkedHashMap<String, TrophyData> trophyMap) {
        this.mTrophyMap = trophyMap;
    }

    public void add(String id, TrophyData trophy) {
        this.mTrophyMap.put(id, trophy);
    }
    
    public TrophyData get(String id) {
        // Returns null for an id that was never added.
        return this.mTrophyMap.get(id);
    }
    
    public int size() {
        return this.mTrophyMap.size();
    }
}
