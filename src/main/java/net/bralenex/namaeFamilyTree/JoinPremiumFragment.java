package net.bralenex.namaeFamilyTree;

/**
 * The プレミアム登録 screen.
 */
public class JoinPremiumFragment extends TitleFragment {

	public JoinPremiumFragment() {
		super("プレミアム登録");
	}
}
