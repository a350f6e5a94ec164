package net.bralenex.namaeFamilyTree;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

/**
 * The premium introduction for users not logged in: its ログイン button logs in, then goes on to
 * the premium registration.
 */
public class JoinPremiumIntroFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Button loginButton = new Button(getActivity());
		loginButton.setText("ログイン");
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("showLogin", true);
				bundle.putBoolean("isPremium", true);
				Fragment preferenceFragment = new PreferenceFragment();
				preferenceFragment.setArguments(bundle);
				getFragmentManager().beginTransaction()
						.replace(R.id.container, preferenceFragment, "PreferenceFragment")
						.addToBackStack(null)
						.commit();
			}
		});
		return loginButton;
	}
}
