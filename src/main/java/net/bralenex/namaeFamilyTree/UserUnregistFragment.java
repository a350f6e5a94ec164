package net.bralenex.namaeFamilyTree;

/**
 * The 退会 screen.
 */
public class UserUnregistFragment extends TitleFragment {

	public UserUnregistFragment() {
		super("退会");
	}
}
