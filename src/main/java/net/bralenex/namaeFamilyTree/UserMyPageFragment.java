package net.bralenex.namaeFamilyTree;

/**
 * The マイページ screen.
 */
public class UserMyPageFragment extends TitleFragment {

	public UserMyPageFragment() {
		super("マイページ");
	}
}
