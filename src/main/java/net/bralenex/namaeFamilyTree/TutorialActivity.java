/*
 * Shows the bundled tutorial page in a WebView and intercepts its navigations. When the page
 * reaches a URL containing next.html, a dialog asks for a family name (myoji). The name is saved
 * to SharedPreferences and then sent to the server by postData on an AsyncTask; only a response
 * body equal to "success" finishes the activity. URLs containing http open outside the app through
 * ACTION_VIEW. The back key opens TopActivity and finishes this activity.
 */
package net.bralenex.namaeFamilyTree;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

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
public class TutorialActivity extends TemplateActivity{
	
	// 苗字登録時、通信中マークを表示
	private ProgressDialog progressDialog;

	/** Intentから受け取ったname（先頭に#を付加） */
	String name = "";

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial);
		// ActionBarの背景を変更
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.familytree_header_background));

		// 保存された状態のBundleがない場合、Intentからnameを取得
		if((savedInstanceState == null || savedInstanceState.isEmpty())
				&& getIntent().getExtras() != null
				 && getIntent().getExtras().getString("name") != null){
			// Only set on a fresh start with a "name" extra: an extra of "abc" gives "#abc". On
			// recreation with a non-empty saved Bundle it stays "".
			name = "#" + getIntent().getExtras().getString("name");
		}

		// Built in onCreate, so the welcome notice appears again each time the activity is
		// recreated.
		new AlertDialog.Builder(this)
				.setTitle("ダウンロードありがとうございます")
				.setMessage("まずは家系図の使い方をご覧ください。チュートリアルをすべて見ていただき、名字を設定すると、家系図作成に入ります。\n\nすでに家系図作成されている方も一度ご覧ください。チュートリアルを見終わりますと、これまでの家系図が表示されます。")
			    .setPositiveButton("OK", null)
			    .show();

		WebView webView = findViewById(R.id.tutorialWebView);

		// ロードする
		// JavaScript is enabled after the load call, but both are set before the page can run
		// scripts, since loading is asynchronous.
		webView.loadUrl("file:///android_asset/html/tutorial/tutorial.html");
		webView.getSettings().setJavaScriptEnabled(true);
		// Every branch returns true, so the WebView never loads a URL the page navigates to; each
		// one is either handled here or dropped.
		webView.setWebViewClient(new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				// URLがnullの場合は何もしない
				if(url == null){
					return true;
				} else if(url.contains("next.html")){
					// チュートリアル完読後、苗字登録画面（ダイアログ表示）を表示
					// ポップアップ画面を表示
					final Dialog myojiDialog = new Dialog(TutorialActivity.this);
					// A new dialog is built for each next.html navigation, so repeated taps create
					// separate dialogs.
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
							// Only the empty string is rejected; a name of spaces passes and is
							// saved and sent as is.
							if(myoji.length() == 0){
								new AlertDialog.Builder(TutorialActivity.this)
										.setTitle("お知らせ")
									    .setMessage("家系図に表示する名字を入力してください")
									    .setPositiveButton("OK", null)
									    .show();
								return;
							}
							// 苗字をセッティングし、SharedPreferenceに保存
							final SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("myoji", myoji);
							// commit writes synchronously and happens before the request, so the
							// name stays stored even when registration then fails.
							editor.commit();

							// 苗字の登録処理を実行。
							new AsyncTask<Void, Void, Void>(){

								// Starts as "" so that a failed postData call falls through to the
								// error notice in onPostExecute.
								String result = "";
								@Override
								protected void onPreExecute(){
									// The shared field is replaced on each run, so only the newest
									// spinner is dismissed by the check below.
									progressDialog = new ProgressDialog(TutorialActivity.this);
									progressDialog.setMessage("登録しています。しばらくお待ちください。");
									progressDialog.setIndeterminate(false);
									progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
									progressDialog.show();
								}
								@Override
								protected Void doInBackground(Void... arg0) {
									// 苗字登録処理を実行。
									try{
										// postData blocks on network I/O, so it runs here on the
										// pool thread rather than on the main thread.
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
										// Needs an exact match: a body of "success\n" is not
										// trimmed and counts as a failure.
										if(result != null && result.equals("success")){
											myojiDialog.dismiss();
											// チュートリアルを終了する。
											TutorialActivity.this.finish();
										} else{
											// The myoji dialog stays open behind this notice, so
											// OK can be pressed again to retry with the same or a
											// new name.
											new AlertDialog.Builder(TutorialActivity.this)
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
					return true;
				} else if(url.contains("http")){
					// 外部リンクは外部ブラウザで開く。
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// NEW_TASK with MULTIPLE_TASK starts the viewer in its own task, separate from
					// this activity's task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					TutorialActivity.this.startActivity(intent);
				}
				// URLs with neither next.html nor http, such as other asset pages, are consumed
				// here without being loaded.
				return true;
			}
		});
		getActionBar().setTitle("チュートリアル");
	}

	/** {@inheritDoc} */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu has no items.
		return true;
	}

	/** {@inheritDoc} */
	@Override
	public void onBackPressed() {
		try{
			// Replaces the default back behaviour: TopActivity is started first and this activity
			// is then finished.
			Intent intent = new Intent(TutorialActivity.this, TopActivity.class);
			startActivity(intent);
			TutorialActivity.this.finish();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 苗字登録処理を行う。
	 * 通信に成功した場合はレスポンス本文、それ以外の場合空文字列を返す。
	 *
	 * @param myoji 登録したい苗字
	 *
	 * @return 成功時レスポンス本文、それ以外の場合空文字列
	 */
	String postData(final String myoji){
		// Posts the name with the stored credentials and returns the body on status 200. Any other
		// status or exception gives "". It blocks, so callers must run it off the main thread.
		HttpClient httpClient = new DefaultHttpClient();
		try{
			// SharedPreferencesからemailとハッシュ化したパスワードを取得
			final SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

			// 苗字登録要求を行う。
			final String url = getText(R.string.https).toString() + getText(R.string.serverUrl).toString()
					+ "/familyTree/insertFamilyTreeSettingsMyoji.htm";

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("myoji", myoji));
			// Missing credentials default to "", so the request is still sent, with empty email
			// and hashedPassword fields.
			params.add(new BasicNameValuePair("email", prefs.getString(getText(R.string.email).toString(), "")));
			params.add(new BasicNameValuePair("hashedPassword", prefs.getString(getText(R.string.hashedPassword).toString(), "")));
			// Parameters are form-encoded in UTF-8 in the POST body, so the email and hash stay out of the URL.
			HttpPost request = new HttpPost(url);
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// Custom header sent with every registration request.
			request.setHeader("ClientName", "myojiAndroid");
			HttpResponse response = httpClient.execute(request);

			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
				// Thrown only to reach the catch below, which turns any non-200 status into the ""
				// return.
				throw new Exception("");
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Runs on every path, including after the return in try, so the connection manager is
			// always released.
			httpClient.getConnectionManager().shutdown();
		}
		return "";
	}
}
