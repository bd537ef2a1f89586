/*
 * Screen for posting a new logistics position. It reuses the feedback layout and sets its own
 * title, back label and input hint. Each click hides the soft keyboard, then the back label closes
 * the screen and the submit button runs submit. submit checks the text field and then the stored
 * token, posts both to the position endpoint, and closes the screen when the reply's code is 1,
 * showing any message from the server.
 */
package com.eldero.bianli.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.eldero.bianli.R;
import com.eldero.bianli.utils.HttpVolleyUtil;
import com.eldero.bianli.utils.HttpVolleyUtil.OnHttpListener;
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

public class AddPosActivity extends Activity implements OnClickListener {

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
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
	}

	private void initView() {
		titlebar_text.setText("发布新位置");
		titlebar_left.setText("物流信息");
		titlebar_left.setOnClickListener(this);
		yijian_submit.setOnClickListener(this);
		// The hint replaces the layout's default, because the layout is shared with the feedback
		// screen.
		yijian_content.setHint("请输入新位置");
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.yijian_submit:
			submit();
			break;
		case R.id.titlebar_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void submit() {
		String content = yijian_content.getText().toString();
		// The text is checked before the token, so an empty field gets its prompt even when the
		// user is not logged in.
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showToast("请输入新位置");
		} else {
			String tokenstr = SharedpreUtil.getString("token", "");
			if (TextUtils.isEmpty(tokenstr)) {
				ToastUtil.showToast("登录状态异常");
			} else {
				// The loading popup is anchored to the title text; both callbacks close it.
				PopupUtil.showLoading(titlebar_text);
				Map<String, String> map = new HashMap<>();
				map.put("token", tokenstr);
				map.put("pos", content);
				HttpVolleyUtil httpu = new HttpVolleyUtil();
				httpu.setOnHttpListener(new OnHttpListener() {
					@Override
					public void onSuccess(String response) {
						PopupUtil.closePopup();
						LogUtil.e("ssss", response);
						try {
							JSONObject json = new JSONObject(response);
							// Code 1 means the position was accepted and the screen closes;
							// otherwise it stays open with the server's message shown.
							if (json.optInt("code") == 1) {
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
					public void onError(String msg) {
						PopupUtil.closePopup();
						ToastUtil.showToast("网络连接失败");
						LogUtil.e("ssss", msg);

					}
				});
				// The new position is sent as "pos" together with the token.
				httpu.putAndGetData("http://www.app-server.example/App/Order/postition", map);
			}
		}
	}

}
