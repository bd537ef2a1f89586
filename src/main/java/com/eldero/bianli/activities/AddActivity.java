/*
 * Screen for adding a shop clerk account. Every click first hides the soft keyboard, then the
 * title-bar label closes the screen and the add button runs add. add checks that the login token
 * and the name, account and password fields are filled, stopping at the first missing one with a
 * toast. It then posts them to the addMem endpoint, closes the screen when the reply's code is 1,
 * and shows any message from the server.
 */
package com.eldero.bianli.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.bianli.R;
import com.eldero.bianli.utils.HttpVolleyUtil;
import com.eldero.bianli.utils.HttpVolleyUtil.OnHttpListener;
import com.eldero.bianli.utils.PopupUtil;
import com.eldero.bianli.utils.SharedpreUtil;
import com.eldero.bianli.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddActivity extends Activity implements OnClickListener {

	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;

	@ViewInject(R.id.add_ll)
	LinearLayout add_ll;
	@ViewInject(R.id.add_name)
	EditText add_name;
	@ViewInject(R.id.add_login)
	EditText add_login;
	@ViewInject(R.id.add_pass)
	EditText add_pass;
	@ViewInject(R.id.add_add)
	TextView add_add;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		titlebar_text.setText("增加店员");
		titlebar_left.setText("我的店员");
		titlebar_left.setOnClickListener(this);
		add_ll.setOnClickListener(this);
		add_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Runs before the switch, so a tap on the form background (add_ll) hides the keyboard and
		// does nothing else.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.add_add:
			add();
			break;
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.add_ll:
			break;

		default:
			break;
		}
	}

	private void add() {
		// The checks run in a fixed order, token, name, account, then password, and only the first
		// failure is shown.
		String tokenstr = SharedpreUtil.getString("token", "");
		if (TextUtils.isEmpty(tokenstr)) {
			ToastUtil.showToast("登录状态异常");
		} else {
			String name = add_name.getText().toString();
			if (TextUtils.isEmpty(name)) {
				ToastUtil.showToast("请输入店员姓名");
			} else {
				String account = add_login.getText().toString();
				if (TextUtils.isEmpty(account)) {
					ToastUtil.showToast("请输入店员账号");
				} else {
					String pass = add_pass.getText().toString();
					if (TextUtils.isEmpty(pass)) {
						ToastUtil.showToast("请输入登录密码");
					} else {
						// A loading popup anchored to the add button; both callbacks close it.
						PopupUtil.showLoading(add_add);
						Map<String, String> map = new HashMap<>();
						map.put("token", tokenstr);
						map.put("user_name", name);
						map.put("user_login", account);
						map.put("user_pass", pass);
						HttpVolleyUtil httpu = new HttpVolleyUtil();
						httpu.setOnHttpListener(new OnHttpListener() {
							@Override
							public void onSuccess(String response) {
								PopupUtil.closePopup();
								try {
									JSONObject json = new JSONObject(response);
									// Only code 1 closes the screen. The server's msg is shown
									// either way, so a rejected add keeps the form filled in for
									// another try.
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
							}
						});
						httpu.putAndGetData("http://www.app-server.example/App/User/addMem", map);
					}
				}
			}
		}
	}
}
