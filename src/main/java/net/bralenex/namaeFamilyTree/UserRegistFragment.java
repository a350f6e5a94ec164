package net.bralenex.namaeFamilyTree;

/**
 * The 会員登録 screen.
 */
public class UserRegistFragment extends TitleFragment {

	public UserRegistFragment() {
		super("会員登録");
	}
}
