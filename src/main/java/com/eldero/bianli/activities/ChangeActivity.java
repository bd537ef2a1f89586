/*
 * Password change screen. Each click hides the soft keyboard, then the back label closes the
 * screen and the change button runs change. change checks the stored token, the old password, the
 * new password and its confirmation, in that order, and stops at the first empty one with a toast.
 * If the two new entries match it posts all of them to the updatePwd endpoint, closes the screen
 * when the reply's code is 1, and shows any message from the server.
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

public class ChangeActivity extends Activity implements OnClickListener {

	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;

	@ViewInject(R.id.change_ll)
	LinearLayout change_ll;
	@ViewInject(R.id.change_old)
	EditText change_old;
	@ViewInject(R.id.change_new)
	EditText change_new;
	@ViewInject(R.id.change_new2)
	EditText change_new2;
	@ViewInject(R.id.change_change)
	TextView change_change;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change);
		ViewUtils.inject(this);
		initView();
	}

	private void initView() {
		titlebar_text.setText("修改密码");
		titlebar_left.setText("我的");
		titlebar_left.setOnClickListener(this);
		// change_ll gets the listener only so that tapping the form background hides the keyboard;
		// the switch has no case for it.
		change_ll.setOnClickListener(this);
		change_change.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.change_change:
			change();
			break;

		default:
			break;
		}
	}

	private void change() {
		String tokenstr = SharedpreUtil.getString("token", "");
		if (TextUtils.isEmpty(tokenstr)) {
			ToastUtil.showToast("登录状态异常");
		} else {
			String old_pass = change_old.getText().toString();
			if (TextUtils.isEmpty(old_pass)) {
				ToastUtil.showToast("请输入原密码");
			} else {
				String new_pass = change_new.getText().toString();
				// Both new entries are read together, but the emptiness of each is still reported
				// separately.
				String renew_pass = change_new2.getText().toString();
				if (TextUtils.isEmpty(new_pass)) {
					ToastUtil.showToast("请输入新密码");
				} else {
					if (TextUtils.isEmpty(renew_pass)) {
						ToastUtil.showToast("请确认新密码");
					} else {
						// The match is an exact, case-sensitive string compare, and a mismatch is
						// caught here without a request.
						if (new_pass.equals(renew_pass)) {
							PopupUtil.showLoading(change_change);
							Map<String, String> map = new HashMap<>();
							map.put("token", tokenstr);
							map.put("old_pass", old_pass);
							map.put("new_pass", new_pass);
							// The confirmation is sent as well, so the server receives both
							// entries.
							map.put("renew_pass", renew_pass);
							HttpVolleyUtil httpu = new HttpVolleyUtil();
							httpu.setOnHttpListener(new OnHttpListener() {
								@Override
								public void onSuccess(String response) {
									PopupUtil.closePopup();
									try {
										JSONObject json = new JSONObject(
												response);
										// Only code 1 closes the screen; on any other code the
										// fields keep their input and the server's msg is shown.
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
							httpu.putAndGetData("http://www.app-server.example/App/User/updatePwd", map);
						} else {
							// Shown only when both new fields are filled but differ.
							ToastUtil.showToast("新密码输入不一致");
						}
					}
				}
			}
		}
	}
}
