package net.bralenex.namaeFamilyTree;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import webserver.FamilyTreeServer;

/**
 * Runs each test with the server stand-in on the port that R.string.serverUrl names, and with
 * AsyncTask's background part run at once, so that idle() then delivers its result.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	FamilyTreeServer server;

	TopActivity activity;

	@Before
	public void startServer() throws Exception {
		String serverUrl = RuntimeEnvironment.getApplication().getString(R.string.serverUrl);
		server = new FamilyTreeServer(Integer.parseInt(serverUrl.substring(serverUrl.indexOf(':') + 1)));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("namaeFamilyTree", 0);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the app as a returning user (surname saved), as the launcher does. */
	TopActivity startApp() {
		prefs().edit().putString("myoji", "山田").commit();
		activity = Robolectric.buildActivity(TopActivity.class).setup().get();
		return activity;
	}

	/** Opens the settings screen from the menu and returns its list. */
	ListView openSettings() {
		startApp();
		shadowOf(activity).clickMenuItem(R.id.menuPreference);
		idle();
		return shown().getView().findViewById(R.id.preferenceListView);
	}

	Fragment shown() {
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	static AlertDialog latestAlert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String latestMessage() {
		return shadowOf(latestAlert()).getMessage().toString();
	}

	static void clickPositive() {
		latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}
}
