/*
 * Holds one tutorial page: its tutorial and page numbers, Japanese title and note, and raw image
 * bytes, all filled through setters after default construction. Title and note come from the
 * stored fields only under a Locale.JAPAN default. Otherwise both are looked up in string-array
 * resources, using the two one-based numbers as outer and inner indexes.
 */
package jp.co.alnevo.arivia.data;

import android.content.Context;

import java.io.Serializable;
import java.util.Locale;

import jp.co.alnevo.arivia.R;
import jp.co.alnevo.util.UtilityTool;

/**
 * チュートリアルページ情報クラス
 */
public class TutorialPageData implements Serializable {

    private static final long serialVersionUID = -6338937283102571093L;

    private int mTutorialNo;
    private int mPageNo;
    private String mTitle;
    private String mNote;
    private byte[] mImage;

    /**
     * @return tutorialNo
     */
    public int getTutorialNo() {
        return mTutorialNo;
    }

    /**
     * @param tutorialNo 設定する tutorialNo
     */
    public void setTutorialNo(int tutorialNo) {
        this.mTutorialNo = tutorialNo;
    }

    /**
     * @return pageNo
     */
    public int getPageNo() {
        return mPageNo;
    }

    /**
     * @param pageNo 設定する pageNo
     */
    public void setPageNo(int pageNo) {
        this.mPageNo = pageNo;
    }

    /**
     * @return title
     */
    public String getTitle(Context context) {
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            return mTitle;
        }
        // Both numbers start at 1, so tutorial 2 page 3 reads outer index 1 and inner index 2;
        // numbers never set stay 0 and give index -1.
        return UtilityTool.getLocalizeArrayText(context,
                R.array.array_tutorial_title,
                mTutorialNo - 1,
                mPageNo - 1);
    }

    /**
     * @param title 設定する title
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * @return note
     */
    public String getNote(Context context) {
        if (Locale.JAPAN.equals(Locale.getDefault())) {
            return mNote;
        }
        // Uses the same index rule as getTitle, but reads the note array.
        return UtilityTool.getLocalizeArrayText(context,
                R.array.array_tutorial_note,
                mTutorialNo - 1,
                mPageNo - 1);
    }

    /**
     * @param note 設定する note
     */
    public void setNote(String note) {
        this.mNote = note;
    }

    /**
     * @return image
     */
    public byte[] getImage() {
        return mImage;
    }

    /**
     * @param image 設定する image
     */
    public void setImage(byte[] image) {
        // Stores the caller's array reference, and getImage returns that same reference, so later
        // changes to the array show through.
        this.mImage = image;
    }

}
