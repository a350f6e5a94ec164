package net.bralenex.namaeFamilyTree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class PreferenceFragmentTest extends AppTest {

	TopActivity activity;

	/** The app as a returning user opens it, with the settings screen opened from the menu. */
	PreferenceFragment openSettings() {
		prefs().edit().putString("myoji", "山田").commit();
		activity = Robolectric.buildActivity(TopActivity.class).setup().get();
		shadowOf(activity).clickMenuItem(R.id.menuPreference);
		idle();
		return (PreferenceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	@Test
	public void listsEightRowsWithVersionAndRestoresTitle() {
		PreferenceFragment fragment = openSettings();
		ListView list = fragment.getView().findViewById(R.id.preferenceListView);

		assertEquals(8, list.getAdapter().getCount());
		String[] titles = {"会員登録", "ログイン", "ログアウト", "マイページ", "プレミアム登録", "退会", "購入情報の復元", "バージョン"};
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((Map<?, ?>) list.getAdapter().getItem(i)).get("title"));
		}
		assertEquals("1.0", ((Map<?, ?>) list.getAdapter().getItem(7)).get("caption"));
		assertEquals("アプリ設定", activity.getActionBar().getTitle());

		activity.getSupportFragmentManager().popBackStackImmediate();
		assertEquals("家系図", activity.getActionBar().getTitle());
	}
}
