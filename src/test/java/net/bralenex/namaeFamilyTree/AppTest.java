package net.bralenex.namaeFamilyTree;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webserver.FamilyTreeServer;

/** Runs each test with the server stand-in on the port that R.string.serverUrl names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	FamilyTreeServer server;

	@Before
	public void startServer() throws Exception {
		String serverUrl = RuntimeEnvironment.getApplication().getString(R.string.serverUrl);
		server = new FamilyTreeServer(Integer.parseInt(serverUrl.substring(serverUrl.indexOf(':') + 1)));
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
}
