package jp.co.alnevo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import jp.co.alnevo.arivia.data.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AriviaDataBaseHelperTest {

	@Test
	public void createDataBaseCopiesTheAssetAndAddsTheUser() throws Exception {
		// The singleton outlives a test; drop one made for an earlier test's application.
		Field instance = AriviaDataBaseHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		AriviaDataBaseHelper db = AriviaDataBaseHelper.getInstance(RuntimeEnvironment.getApplication());
		assertFalse(db.existDataBase());

		db.createDataBase();
		UserData user = db.getUserData();
		assertEquals(1, user.getColonyLevel());
		assertEquals(100, user.getMotivation());
		assertEquals(0L, user.getSugarCountCurrent());
		assertEquals(5, user.getSugarCountMax());
		assertEquals(3, user.getMaxCapacity());
		assertEquals("", user.getSnsPostDate());
		assertEquals(1, user.getGetAriviaList().size());
		assertEquals(Integer.valueOf(100), user.getSweetProbabilityMap().get(1));
		assertTrue(db.existDataBase());
	}
}
