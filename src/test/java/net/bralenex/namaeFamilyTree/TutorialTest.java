package net.bralenex.namaeFamilyTree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import net.myoji_yurai.util.string.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TutorialTest extends AppTest {

	/** Follows a link of the tutorial page as the WebView would; returns whether it was overridden. */
	static boolean follow(WebView webView, String url) {
		return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	/** Enters a surname into the surname dialog and presses OK. */
	static void submitSurname(Dialog dialog, String myoji) {
		((TextView) dialog.findViewById(R.id.myojiText)).setText(myoji);
		dialog.findViewById(R.id.okButton).performClick();
		idle();
	}

	@Test
	public void firstRunRegistersSurnameAndFinishes() throws Exception {
		String hashedPassword = StringUtil.encryptionPassword("secret");
		server.addAccount("taro@example.com", hashedPassword);
		prefs().edit().putString("email", "taro@example.com").putString("hashedPassword", hashedPassword).commit();
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		assertEquals("ダウンロードありがとうございます", shadowOf(latestAlert()).getTitle());
		WebView webView = tutorial.findViewById(R.id.tutorialWebView);
		assertEquals("file:///android_asset/html/tutorial/tutorial.html", shadowOf(webView).getLastLoadedUrl());

		assertTrue(follow(webView, "file:///android_asset/html/tutorial/next.html"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		submitSurname(dialog, "");
		assertEquals("家系図に表示する名字を入力してください", latestMessage());

		submitSurname(dialog, "佐藤");
		assertEquals("佐藤", prefs().getString("myoji", ""));
		assertEquals("佐藤", server.getSurname("taro@example.com"));
		assertNull("the email and password hash stay out of the URL", server.getSurnameQuery());
		assertTrue(tutorial.isFinishing());
	}

	@Test
	public void serverRefusalLinksAndBack() throws Exception {
		server.addAccount("taro@example.com", StringUtil.encryptionPassword("secret"));
		prefs().edit().putString("email", "taro@example.com").putString("hashedPassword", "stale").commit();
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		WebView webView = tutorial.findViewById(R.id.tutorialWebView);

		follow(webView, "file:///android_asset/html/tutorial/next.html");
		submitSurname(ShadowDialog.getLatestDialog(), "佐藤");
		assertTrue(latestMessage().startsWith("登録できませんでした"));
		assertFalse(tutorial.isFinishing());

		follow(webView, "http://example.com/");
		Intent browser = shadowOf(tutorial).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.com/", browser.getDataString());

		tutorial.onBackPressed();
		assertEquals(TopActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tutorial.isFinishing());
	}

	@Test
	public void usageScreenRegistersSurnameAndGoesBack() {
		startApp();
		shadowOf(activity).clickMenuItem(R.id.menuTutorial);
		TutorialFragment usage = (TutorialFragment) shown();
		WebView webView = usage.getView().findViewById(R.id.tutorialWebView);

		assertFalse(follow(webView, "file:///android_asset/html/tutorial/next.html"));
		submitSurname(ShadowDialog.getLatestDialog(), "鈴木");
		assertEquals("鈴木", server.getSurname(""));
		assertTrue(shown() instanceof TopFragment);
	}
}
