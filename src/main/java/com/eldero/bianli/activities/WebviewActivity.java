/*
 * Shows a titled page in a WebView and picks what to load from the integer "webview" intent extra.
 * The choices are a message detail or home-page detail fetched from the server by id, a URL loaded
 * directly, an HTML string passed in the intent, or HTML returned inside JSON from a given
 * address. onCreate injects the annotated views and then calls initView, which configures the
 * WebView, fills the title bar and starts the chosen load. Server responses arrive in
 * HttpVolleyUtil listeners that write into the shared web_title and webview fields, and the left
 * title-bar button closes the screen.
 */
package com.eldero.bianli.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.eldero.bianli.R;
import com.eldero.bianli.beans.MsgDData;
import com.eldero.bianli.utils.HttpVolleyUtil;
import com.eldero.bianli.utils.JsonUtil;
import com.eldero.bianli.utils.LogUtil;
import com.eldero.bianli.utils.PopupUtil;
import com.eldero.bianli.utils.SharedpreUtil;
import com.eldero.bianli.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebviewActivity extends Activity implements View.OnClickListener {

	/**
	 * These fields are bound by ViewUtils.inject in onCreate and stay null until then.
	 */
	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.web_webview)
	WebView webview;
	@ViewInject(R.id.web_title)
	TextView web_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// This must run after setContentView, because it looks up the annotated ids in the
		// inflated layout, and before initView, which uses those fields.
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		titlebar_left.setOnClickListener(this);
		// JavaScript is enabled for every mode, including the HTML returned by the server.
		webview.getSettings().setJavaScriptEnabled(true);
		// The client set here shows a dialog on certificate errors; cases 3 and 4 later replace it
		// with a plain WebViewClient.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
					final SslErrorHandler handler, SslError error) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						WebviewActivity.this);
				builder.setMessage("SSL Certificate error");
				builder.setPositiveButton("continue",
						new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
		                        handler.cancel();
							}
						});
				builder.setNegativeButton("cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								handler.cancel();
							}
						});
				final AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
		// A missing extra yields 0, so message detail is the default. Values outside 0 to 4 match
		// no case and leave the WebView empty with the layout's title texts.
		int tag = getIntent().getIntExtra("webview", 0);
		switch (tag) {
		case 0: // 消息详情界面中的webview
			titlebar_left.setText("消息");
			titlebar_text.setText("消息详情");
			getMsg();
			break;
		// In home-page detail mode the title comes from "webviewtitle", and getGuang reads the
		// request id itself.
		case 1:
			String desc = getIntent().getStringExtra("webviewtitle");
			titlebar_left.setText("首页");
			titlebar_text.setText(desc);
			getGuang();
			break;
		// The address is loaded straight into the WebView with no server request of its own.
		case 2:
			String mapurl = getIntent().getStringExtra("webviewurl");
			String maptitle = getIntent().getStringExtra("webviewtitle");
			titlebar_left.setText("首页");
			webview.loadUrl(mapurl);
			titlebar_text.setText(maptitle);
			break;
		// Here "webviewurl" carries HTML markup rather than an address, and it is rendered as page
		// content with no base URL. The left title-bar text keeps the layout's value.
		case 3:
			String infourl = getIntent().getStringExtra("webviewurl");
			String infotitle = getIntent().getStringExtra("webviewtitle");
			webview.setWebViewClient(new WebViewClient());
			webview.loadDataWithBaseURL(null, infourl.toString(), "text/html", "utf-8", null);
			titlebar_text.setText(infotitle);
			break;
		// Here the extra is a real address, and the JSON response it returns carries the HTML to
		// show.
		case 4:
			String dh_url = getIntent().getStringExtra("webviewurl");
			String dh_title = getIntent().getStringExtra("webviewtitle");
			titlebar_text.setText(dh_title);
			getUrl(dh_url);
			break;
		}
	}

	/**
	 * Needs a stored login token; if it is empty, only a toast is shown and nothing is sent.
	 * Otherwise it posts the token and the "msgid" extra through putAndGetData, and on code 1 it
	 * sets web_title and renders result.content as HTML.
	 */
	private void getMsg() {
		String msgid = getIntent().getStringExtra("msgid");
		String token = SharedpreUtil.getString("token", "");
		if (TextUtils.isEmpty(token)) {
			ToastUtil.showToast("登录状态异常");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("id", msgid);
			HttpVolleyUtil hvUtil = new HttpVolleyUtil();
			hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
				@Override
				public void onSuccess(String data) {
					LogUtil.e("ssss", data);
					PopupUtil.closePopup();
					try {
						JSONObject json = new JSONObject(data);
						int code = json.optInt("code");
						// Code 1 means success. Any other code shows the server's msg if it has
						// one, and a body that isn't JSON is only printed.
						if (code == 1) {
							MsgDData ms = JsonUtil.parseJsonToBean(data, MsgDData.class);
							if (ms != null && ms.result != null) {
								web_title.setText(ms.result.title);
								webview.loadDataWithBaseURL(null, ms.result.content.toString(), "text/html", "utf-8", null);
							}
						} else {
							String msg = json.optString("msg");
							if (!TextUtils.isEmpty(msg)) {
								ToastUtil.showToast(msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onError(String data) {
					PopupUtil.closePopup();
					ToastUtil.showToast("网络连接失败");
				}
			});
			hvUtil.putAndGetData("http://www.logistics-app.example/App/Msg/msgDetail", map);
		}
	}

	/**
	 * Uses the same request and response handling as getMsg, but sends no token, uses a different
	 * endpoint and sends the "msgid" extra as id.
	 */
	private void getGuang() {
		String id = getIntent().getStringExtra("msgid");
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
			@Override
			public void onSuccess(String data) {
				LogUtil.e("ssss", data);
				PopupUtil.closePopup();
				try {
					JSONObject json = new JSONObject(data);
					int code = json.optInt("code");
					if (code == 1) {
						MsgDData ms = JsonUtil.parseJsonToBean(data, MsgDData.class);
						if (ms != null && ms.result != null) {
							web_title.setText(ms.result.title);
							webview.loadDataWithBaseURL(null, ms.result.content.toString(), "text/html", "utf-8", null);
						}
					} else {
						String msg = json.optString("msg");
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.showToast(msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String data) {
				PopupUtil.closePopup();
				ToastUtil.showToast("网络连接失败");
			}
		});
		hvUtil.putAndGetData("http://www.logistics-app.example/App/Index/detail", map);
	}
	
	/**
	 * GETs the given address and treats the body as JSON whose "result" string is HTML. A missing
	 * key gives optString's empty string and so a blank page, and failures are only logged with no
	 * message to the user.
	 */
	private void getUrl(String url) {
		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
			@Override
			public void onSuccess(String data) {
				try {
					JSONObject json = new JSONObject(data);
					String info = json.optString("result");
					// The client is swapped to the default one just before the returned HTML is
					// rendered.
					webview.setWebViewClient(new WebViewClient());
					webview.loadDataWithBaseURL(null, info.toString(), "text/html", "utf-8", null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
					
			}

			@Override
			public void onError(String data) {
				LogUtil.e("ssss", data);
			}
		});
		hvUtil.getDataFromHttp(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		}
	}

}
