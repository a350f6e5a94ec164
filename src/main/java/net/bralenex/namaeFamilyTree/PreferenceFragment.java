/*
 * Shows the app's settings screen as a list of account actions and sends each tap either to
 * another fragment in R.id.container or to a dialog. Login status lives in SharedPreferences as an
 * email and a hashed password. Login writes both, logout blanks both, and the menu branches read
 * them to decide whether the user is logged in. Logging in hashes the password on the UI thread,
 * calls doLogin on a pool thread, and then updates preferences and dialogs back on the UI thread.
 * The purchase restore item creates a BillingManager. Its UpdateListener records a premium flag
 * and posts each purchase to the server. The shared progressDialog field and the action bar title
 * saved on creation and restored on detach tie the lifecycle methods to these flows.
 */
package net.bralenex.namaeFamilyTree;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.myoji_yurai.util.billing.BillingManager;
import net.myoji_yurai.util.network.NetworkUtil;
import net.myoji_yurai.util.string.StringUtil;

/**
 * The Settings Fragment.
 */
public class PreferenceFragment extends Fragment implements AdapterView.OnItemClickListener{

	/**
	 * Argument keys read in onCreate. When a key is absent, its boolean field keeps the default
	 * false.
	 */
	private static final String ARG_SHOW_LOGIN = "showLogin";
	private static final String ARG_IS_PREMIUM = "isPremium";

	// onCreateで実行されるため変数として持っておく
	boolean showLogin;

	// ログイン後にプレミアム登録へ進むかどうか
	boolean isPremium;

	String email;

	String hashedPassword;

	String str;

	/**
	 * Text placed in the login dialog's email box. It is set after a successful login and cleared
	 * on logout, so the first dialog of a fragment instance opens with an empty field.
	 */
	String prefsEmail = "";

	// 旧バージョンのregId
	String oldregId = "";

	String appName = "namaeFamilyTree";

	/**
	 * Shared by both login tasks and by the restore flow. Whichever flow assigned it last is the
	 * one its dismiss calls act on.
	 */
	private ProgressDialog progressDialog;

	private OnFragmentInteractionListener mListener;

	// 送信者ID
	private static final String SENDER_ID = "YOUR_SENDER_ID";

	/**
	 * The framework recreates fragments through a public no-argument constructor, so options come
	 * in through the arguments bundle, not through constructor parameters.
	 */
	public PreferenceFragment() {
	}

	/**
	 * Copies the two optional flags out of the arguments before the view is built, because
	 * change(), called from onCreateView, reads showLogin.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			if(getArguments().containsKey(ARG_SHOW_LOGIN)){
				showLogin = getArguments().getBoolean(ARG_SHOW_LOGIN);
			}
			if(getArguments().containsKey(ARG_IS_PREMIUM)){
				isPremium = getArguments().getBoolean(ARG_IS_PREMIUM);
			}
		}
		// Replaces this thread's StrictMode policy with one that permits every operation, so
		// StrictMode reports no violations from this thread afterwards.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
	}

	/**
	 * Calls setHasOptionsMenu so that onCreateOptionsMenu runs. listView must be assigned before
	 * change(), because change() attaches the adapter to it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.preference, container, false);

		listView = view.findViewById(R.id.preferenceListView);

		change();

		return view;
	}

	/**
	 * Puts back the action bar title saved in onActivityCreated. It is the empty string if that
	 * title was null.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
		getActivity().getActionBar().setTitle(actionBarTitle);
	}


	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity and potentially other fragments contained in that
	 * activity.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);

	}




	/**
	 * Releases the BillingManager created by the purchase restore item. The field is null when
	 * that item was never tapped, hence the check.
	 */
	@Override
	public void onDestroy() {

		if (mBillingManager != null) {
			mBillingManager.destroy();
		}

		super.onDestroy();
	}

	/**
	 * Sends one screen-view hit to the application's analytics tracker. Any exception is only
	 * printed, so tracking cannot stop the fragment from starting.
	 */
	@Override
	public void onStart() {
		super.onStart();

		try{
			Tracker t = ((NamaeFamilyTreeApplication)getActivity().getApplication()).getTracker();
			t.setScreenName("Preference");
			t.send(new HitBuilders.AppViewBuilder().build());
		}catch(Exception e){
			e.printStackTrace();
		}

	}


