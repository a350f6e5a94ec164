package net.bralenex.namaeFamilyTree;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The Application: holds the analytics tracker and the app-wide flags.
 */
public class NamaeFamilyTreeApplication extends Application {

	// トラッキングID
	private static final String TRACKING_ID = "YOUR_TRACKING_ID";

	// ログイン失敗ダイアログ表示フラグ
	boolean showLoginFailDialog = true;

	private Tracker mTracker;

	synchronized public Tracker getTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
		}
		return mTracker;
	}
}
