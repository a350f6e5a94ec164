package net.bralenex.namaeFamilyTree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;

public class UserRegistSelectFragmentTest extends AppTest {

	static final String PAGES = "file:///android_asset/html/";

	/** Opens the membership choice from the settings screen and returns its WebView. */
	WebView openSelect(ListView settings) {
		settings.performItemClick(null, 0, 0);
		return shown().getView().findViewById(R.id.userRegistWebView);
	}

	void follow(WebView webView, String page) {
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, PAGES + page);
		shown();
	}

	@Test
	public void pageAndLinksFollowTheLogin() {
		WebView webView = openSelect(openSettings());
		assertEquals(PAGES + "userRegistSelect.html", shadowOf(webView).getLastLoadedUrl());
		assertEquals("会員登録", activity.getActionBar().getTitle());
		activity.getSupportFragmentManager().popBackStackImmediate();
		assertEquals("アプリ設定", activity.getActionBar().getTitle());

		webView = openSelect((ListView) shown().getView().findViewById(R.id.preferenceListView));
		follow(webView, "userRegistFree.htm");
		assertTrue(shown() instanceof UserRegistFragment);
		assertFalse(shown().getArguments().getBoolean("isPremium"));
		activity.getSupportFragmentManager().popBackStackImmediate();
		webView = shown().getView().findViewById(R.id.userRegistWebView);
		follow(webView, "userRegistPremium.htm");
		assertTrue(shown() instanceof UserRegistFragment);
		assertTrue(shown().getArguments().getBoolean("isPremium"));
	}

	@Test
	public void loggedInUserGetsRegisteredPageAndPremium() {
		prefs().edit().putString("email", "taro@example.com").putString("hashedPassword", "hash").commit();
		WebView webView = openSelect(openSettings());
		assertEquals(PAGES + "userRegistSelectRegisted.html", shadowOf(webView).getLastLoadedUrl());

		follow(webView, "userRegistPremium.htm");
		assertTrue(shown() instanceof JoinPremiumFragment);
	}
}
