/*
 * Fragment form of the tutorial: the page is shown in a WebView, and a navigation to next.html
 * opens the family-name dialog. The entered name is posted by postData on an AsyncTask; a
 * "success" body pops the fragment back stack, and any other result shows a notice. Unlike
 * TutorialActivity, the name is not written to SharedPreferences here. onStart sends an Analytics
 * screen view, and onActivityCreated retitles the ActionBar.
 */
package net.bralenex.namaeFamilyTree;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 家系図作成チュートリアル
 *
 */
public class TutorialFragment extends Fragment {
	/**
	 * Argument key read in onCreate.
	 */
	private static final String ARG_NAME = "name";

	/** 引数から受け取ったname（先頭に#を付加） */
	String name = "";

	private OnFragmentInteractionListener mListener;

	// 苗字登録時、通信中マークを表示
	private ProgressDialog progressDialog;

	public TutorialFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null && getArguments().containsKey(ARG_NAME)) {
			// The key check does not cover a null value: a stored null gives "#null" through
			// string concatenation.
			name = "#" + getArguments().getString(ARG_NAME);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		View view = inflater.inflate(R.layout.tutorial, container, false);
		WebView webView = view.findViewById(R.id.tutorialWebView);

		// ロードする
		webView.loadUrl("file:///android_asset/html/tutorial/tutorial.html");
		webView.getSettings().setJavaScriptEnabled(true);
		// Routes each navigation from the tutorial page through the branches below.
		webView.setWebViewClient(new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView view, String url){

				// URLがnullの場合は何もしない
				if(url == null){
					// A null URL is consumed with no action.
					return true;
				}
				// Held in a final local so that onPostExecute can call popBackStack after the
				// network call.
				final FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction();

				if(url.contains("next.html")){
					// チュートリアル完読後、苗字登録画面（ポップアップ表示）を表示
					// ポップアップ画面を表示
					final Dialog myojiDialog = new Dialog(getActivity());
					myojiDialog.setContentView(R.layout.myoji_dialog);
					myojiDialog.setTitle("名字登録");

					// はいボタンを押したときの動作を設定する
					final View okButton = myojiDialog.findViewById(R.id.okButton);
					okButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 苗字入力文字を取得
							TextView textView = myojiDialog.findViewById(R.id.myojiText);
							final String myoji = textView.getText().toString();
							// Only an empty field is rejected; any other text, including spaces,
							// is sent.
							if(myoji.length() == 0){
								new AlertDialog.Builder(getActivity())
										.setTitle("お知らせ")
									    .setMessage("家系図に表示する名字を入力してください")
									    .setPositiveButton("OK", null)
									    .show();
								return;
							}

							// 苗字の登録処理を実行。
							new AsyncTask<Void, Void, Void>(){

								// Stays "" if postData throws, which sends onPostExecute to the
								// failure notice.
								String result = "";
								@Override
								protected void onPreExecute(){
									// Written to the fragment field and checked again in
									// onPostExecute before dismissing.
									progressDialog = new ProgressDialog(getActivity());
									progressDialog.setMessage("データ保存中。しばらくお待ちください。");
									progressDialog.setIndeterminate(false);
									progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									progressDialog.show();
								}
								@Override
								protected Void doInBackground(Void... arg0) {
									// 苗字登録処理を実行。
									try{
										// Blocking network call, kept off the main thread.
										result = postData(myoji);
									}catch(Exception e){}

									return null;
								}
								@Override
								protected void onPostExecute(Void unused){
									try{
										if(progressDialog != null && progressDialog.isShowing()){
											progressDialog.dismiss();
										}
										// Requires exactly "success"; anything else, including "",
										// shows the retry notice and leaves the dialog open.
										if(result != null && result.equals("success")){
											myojiDialog.dismiss();
											// チュートリアルを閉じて前の画面に戻る。
											fragmentManager.popBackStack();
										} else{
											new AlertDialog.Builder(getActivity())
												.setTitle("お知らせ")
											    .setMessage("登録できませんでした。しばらくお待ちいただき、再度お試しください。")
											    .setPositiveButton("OK", null)
											    .show();
										}

									}catch(Exception e){}

								}
							}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					});
					// キャンセルボタンを押したときの動作を設定する
					final View cancelButton = myojiDialog.findViewById(R.id.cancelButton);
					cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myojiDialog.dismiss();
						}
					});
					myojiDialog.show();
					// Returning false lets the WebView also load next.html behind the dialog,
					// while the http branch and the final return consume the URL.
					return false;

				} else if(url.contains("http")){
					// 外部リンクは外部ブラウザで開く。
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// Opens the link in a separate task through ACTION_VIEW.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					TutorialFragment.this.startActivity(intent);
				}
				// Other URLs, including local asset pages, are consumed without loading.
				return true;
			}
		});
		return view;
	}

	/** {@inheritDoc} */
	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/** {@inheritDoc} */
	@Override
	public void onStart(){
		super.onStart();
		try{
			// Analyticsに画面表示を送信
			Tracker t = ((NamaeFamilyTreeApplication)getActivity().getApplication()).getTracker();
			t.setScreenName("Tutorial");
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
			// If getActionBar returns null, the exception is caught and the title is left
			// unchanged.
			actionBar.setTitle("使い方・Q&A");

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	String postData(final String myoji){
		// Same request as in TutorialActivity: returns the body on status 200 and "" on any other
		// status or on an exception. getActivity and getText need the fragment to stay attached
		// until this finishes.
		HttpClient httpClient = new DefaultHttpClient();
		try{
			// SharedPreferencesからemailとハッシュ化したパスワードを取得
			final SharedPreferences prefs = getActivity().getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

			// 苗字登録要求を行う。
			final String url = getText(R.string.https).toString() + getText(R.string.serverUrl).toString()
					+ "/familyTree/insertFamilyTreeSettingsMyoji.htm";

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("myoji", myoji));
			// Credentials missing from preferences are sent as empty strings.
			params.add(new BasicNameValuePair("email", prefs.getString(getText(R.string.email).toString(), "")));
			params.add(new BasicNameValuePair("hashedPassword", prefs.getString(getText(R.string.hashedPassword).toString(), "")));
			HttpPost request = new HttpPost(url);
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			request.setHeader("ClientName", "myojiAndroid");
			HttpResponse response = httpClient.execute(request);

			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
				// Moves a non-200 status into the catch below, so the method returns "".
				throw new Exception("");
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// The client is shut down on every path, including after a successful return.
			httpClient.getConnectionManager().shutdown();
		}
		return "";
	}

	/**
	 * Callback type for a hosting activity; onDetach clears the reference to it.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}
}
