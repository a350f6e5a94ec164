package net.bralenex.namaeFamilyTree;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * A plain screen that shows only its title: the base of the screens whose forms are not here.
 */
public class TitleFragment extends Fragment {

	private final String title;

	TitleFragment(String title) {
		this.title = title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(getActivity());
		view.setText(title);
		return view;
	}
}
