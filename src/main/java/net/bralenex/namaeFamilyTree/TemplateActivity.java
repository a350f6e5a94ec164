package net.bralenex.namaeFamilyTree;

import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

/**
 * The activities' base: its options menu opens the settings and usage screens.
 */
public class TemplateActivity extends FragmentActivity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Fragment fragment;
		if (item.getItemId() == R.id.menuPreference) {
			fragment = new PreferenceFragment();
		} else if (item.getItemId() == R.id.menuTutorial) {
			fragment = new TutorialFragment();
		} else {
			return super.onOptionsItemSelected(item);
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.container, fragment, fragment.getClass().getSimpleName());
		transaction.addToBackStack(null);
		transaction.commit();
		return true;
	}
}
