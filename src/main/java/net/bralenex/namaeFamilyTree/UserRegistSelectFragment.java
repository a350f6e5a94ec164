/*
 * Lets the user choose a membership registration path from a local HTML page. The page loaded
 * depends on whether an email is stored, and every link tapped on it is turned into a fragment
 * replacement of R.id.container that is added to the back stack. A premium link opens
 * JoinPremiumFragment when both the email and the hashed password are stored, and otherwise opens
 * UserRegistFragment with isPremium set. The ActionBar title is saved in onActivityCreated and
 * restored in onDetach.
 */
package net.bralenex.namaeFamilyTree;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class UserRegistSelectFragment extends Fragment {

	String name = "";

	private OnFragmentInteractionListener mListener;

	/** 元のActionBarのタイトル。画面を離れるときに戻すために使用 */
	String actionBarTitle = "";

	public UserRegistSelectFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		View view = inflater.inflate(R.layout.user_regist_select, container, false);

		WebView webView = view.findViewById(R.id.userRegistWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// SharedPreferencesからメールアドレスを取得
		SharedPreferences prefs = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
		// Read once while the view is created, only to choose which page to load.
		final String email = prefs.getString(getText(R.string.email).toString(), "");
		// メールアドレスが空でないときは登録済み向けのページを使う
		if(email.length() != 0){
			webView.loadUrl("file:///android_asset/html/userRegistSelectRegisted.html");
		} else{
			// ＵＲＬをページに設定します。
			webView.loadUrl("file:///android_asset/html/userRegistSelect.html");
		}

		// Every navigation is replaced by a fragment transaction and returns true, so the page
		// itself never moves to another URL.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,final String url){
				final FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction mft = fragmentManager.beginTransaction();
				// One bundle per navigation; JoinPremiumFragment gets it empty, and
				// UserRegistFragment gets only isPremium.
				Bundle bundle = new Bundle();
				// 有料登録の場合
				if(url.contains("userRegistPremium.htm")){
					// 今登録済みか調べる。
					final String email =
							prefs.getString(getText(R.string.email).toString(), "");
					// Read again at tap time, so credentials saved after the view was created are
					// taken into account.
					final String hashedPassword =
							prefs.getString(getText(R.string.hashedPassword).toString(), "");

					// Both values must be non-empty: an email with an empty hash still leads to
					// UserRegistFragment with isPremium true.
					if(email.length() != 0 && hashedPassword.length() != 0){
						// すでに登録済みの場合、JoinPremium画面に遷移。
						Fragment joinPremiumFragment = new JoinPremiumFragment();
						joinPremiumFragment.setArguments(bundle);
						mft.replace(R.id.container, joinPremiumFragment, "JoinPremiumFragment");
						mft.addToBackStack(null);
						mft.commit();
					} else{
						bundle.putBoolean("isPremium", true);
						// RegistFragmentクラスを作成
						Fragment userRegistFragment = new UserRegistFragment();
						userRegistFragment.setArguments(bundle);
						mft.replace(R.id.container, userRegistFragment, "UserRegistFragment");
						mft.addToBackStack(null);
						mft.commit();
					}
				} else{
					// Any URL without userRegistPremium.htm, whatever its target, opens the free
					// registration form.
					bundle.putBoolean("isPremium", false);
					// RegistFragmentクラスを作成
					Fragment userRegistFragment = new UserRegistFragment();
					userRegistFragment.setArguments(bundle);
					mft.replace(R.id.container, userRegistFragment, "UserRegistFragment");
					mft.addToBackStack(null);
					mft.commit();
				}
				return true;
			}
		});
		return view;
	}

	/** {@inheritDoc} */
	@Override
	public void onDetach() {
		super.onDetach();
		// The restored title is the one saved in onActivityCreated; if saving failed there, the
		// title becomes "".
		mListener = null;
		// 元のActionBarタイトルに戻す
		getActivity().getActionBar().setTitle(actionBarTitle);
	}

	/** {@inheritDoc} */
	@Override
	public void onStart(){
		super.onStart();
		try{
			// Analyticsに画面表示を送信
			Tracker t = ((NamaeFamilyTreeApplication)getActivity().getApplication()).getTracker();
			t.setScreenName("UserRegistSelect");
			t.send(new HitBuilders.AppViewBuilder().build());

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		try{
			// ActionBarのタイトルを変更
			final ActionBar actionBar = getActivity().getActionBar();
			// A null title throws here and is caught, leaving both the saved value "" and the
			// current title unchanged.
			actionBarTitle = actionBar.getTitle().toString();
			actionBar.setTitle("会員登録");

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	// メニュー登録
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// メニュー項目をクリア
		menu.clear();
		// inflateすることでメニュー項目を追加
		inflater.inflate(R.menu.menu, menu);
		// Called after the shared R.menu.menu has been inflated into the cleared menu.
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Callback type for a hosting activity; the reference is only cleared in onDetach.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}
}
