/*
 * Collects feedback text and posts it with the stored login token, closing the screen when the
 * server accepts it. onCreate injects the views and sends clicks from both the title-bar back
 * button and the submit button to onClick. onClick hides the keyboard and then either finishes or
 * calls submit. submit validates the text before any network call and shows a loading popup that
 * both response callbacks close.
 */
package com.eldero.bianli.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.eldero.bianli.R;
import com.eldero.bianli.utils.HttpVolleyUtil;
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

public class YiJianActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.yijian_content)
	EditText yijian_content;
	@ViewInject(R.id.yijian_submit)
	TextView yijian_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yijian);
		ViewUtils.inject(this);
		// Resize lets the window shrink when the keyboard opens, and hidden keeps the keyboard
		// closed when the screen is first shown.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
	}

	private void initView() {
		titlebar_text.setText("意见反馈");
		titlebar_left.setText("我的");
		titlebar_left.setOnClickListener(this);
		yijian_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden for every click. The title view's token works because it shares
		// the window with the input field.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.yijian_submit:
			submit();
			break;
		}
	}

	/**
	 * Checks run in order: empty text, fewer than 10 characters, then an empty token, and each
	 * failure shows a toast and sends nothing. length counts chars, so 9 Chinese characters are
	 * rejected and 10 pass.
	 */
	private void submit() {
		String content = yijian_content.getText().toString();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showToast("请输入您的反馈意见");
		} else if (content.length() < 10) {
			ToastUtil.showToast("请输入至少10个字");
		} else {
			String token = SharedpreUtil.getString("token", "");
			if (TextUtils.isEmpty(token)) {
				ToastUtil.showToast("登录状态异常");
			} else {
				PopupUtil.showLoading(titlebar_text);
				Map<String, String> map = new HashMap<String, String>();
				map.put("token", token);
				map.put("content", content);
				HttpVolleyUtil hvUtil = new HttpVolleyUtil();
				hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
					@Override
					public void onSuccess(String data) {
						PopupUtil.closePopup();
						LogUtil.e("ssss", data);
						try {
							JSONObject json = new JSONObject(data);
							int code = json.optInt("code");
							// On code 1 the activity finishes, but the msg toast below is shown
							// for every code, so a success message appears over the previous
							// screen.
							if (code == 1) {
								finish();
							}
							String msg = json.optString("msg");
							if (!TextUtils.isEmpty(msg)) {
								ToastUtil.showToast(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String data) {
						PopupUtil.closePopup();
						ToastUtil.showToast("网络连接失败");
						LogUtil.e("ssss", data);
					}
				});
				hvUtil.putAndGetData("http://www.logistics-app.example/App/Suggest/suggest", map);
			}
		}
	}

}
