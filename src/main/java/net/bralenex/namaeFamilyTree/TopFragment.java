package net.bralenex.namaeFamilyTree;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The top screen: shows the saved surname.
 */
public class TopFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(getActivity());
		view.setText(getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE).getString("myoji", ""));
		return view;
	}
}
