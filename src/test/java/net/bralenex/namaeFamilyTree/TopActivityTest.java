package net.bralenex.namaeFamilyTree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TopActivityTest extends AppTest {

	@Test
	public void firstRunOpensTutorialAndMenuOpensScreens() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("net.bralenex.namaeFamilyTree");
		activity = Robolectric.buildActivity(TopActivity.class, launcher).setup().get();

		assertTrue(shown() instanceof TopFragment);
		assertEquals(TutorialActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		shadowOf(activity).clickMenuItem(R.id.menuPreference);
		assertTrue(shown() instanceof PreferenceFragment);

		shadowOf(activity).clickMenuItem(R.id.menuTutorial);
		assertTrue(shown() instanceof TutorialFragment);
		assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void savedSurnameIsShownWithoutTutorial() {
		startApp();

		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("山田", ((TextView) shown().getView()).getText().toString());
	}
}
