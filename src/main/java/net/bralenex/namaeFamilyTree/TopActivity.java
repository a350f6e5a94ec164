package net.bralenex.namaeFamilyTree;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: shows the top screen, and the tutorial while no surname is saved.
 */
public class TopActivity extends TemplateActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, new TopFragment(), "TopFragment")
					.commit();
		}
		// 名字が未登録の場合、チュートリアルを表示
		if (getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE).getString("myoji", "").length() == 0) {
			startActivity(new Intent(this, TutorialActivity.class));
		}
	}
}
