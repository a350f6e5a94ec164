package net.bralenex.namaeFamilyTree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import net.myoji_yurai.util.string.StringUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;

public class PreferenceFragmentTest extends AppTest {

	static final String EMAIL = "taro@example.com";

	@After
	public void unpaid() {
		BillingClient.setOwnedPurchases(Collections.<Purchase>emptyList());
	}

	void logIn() throws Exception {
		server.addAccount(EMAIL, StringUtil.encryptionPassword("secret"));
		prefs().edit().putString("email", EMAIL).putString("hashedPassword", StringUtil.encryptionPassword("secret")).commit();
	}

	/** Fills the login dialog and presses its ログイン button. */
	static void submitLogin(Dialog login, String email, String password) {
		((TextView) login.findViewById(R.id.emailText)).setText(email);
		((TextView) login.findViewById(R.id.passwordText)).setText(password);
		login.findViewById(R.id.loginButton).performClick();
		idle();
	}

	@Test
	public void listsEightRowsWithVersionAndRestoresTitle() {
		ListView list = openSettings();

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

	@Test
	public void loginChecksPasswordWithServerAndSavesIt() throws Exception {
		server.addAccount(EMAIL, StringUtil.encryptionPassword("secret"));
		ListView list = openSettings();
		list.performItemClick(null, 1, 1);

		Dialog login = ShadowDialog.getLatestDialog();
		submitLogin(login, EMAIL, "wrong");
		assertEquals("ログインできませんでした", shadowOf(latestAlert()).getTitle());
		assertTrue(login.findViewById(R.id.loginButton).isEnabled());
		assertEquals("", prefs().getString("email", ""));

		submitLogin(login, EMAIL, "secret");
		assertEquals("ログイン完了", shadowOf(latestAlert()).getTitle());
		assertEquals(EMAIL, prefs().getString("email", ""));
		assertEquals(StringUtil.encryptionPassword("secret"), prefs().getString("hashedPassword", ""));
		clickPositive();
		assertTrue(shown() instanceof TopFragment);

		activity.getSupportFragmentManager().popBackStackImmediate();
		list = shown().getView().findViewById(R.id.preferenceListView);
		list.performItemClick(null, 1, 1);
		assertTrue(latestMessage().startsWith("すでにログインされています"));
	}

	@Test
	public void premiumIntroLogsInThenOpensPremium() throws Exception {
		server.addAccount(EMAIL, StringUtil.encryptionPassword("secret"));
		openSettings().performItemClick(null, 4, 4);
		JoinPremiumIntroFragment intro = (JoinPremiumIntroFragment) shown();

		intro.getView().performClick();
		assertTrue(shown() instanceof PreferenceFragment);
		submitLogin(ShadowDialog.getLatestDialog(), EMAIL, "secret");
		assertEquals("次へ", latestAlert().getButton(Dialog.BUTTON_POSITIVE).getText());
		clickPositive();
		assertTrue(shown() instanceof JoinPremiumFragment);
	}

	@Test
	public void logoutEmptiesLoginAndRestarts() throws Exception {
		ListView list = openSettings();
		list.performItemClick(null, 2, 2);
		assertEquals("ログインされていません。", latestMessage());

		logIn();
		list.performItemClick(null, 2, 2);
		clickPositive();
		assertEquals("ログアウトしました", latestMessage());
		assertEquals("", prefs().getString("email", null));
		assertEquals("", prefs().getString("hashedPassword", null));
		assertFalse(((NamaeFamilyTreeApplication) RuntimeEnvironment.getApplication()).showLoginFailDialog);
		clickPositive();
		assertEquals(TopActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void restoreSendsOwnedPurchasesToServer() throws Exception {
		ListView list = openSettings();
		list.performItemClick(null, 6, 6);
		assertEquals("ログインされていません。", latestMessage());

		logIn();
		list.performItemClick(null, 6, 6);
		idle();
		assertFalse(latestAlert().isShowing());
		assertTrue(server.getPurchases(EMAIL).isEmpty());

		BillingClient.setOwnedPurchases(Collections.singletonList(new Purchase(
				"{\"orderId\":\"GPA.1\",\"productId\":\"04201\",\"purchaseTime\":1700000000000}", "signature")));
		list.performItemClick(null, 6, 6);
		idle();
		assertEquals("購入情報を復元しました", latestMessage());
		assertTrue(prefs().getBoolean("isPremiumIAB", false));
		assertEquals(Collections.singletonList("04201"), server.getPurchases(EMAIL));
	}

	@Test
	public void rowsOpenTheirScreensAndBackReturns() throws Exception {
		Object[][] rows = {{0, UserRegistSelectFragment.class}, {3, UserMyPageFragment.class},
				{4, JoinPremiumIntroFragment.class}, {5, UserUnregistFragment.class}};
		ListView list = openSettings();
		for (Object[] row : rows) {
			list.performItemClick(null, (Integer) row[0], 0);
			assertEquals(row[1], shown().getClass());
			activity.getSupportFragmentManager().popBackStackImmediate();
			list = shown().getView().findViewById(R.id.preferenceListView);
		}

		logIn();
		list.performItemClick(null, 4, 4);
		assertTrue(shown() instanceof JoinPremiumFragment);
	}
}
