/*
 * Checks that rows read from a fresh database give their text from resources by the current
 * default locale. The same trivia, arivia, tutorial page and item objects return English under
 * Locale.US and Japanese under Locale.JAPAN.
 */
package jp.co.alnevo.arivia.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import host.Phone;

import java.util.Locale;

import jp.co.alnevo.util.AriviaDataBaseHelper;
import jp.co.alnevo.util.UtilityTool;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TriviaDataTest {

	/**
	 * The JVM-wide default locale is saved when the test object is made, so restoreLocale can put
	 * it back after the test changes it.
	 */
	private final Locale mLocale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(mLocale);
	}

	@Test
	public void rowsShowTheirResourceTextOutsideJapan() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AriviaDataBaseHelper db = Phone.newProcess();
		db.createDataBase();
		TriviaData trivia = db.getTriviaData(6);
		AriviaData arivia = db.getAriviaData(33);
		TutorialPageData page = db.getTutorialPageList(Consts.TUTORIAL_NO_SNS).get(0);
		ItemData drink = db.getItemList().get(0);

		// The rows were loaded before the switch, so their text is looked up at each call from the
		// current default locale.
		Locale.setDefault(Locale.US);
		assertEquals("Strong", trivia.getTitle(context));
		assertEquals("An ant can carry many times its own weight.", trivia.getDetail(context));
		assertEquals("Ant 33", arivia.getName(context));
		assertEquals("Hint for ant 33.", arivia.getHint(context));
		assertEquals("Post the title of a trivia.", page.getNote(context));
		assertEquals("Sugar drink", UtilityTool.getItemText(context, drink, UtilityTool.ITEM_TEXT_TYPE.NAME));

		Locale.setDefault(Locale.JAPAN);
		assertEquals("力もち", trivia.getTitle(context));
		assertEquals("アリ33", arivia.getName(context));
		assertEquals("トリビアを投稿しよう！", page.getTitle(context));
		assertEquals("お菓子ドリンク", UtilityTool.getItemText(context, drink, UtilityTool.ITEM_TEXT_TYPE.NAME));
	}
}
