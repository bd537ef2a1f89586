/*
 * Shows the "about us" screen. After xUtils injects the annotated fields, initView sets the title
 * bar and makes its left label close the screen. initData then sends the stored login token to the
 * server's about endpoint. The JSON reply is parsed into AboutData, and its title, HTML body and
 * image URL fill the name label, the web view and the icon. Without a saved token only a toast
 * appears and no request is sent.
 */
package com.eldero.bianli.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldero.bianli.R;
import com.eldero.bianli.application.BlApplication;
import com.eldero.bianli.beans.AboutData;
import com.eldero.bianli.utils.HttpVolleyUtil;
import com.eldero.bianli.utils.HttpVolleyUtil.OnHttpListener;
import com.eldero.bianli.utils.JsonUtil;
import com.eldero.bianli.utils.LogUtil;
import com.eldero.bianli.utils.PopupUtil;
import com.eldero.bianli.utils.SharedpreUtil;
import com.eldero.bianli.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class AboutActivity extends Activity implements OnClickListener {

	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;

	@ViewInject(R.id.about_icon)
	ImageView about_icon;
	@ViewInject(R.id.about_name)
	TextView about_name;
	@ViewInject(R.id.about_text)
	WebView about_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Fills the annotated view fields; initView and initData read them, so this must run
		// first.
		ViewUtils.inject(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		initData();
	}

	private void initData() {
		String tokenstr = SharedpreUtil.getString("token", "");
		// An empty stored token means no login, so no request is made.
		if (TextUtils.isEmpty(tokenstr)) {
			ToastUtil.showToast("登录状态异常");
		} else {
			Map<String, String> map = new HashMap<>();
			map.put("token", tokenstr);
			HttpVolleyUtil httpu = new HttpVolleyUtil();
			httpu.setOnHttpListener(new OnHttpListener() {
				@Override
				public void onSuccess(String response) {
					PopupUtil.closePopup();
					LogUtil.e("ssss", response);
					AboutData beans = JsonUtil.parseJsonToBean(response,
							AboutData.class);
					// A reply that does not parse, or has no result, leaves the views blank
					// without any message.
					if (beans != null && beans.result != null) {
						AboutData.AboutBean bean = beans.result;
						about_name.setText(bean.post_title);
						// post_content is HTML and is rendered with a null base URL, in UTF-8.
						about_text.loadDataWithBaseURL(null,
								bean.post_content.toString(), "text/html",
								"utf-8", null);
						// Glide loads through the application context and shows the launcher icon
						// if the image fails.
						Glide.with(BlApplication.getContext())
								.load(bean.image).error(R.drawable.ic_launcher)
								.into(about_icon);
					}
				}

				@Override
				public void onError(String msg) {
					PopupUtil.closePopup();
					ToastUtil.showToast("网络连接失败");
				}
			});
			httpu.putAndGetData("http://www.app-server.example/App/About/about", map);
		}
	}

	private void initView() {
		titlebar_text.setText("关于我们");
		titlebar_left.setText("我的");
		titlebar_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;

		default:
			break;
		}
	}

}
