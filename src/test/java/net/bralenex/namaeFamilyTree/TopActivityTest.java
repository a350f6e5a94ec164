package net.bralenex.namaeFamilyTree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TopActivityTest extends AppTest {

	@Test
	public void firstRunOpensTutorialAndMenuOpensScreens() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("net.bralenex.namaeFamilyTree");
		TopActivity activity = Robolectric.buildActivity(TopActivity.class, launcher).setup().get();

		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TopFragment);
		assertEquals(TutorialActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		shadowOf(activity).clickMenuItem(R.id.menuPreference);
		activity.getSupportFragmentManager().executePendingTransactions();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PreferenceFragment);

		shadowOf(activity).clickMenuItem(R.id.menuTutorial);
		activity.getSupportFragmentManager().executePendingTransactions();
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TutorialFragment);
		assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void savedSurnameIsShownWithoutTutorial() {
		prefs().edit().putString("myoji", "山田").commit();
		TopActivity activity = Robolectric.buildActivity(TopActivity.class).setup().get();

		assertNull(shadowOf(activity).getNextStartedActivity());
		TopFragment top = (TopFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		assertEquals("山田", ((TextView) top.getView()).getText().toString());
	}
}