	/**
	 * Saves the current action bar title before replacing it with the settings title. This order
	 * matters: reversing it would make onDetach restore the settings title.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		try{
			ActionBar actionBar = getActivity().getActionBar();
			if(actionBar.getTitle() != null){
				actionBarTitle = actionBar.getTitle().toString();
			}

			actionBar.setTitle("アプリ設定");
		}catch(Exception e){
			e.printStackTrace();
		}

	}


	// ListView
	ListView listView;

	/**
	 * FROM and TO pair up by index. The "title" map key fills preferenceTitle and "caption" fills
	 * preferenceCaption in each row.
	 */
	private static final String[] FROM = {"title", "caption"};

	private static final int[] TO = {R.id.preferenceTitle, R.id.preferenceCaption};


	// ActionBarに表示されているタイトルを保持する
	String actionBarTitle = "";

	/**
	 * Clears the menu before inflating so that items already added by the host are not duplicated.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}


	/**
	 * Builds one map per list row. The insertion order fixes the positions onItemClick switches
	 * on: 0 register, 1 login, 2 logout, 3 my page, 4 premium, 5 withdrawal. Then, if showLogin is
	 * set, it opens the login dialog straight away.
	 */
	private void change(){

		SharedPreferences prefs = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
		prefs.getString("oldregId", "");
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();

		Map<String, String> map = new HashMap<String, String>();
		map.put("title", "会員登録");
		map.put("caption", "赤ちゃん家系図アプリの会員登録をします");
		list.add(map);

		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("title", "ログイン");
		map1.put("caption", "ログイン情報を設定します");
		list.add(map1);

		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("title", "ログアウト");
		map2.put("caption", "ログアウトします(会員登録は削除されません)");
		list.add(map2);

		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("title", "マイページ");
		map3.put("caption", "登録情報を変更します");
		list.add(map3);

		Map<String, String> map4 = new HashMap<String, String>();
		map4.put("title", "プレミアム登録");
		map4.put("caption", "プレミアム会員の登録をします");
		list.add(map4);

		Map<String, String> map5 = new HashMap<String, String>();
		map5.put("title", "退会");
		map5.put("caption", "赤ちゃん家系図の退会手続きをします");
		list.add(map5);

		// Each row uses R.layout.preference_list and is filled through FROM and TO. This fragment
		// itself handles taps.
		listView.setAdapter(new SimpleAdapter(getActivity().getApplicationContext(), list, R.layout.preference_list, FROM, TO));
		listView.setOnItemClickListener(this);

		// ログインダイアログを表示
		if(showLogin){


			// Same dialog as the login branch of onItemClick, with one difference: a successful
			// login with isPremium set continues to JoinPremiumFragment instead of TopFragment.
			final Dialog loginDialog = new Dialog(getActivity());
			loginDialog.setContentView(R.layout.login_dialog);
			loginDialog.setTitle("ログイン");

			// メールアドレスを渡す
			((TextView)loginDialog.findViewById(R.id.emailText)).setText(prefsEmail);

			loginDialog.findViewById(R.id.loginButton).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Disabling the button stops repeated taps from starting parallel
							// logins. Only the failure path enables it again. On success the
							// dialog is dismissed.
							v.setEnabled(false);

							// Both fields are read on the UI thread and captured as finals,
							// because the background task must not touch views.
							final String email = ((TextView)loginDialog.findViewById(R.id.emailText)).getText().toString();
							final String password = ((TextView)loginDialog.findViewById(R.id.passwordText)).getText().toString();

							new AsyncTask<Void, Void, Void>() {

								String result = "";

								String hashedPassword = "";

								// Runs on the UI thread before the background work. If hashing
								// throws NoSuchAlgorithmException, hashedPassword stays "" and
								// that empty value is what gets sent.
								@Override
								protected void onPreExecute() {
									progressDialog = new ProgressDialog(getActivity());
									progressDialog.setMessage("ログインしています。しばらくお待ちください。");
									progressDialog.setIndeterminate(false);
									progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									// show it
									progressDialog.show();

									try {
										// アプリパスワードをハッシュ化して保持
										hashedPassword = StringUtil.encryptionPassword(password);
									} catch (NoSuchAlgorithmException e1) {
										e1.printStackTrace();
									}
								}

								@Override
								protected Void doInBackground(Void... params) {
									try {
										// Any exception is swallowed and leaves result at "",
										// which later shows the wrong email or password message. A
										// null from doLogin instead shows the connection message.
										result = doLogin(email, hashedPassword);
									} catch (Exception e) {
									}
									return null;
								}

								@Override
								protected void onPostExecute(Void param) {
									try{
										if (progressDialog != null && progressDialog.isShowing()) {
											progressDialog.dismiss();
										}

										// Only the exact text "success" counts as a login. For
										// example, null gives the "could not reach the server"
										// message, while "fail" or "" gives the "email or password
										// is wrong" message.
										if (result != null && result.equals("success")) {

											// These two stored values are what onItemClick later
											// tests to decide whether the user is logged in.
											// commit writes them synchronously before the dialogs
											// appear.
											SharedPreferences prefs = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = prefs.edit();

											editor.putString(getText(R.string.email).toString(), email);
											editor.putString(getText(R.string.hashedPassword).toString(), hashedPassword);

											// コミット
											editor.commit();
											prefsEmail = email;

											// isPremium comes from the fragment arguments and
											// chooses where the confirmation dialog's button
											// leads.
											if (isPremium) {

												new AlertDialog.Builder(getActivity())
												.setTitle("ログイン完了")
												.setMessage("次回起動時より、メールアドレスとパスワードの入力は必要ありません。引き続きプレミアム会費支払いを行います。")
												.setPositiveButton("次へ", new JoinPremiumListener())
												.show();
											}
											else {
												new AlertDialog.Builder(getActivity())
												.setTitle("ログイン完了")
												.setMessage("次回起動時より、メールアドレスとパスワードの入力は必要ありません。")
												.setPositiveButton("OK", new LoginOkListener())
												.show();
											}
											loginDialog.dismiss();
										}
										else {
											new AlertDialog.Builder(getActivity())
											.setTitle("ログインできませんでした")
											.setMessage(result == null ? "サーバーに接続できませんでした。通信状況をご確認ください。" : "メールアドレスまたはパスワードが違います。")
											.setPositiveButton("OK", null)
											.show();

											// Enables the button again so the user can correct the
											// input and retry inside the same dialog.
											loginDialog.findViewById(R.id.loginButton).setEnabled(true);
										}
									}
									catch(Exception e){
									}
								}
							}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

						}
					});

			loginDialog.findViewById(R.id.cancelButton).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loginDialog.dismiss();
						}
					});

			loginDialog.show();
		}


		// Stays "" if the package lookup fails, so the version row then shows an empty caption.
		String versionName = "";

		try{
			PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			versionName = packageInfo.versionName;
		}catch(Exception e){
			e.printStackTrace();
		}


		// These two rows are appended after the adapter has been built. Positions 6 and 7 in
		// onItemClick correspond to them.
		Map<String, String> map6 = new HashMap<String, String>();
		map6.put("title", "購入情報の復元");
		map6.put("caption", "購入情報の再反映をします");
		list.add(map6);

		Map<String, String> map7 = new HashMap<String, String>();
		map7.put("title", "バージョン");
		map7.put("caption", versionName);
		list.add(map7);

	}


	/**
	 * Each case matches a row built in change(). Login status is read fresh from preferences on
	 * every tap.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		SharedPreferences prefs = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

		FragmentTransaction transaction;
		switch(position){
		case 0:
			transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.container, new UserRegistSelectFragment(),"UserRegistSelectFragment");
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case 1:

			// Counts as logged in only when both the stored email and the stored hash are
			// non-empty. In that case a second login is refused with a notice.
			if(prefs.getString(getText(R.string.email).toString(), "").length() != 0 &&  prefs.getString(getText(R.string.hashedPassword).toString(), "").length() != 0){
				new AlertDialog.Builder(getActivity())
				.setTitle("ログイン")
				.setMessage("すでにログインされています。別のユーザーIDをお使いになる際は、まずログアウトしてください。")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
				break;
			}

			// The email box is pre-filled from prefsEmail. A successful login here always leads to
			// TopFragment through LoginOkListener.
			final Dialog loginDialog = new Dialog(getActivity());
			loginDialog.setContentView(R.layout.login_dialog);
			loginDialog.setTitle("ログイン");

			// メールアドレスを渡す
			((TextView)loginDialog.findViewById(R.id.emailText)).setText(prefsEmail);

			loginDialog.findViewById(R.id.loginButton).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Re-enabled only after a failed attempt, as in the automatic login
							// dialog.
							v.setEnabled(false);

							final String email = ((TextView)loginDialog.findViewById(R.id.emailText)).getText().toString();
							final String password = ((TextView)loginDialog.findViewById(R.id.passwordText)).getText().toString();

							new AsyncTask<Void, Void, Void>() {

								String result = "";

								String hashedPassword = "";

								@Override
								protected void onPreExecute() {
									// Hashes on the UI thread before the background call, like the
									// dialog opened by change().
									progressDialog = new ProgressDialog(getActivity());
									progressDialog.setMessage("ログインしています。しばらくお待ちください。");
									progressDialog.setIndeterminate(false);
									progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									// show it
									progressDialog.show();

									try {
										// アプリパスワードをハッシュ化して保持
										hashedPassword = StringUtil.encryptionPassword(password);
									} catch (NoSuchAlgorithmException e1) {
										e1.printStackTrace();
									}
								}

								@Override
								protected Void doInBackground(Void... params) {
									try {
										result = doLogin(email, hashedPassword);
									} catch (Exception e) {
									}
									return null;
								}

								@Override
								protected void onPostExecute(Void param) {
									try{
										if (progressDialog != null && progressDialog.isShowing()) {
											progressDialog.dismiss();
										}

										// Same result handling as the dialog in change():
										// "success" saves the credentials, null means no
										// connection, and any other text means a rejected login.
										if (result != null && result.equals("success")) {
											SharedPreferences prefs = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = prefs.edit();

											editor.putString(getText(R.string.email).toString(), email);
											editor.putString(getText(R.string.hashedPassword).toString(), hashedPassword);

											// コミット
											editor.commit();
											prefsEmail = email;

											new AlertDialog.Builder(getActivity())
											.setTitle("ログイン完了")
											.setMessage("次回起動時より、メールアドレスとパスワードの入力は必要ありません。")
											.setPositiveButton("OK", new LoginOkListener())
											.show();

											loginDialog.dismiss();
										}
										else {
											new AlertDialog.Builder(getActivity())
											.setTitle("ログインできませんでした")
											.setMessage(result == null ? "サーバーに接続できませんでした。通信状況をご確認ください。" : "メールアドレスまたはパスワードが違います。")
											.setPositiveButton("OK", null)
											.show();

											loginDialog.findViewById(R.id.loginButton).setEnabled(true);
										}
									}
									catch(Exception e){
									}
								}
							}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					});

			loginDialog.findViewById(R.id.cancelButton).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loginDialog.dismiss();
						}
					});

			loginDialog.show();
			break;

		case 2:
			// Logout is blocked only when both values are empty. For example, a stored email with
			// an empty hash fails the login test above and also skips this block, so logout is
			// offered.
			if(prefs.getString(getText(R.string.email).toString(), "").length() == 0 &&  prefs.getString(getText(R.string.hashedPassword).toString(), "").length() == 0){
				new AlertDialog.Builder(getActivity())
				.setTitle("お知らせ")
				.setMessage("ログインされていません。")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
				break;
			}

			// The OK button goes through PrefDelListener. Cancel has a null listener and just
			// closes the dialog.
			new AlertDialog.Builder(getActivity())
			.setTitle("ログアウト")
			.setMessage("ログアウトします。よろしいですか?(会員登録は削除されません)\n※次回ログインの際、ユーザーIDとパスワードが必要になります。設定されていない方はマイページで設定してからログアウトしてください。")
			.setPositiveButton("OK", new PrefDelListener())
			.setNegativeButton("キャンセル", null)
			.show();
			break;
		case 3:
			transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.container, new UserMyPageFragment(),"UserMyPageFragment");
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case 4:
			// A user with neither credential stored sees JoinPremiumIntroFragment. Anyone else
			// goes straight to JoinPremiumFragment.
			if(prefs.getString(getText(R.string.email).toString(), "").length() == 0 &&  prefs.getString(getText(R.string.hashedPassword).toString(), "").length() == 0){
				transaction = getFragmentManager().beginTransaction();
				transaction.replace(R.id.container, new JoinPremiumIntroFragment(),"JoinPremiumIntroFragment");
				transaction.addToBackStack(null);
				transaction.commit();
			}else{
				transaction = getFragmentManager().beginTransaction();
				transaction.replace(R.id.container, new JoinPremiumFragment(),"JoinPremiumFragment");
				transaction.addToBackStack(null);
				transaction.commit();
			}
			break;
		case 5:
			transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.container, new UserUnregistFragment(),"UserUnregistFragment");
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case 6:

			// Restoring purchases requires the same login test as logout, because the stored
			// credentials go to the server with each purchase.
			if(prefs.getString(getText(R.string.email).toString(), "").length() == 0 &&  prefs.getString(getText(R.string.hashedPassword).toString(), "").length() == 0){
				new AlertDialog.Builder(getActivity())
				.setTitle("お知らせ")
				.setMessage("ログインされていません。")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
				break;
			}

			// Google課金設定
			progressDialog = new ProgressDialog(getActivity());
			// This progress dialog stays up until UpdateListener.onPurchasesUpdated dismisses it.
			progressDialog.setMessage("問い合わせ中。しばらくお待ちください。");
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// show it
			progressDialog.show();
			// Building the BillingManager starts the billing connection. Results come back through
			// the listener's callbacks, not through a return value here.
			mUpdateListener = new UpdateListener();
			mBillingManager = new BillingManager(getActivity(), mUpdateListener);
			break;
		// The version row has no action.
		case 7:
			break;
		}
	}

	// ログイン処理
	public String doLogin(String email, String hashedPassword){
		// The URL is built from the scheme and server resources plus the login path. The email and
		// hash go as parameters through NetworkUtil.doGetHttp.
		String urlText = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/mapp/userLogin.htm?";

		// サーバレスポンスを格納する変数
		String result = null;
		try {

			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("hashedPassword", hashedPassword));

			NetworkUtil ne = new NetworkUtil();
			ne.doGetHttp(urlText, params);
			// The server's response text becomes the return value. Any exception in this block
			// leaves result null, which callers report as a connection failure.
			result = ne.getData();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Handles the logout confirmation. It clears the credentials and the pre-filled email, resets
	 * the application's login-failure dialog flag, and announces the logout.
	 */
	public class PrefDelListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which) {
			case DialogInterface.BUTTON_POSITIVE:

				// sharedpreferences生成
				SharedPreferences prefs = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();

				// 空文字を挿入
				editor.putString(getText(R.string.email).toString(), "");
				// Both keys are set to "", not removed. The length-zero checks in onItemClick then
				// see the user as logged out.
				editor.putString(getText(R.string.hashedPassword).toString(), "");

				// コミット
				editor.commit();
				prefsEmail = "";

				// ログイン失敗ダイアログ表示フラグを折る
				((NamaeFamilyTreeApplication)getActivity().getApplication()).showLoginFailDialog = false;

				new AlertDialog.Builder(getActivity())
				.setTitle("")
				.setMessage("ログアウトしました")
				.setPositiveButton("OK", new PrefDelOkListener())
				.show();

				break;
			}
		}
	}

	/**
	 * After the logout notice, OK starts TopActivity.
	 */
	public class PrefDelOkListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which) {
			case DialogInterface.BUTTON_POSITIVE:
				Intent intent = new Intent(getActivity(), TopActivity.class);
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * OK on the login-complete dialog replaces the container with TopFragment. It is added to the
	 * back stack, so Back returns to this screen.
	 */
	public class LoginOkListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which) {
			case DialogInterface.BUTTON_POSITIVE:

				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.replace(R.id.container, new TopFragment(),"TopFragment");
				transaction.addToBackStack(null);
				transaction.commit();
				break;
			}
		}
	}


	/**
	 * Used only when login was opened with isPremium set. It continues to JoinPremiumFragment,
	 * also on the back stack.
	 */
	public class JoinPremiumListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch(which) {
			case DialogInterface.BUTTON_POSITIVE:
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.replace(R.id.container, new JoinPremiumFragment(),"JoinPremiumFragment");
				transaction.addToBackStack(null);
				transaction.commit();
				break;
			}
		}
	}


	// ブロードキャスト受信用
	final private BroadcastReceiver mHandleMessageReceiver =
			new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getExtras().getString("hoge");
		}
	};


	// アイテムID
	static final String SKU_PREMIUM_MONTH = "04201";
	/**
	 * Together with SKU_PREMIUM_MONTH above, these are the only product IDs that set the premium
	 * flag in onPurchasesUpdated.
	 */
	static final String SKU_PREMIUM_YEAR = "04202";
	static final String SKU_PREMIUM_3YEAR = "04203";

	// BillingManager
	private BillingManager mBillingManager;

	private UpdateListener mUpdateListener;

	static final int RC_REQUEST = 10001;

	// RSA公開鍵
	private static final String BILLING_PUBLIC_KEY = "YOUR_BILLING_PUBLIC_KEY";

	// 接続チェックフラグ
	boolean isBillingManagerActive = false;


	/**
	 * Receives the callbacks of the BillingManager created by the purchase restore item. It turns
	 * each purchase into a stored flag and a server request.
	 */
	private class UpdateListener implements BillingManager.BillingUpdatesListener {
		@Override
		public void onBillingClientSetupFinished() {
			// Records that the billing client finished its setup.
			isBillingManagerActive = true;
		}

		@Override
		public void onPurchasesUpdated(List<Purchase> purchases) {

			// Closes the "checking" progress dialog shown when restore was tapped.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// The premium flag is written once per purchase, so the last purchase in the list
			// decides its final value. For example, a month plan followed by some other product
			// leaves it false.
			for (final Purchase purchase : purchases) {

				SharedPreferences prefs = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
				final String email = prefs.getString(getText(R.string.email).toString(), "");
				final String hashedPassword = prefs.getString(getText(R.string.hashedPassword).toString(), "");
				final String orderId = purchase.getOrderId();
				// Only the first product ID of each purchase is sent and compared.
				final String productId = purchase.getSkus().get(0);
				final long purchaseTime = purchase.getPurchaseTime();
				final String signedData = purchase.getOriginalJson();
				final String signature = purchase.getSignature();

				SharedPreferences.Editor editor = prefs.edit();

				if(purchase.getSkus().get(0).equals(SKU_PREMIUM_MONTH) || purchase.getSkus().get(0).equals(SKU_PREMIUM_YEAR) || purchase.getSkus().get(0).equals(SKU_PREMIUM_3YEAR)){
					editor.putBoolean(getText(R.string.isPremiumIAB).toString(), true);
				}
				else{
					editor.putBoolean(getText(R.string.isPremiumIAB).toString(), false);
				}
				editor.commit();


				// One POST per purchase, run on the pool executor. Each request reports its own
				// result dialog.
				new AsyncTask<Void, Void, Void>() {

					String result = "";

					@Override
					protected void onPreExecute() {
					}

					@Override
					protected Void doInBackground(Void... params) {
						try {

							String urlText = getText(R.string.https).toString() + getText(R.string.serverUrl).toString() + "/mapp/purchaseFamilyTreeGooglePlay.htm";

							HttpClient client = new DefaultHttpClient();

							// HttpPostのインスタンスを生成
							HttpPost request = new HttpPost(urlText);



							List<NameValuePair> params2 = new ArrayList<>();
							params2.add(new BasicNameValuePair("email", email));
							params2.add(new BasicNameValuePair("hashedPassword", hashedPassword));
							params2.add(new BasicNameValuePair("orderId", orderId));
							params2.add(new BasicNameValuePair("productId", productId));
							params2.add(new BasicNameValuePair("purchaseTime", Long.toString(purchaseTime)));
							params2.add(new BasicNameValuePair("signedData", signedData));
							params2.add(new BasicNameValuePair("signature", signature));




							// Postパラメータをセット
							try {
								// The body is form-encoded as UTF-8. If the encoding is rejected,
								// the error is printed and the request is sent without a body.
								request.setEntity(new UrlEncodedFormEntity(params2, "UTF-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

							// HttpPostのリクエストを実行
							HttpResponse response = client.execute(request);

							// レスポンス文字列を取得
							result = EntityUtils.toString(response.getEntity(), "UTF-8");
						} catch (Exception e) {
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void param) {

						// An empty or null result, or the text "fail", shows the failure message.
						// Any other response text counts as restored. An exception during the
						// request leaves result at "", so it also shows the failure message.
						if(result == null || result.length() == 0 || result.equals("fail")){
							new AlertDialog.Builder(getActivity())
							.setTitle("復元")
							.setMessage("購入情報を復元できませんでした。すでに復元済みの場合、アプリを再起動すると機能がご利用いただけるようになります。")
							.setNeutralButton("OK", null)
							.show();
						}
						else{
							new AlertDialog.Builder(getActivity())
							.setTitle("復元")
							.setMessage("購入情報を復元しました")
							.setNeutralButton("OK", null)
							.show();
						}

					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			}

		}

		/**
		 * Nothing is consumed in this flow, so the callback has no work.
		 */
		@Override
		public void onConsumeFinished(String token, int result) {
		}

	}

}
