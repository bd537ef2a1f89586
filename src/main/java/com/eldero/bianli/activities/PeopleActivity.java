/*
 * Shows one staff member's details passed in through the launching Intent, and lets the user reset
 * that member's password or switch the member between enabled and disabled over HTTP. onCreate
 * injects the annotated views, reads the serialized PeopleBean stored under "peopleBean", and then
 * calls initView to fill the labels and colour the status button from bean.user_status. Both
 * actions first read the stored "token" and stop with a toast if it is empty. They then show a
 * loading popup anchored on the title and close it in either callback. The toggle writes the new
 * status back into the bean, so the next toggle picks the right endpoint.
 */
package com.eldero.bianli.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.eldero.bianli.R;
import com.eldero.bianli.beans.PeopleData;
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

public class PeopleActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;

	@ViewInject(R.id.peolpe_name)
	TextView peolpe_name;
	@ViewInject(R.id.peolpe_login)
	TextView peolpe_login;
	@ViewInject(R.id.peolpe_pass)
	EditText peolpe_pass;
	@ViewInject(R.id.people_change)
	TextView people_change;
	@ViewInject(R.id.people_onoff)
	TextView people_onoff;

	/**
	 * Staff record received from the caller. onoff changes its user_status after a successful
	 * toggle, so this field decides which endpoint the next toggle calls.
	 */
	private PeopleData.PeopleBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_people);
		ViewUtils.inject(this);

		bean = (PeopleData.PeopleBean) getIntent().getExtras().getSerializable("peopleBean");
		
		initView();


	}

	private void initView() {
		titlebar_text.setText("店员姓名");

		titlebar_left.setText("我的店员");
		titlebar_left.setOnClickListener(this);

		people_change.setOnClickListener(this);
		people_onoff.setOnClickListener(this);

		if (bean != null) {

			peolpe_name.setText(bean.user_name);
			peolpe_login.setText(bean.user_login);

			// Status "1" means the member is currently enabled, so the button offers the opposite
			// action in red. Any other value is treated as disabled and shown in green.
			if (bean.user_status.equals("1")) {
				people_onoff.setText("禁用");
				people_onoff.setBackgroundResource(R.drawable.shape_red);
			} else {
				people_onoff.setText("启用");
				people_onoff.setBackgroundResource(R.drawable.shape_green);
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Because this runs before the switch, tapping any registered button hides the keyboard
		// opened from the password field.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0); // 强制隐藏键盘

		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.people_change:
			change();
			break;
		case R.id.people_onoff:
			onoff();
			break;

		default:
			break;
		}

	}

	/**
	 * Sends the typed password for the bean's id. Any server "msg" is shown as a toast; the
	 * response code is not checked and the field is not cleared.
	 */
	private void change() {
		String token = SharedpreUtil.getString("token", "");
		if (TextUtils.isEmpty(token)) {
			ToastUtil.showToast("登录状态异常");
			return;
		}
		String pass = peolpe_pass.getText().toString();
		if (TextUtils.isEmpty(pass)) {
			ToastUtil.showToast("请输入密码");
			return;
		}
		PopupUtil.showLoading(titlebar_text);
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("user_pass", pass);
		map.put("id", bean.id);
		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {

			@Override
			public void onSuccess(String response) {

				LogUtil.e("ssss", response);
				PopupUtil.closePopup();
				try {
					JSONObject obj = new JSONObject(response);
					String msg = obj.optString("msg");
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.showToast(msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(String message) {
				PopupUtil.closePopup();
				ToastUtil.showToast("网络连接失败");
			}
		});
		hvUtil.putAndGetData("http://www.shop-server.example/App/User/setMemPwd", map);

	}

	/**
	 * The current status is sent unchanged and also chooses the endpoint at the end: "1" calls the
	 * close endpoint, and any other value calls the start endpoint.
	 */
	private void onoff() {
		String token = SharedpreUtil.getString("token", "");
		if (TextUtils.isEmpty(token)) {
			ToastUtil.showToast("登录状态异常");
			return;
		}
		PopupUtil.showLoading(titlebar_text);
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("user_status", bean.user_status);
		map.put("id", bean.id);

		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {

			@Override
			public void onSuccess(String response) {
				LogUtil.e("ssss", response);

				PopupUtil.closePopup();
				try {

					JSONObject obj = new JSONObject(response);
					String msg = obj.optString("msg");
					if (!TextUtils.isEmpty(msg)) {
						ToastUtil.showToast(msg);
					}
					// Only code 1 changes local state. Any other code leaves the bean and the
					// button as they were after the message toast.
					if (obj.optInt("code") != 1) {
						return;
					}
					// The new state comes from the message text, not from a status field. A
					// message containing the enable wording sets "1" with a red disable button;
					// any other successful message sets "0" with a green enable button.
					if (msg.contains("启用")) {
						bean.user_status = "1";
						people_onoff.setText("禁用");
						people_onoff.setBackgroundResource(R.drawable.shape_red);
					} else {
						bean.user_status = "0";
						people_onoff.setText("启用");
						people_onoff.setBackgroundResource(R.drawable.shape_green);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(String message) {
				PopupUtil.closePopup();
				ToastUtil.showToast("网络连接失败");
			}
		});
		if (bean.user_status.equals("1")) {
			hvUtil.putAndGetData("http://www.shop-server.example/App/User/closeMem", map);
		} else {
			hvUtil.putAndGetData("http://www.shop-server.example/App/User/startMem", map);

		}

	}
}
