/*
 * Confirms receipt of a delivery. The order code, name and vehicle number come from the launching
 * Intent. The user rates the service with a star view, enters box and pallet counts and optional
 * remarks, and add posts them to the receive endpoint. Checks run in a fixed order and stop at the
 * first empty field with a toast naming it. A response with code 1 closes the screen; the server
 * message is shown as a toast whatever the code.
 */
package com.eldero.bianli.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.bianli.R;
import com.eldero.bianli.utils.HttpVolleyUtil;
import com.eldero.bianli.utils.PopupUtil;
import com.eldero.bianli.utils.SharedpreUtil;
import com.eldero.bianli.utils.ToastUtil;
import com.eldero.bianli.views.MyStarView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SureActivity extends Activity implements View.OnClickListener {

	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;

	@ViewInject(R.id.sure_ll)
	LinearLayout sure_ll;
	@ViewInject(R.id.sure_stars)
	MyStarView sure_stars;

	@ViewInject(R.id.sure_num)
	TextView sure_num;
	@ViewInject(R.id.sure_name)
	TextView sure_name;
	@ViewInject(R.id.sure_carnum)
	TextView sure_carnum;

	@ViewInject(R.id.sure_x1)
	EditText sure_x1;
	@ViewInject(R.id.sure_x2)
	EditText sure_x2;
	@ViewInject(R.id.sure_t1)
	EditText sure_t1;
	@ViewInject(R.id.sure_t2)
	EditText sure_t2;
	@ViewInject(R.id.sure_content1)
	EditText sure_content1;
	@ViewInject(R.id.sure_content2)
	EditText sure_content2;

	@ViewInject(R.id.sure_add)
	TextView sure_add;

	/**
	 * Read from the "sure_num" extra in initView and later sent as the order_code parameter.
	 */
	private String order_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sure);
		ViewUtils.inject(this);
		
		initView();

	}

	private void initView() {
		titlebar_text.setText("确认收货");
		titlebar_left.setText("首页");
		titlebar_left.setOnClickListener(this);
		// sure_ll has no case in onClick, so tapping it only hides the keyboard.
		sure_ll.setOnClickListener(this);
		sure_add.setOnClickListener(this);
		
		// The rating starts at three stars, so a user who never touches the star view submits
		// score 3.
		sure_stars.setProgress(3);
		
		order_code = getIntent().getStringExtra("sure_num");
		String name = getIntent().getStringExtra("sure_name");
		String carnum = getIntent().getStringExtra("sure_carnum");
		
		sure_num.setText(order_code);
		sure_name.setText(name);
		sure_carnum.setText(carnum);
		
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0); // 强制隐藏键盘
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.sure_add:
			add();
			break;
		default:
			break;
		}

	}

	private void add() {
		String token = SharedpreUtil.getString("token", "");
		if (TextUtils.isEmpty(token)) {
			ToastUtil.showToast("登录状态异常");
			return;
		}
		
		// The four counts are only checked for emptiness. No numeric parsing happens here, and the
		// text is sent as typed.
		int progress = sure_stars.getProgress();
		String content1 = sure_content1.getText().toString();
		String content2 = sure_content2.getText().toString();
		String x1 = sure_x1.getText().toString();
		if (TextUtils.isEmpty(x1)) {
			ToastUtil.showToast("请输入收到的物流箱数");
			return;
		}
		String x2 = sure_x2.getText().toString();
		if (TextUtils.isEmpty(x2)) {
			ToastUtil.showToast("请输入退还的物流箱数");
			return;
		}
		String t1 = sure_t1.getText().toString();
		if (TextUtils.isEmpty(t1)) {
			ToastUtil.showToast("请输入收到的托盘数");
			return;
		}
		String t2 = sure_t2.getText().toString();
		if (TextUtils.isEmpty(t2)) {
			ToastUtil.showToast("请输入退还的托盘数");
			return;
		}
		PopupUtil.showLoading(titlebar_text);
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("order_code", order_code);
		// The score is sent as a decimal string; for example, progress 4 becomes "4".
		map.put("score", progress+"");
		map.put("box_receive", x1);
		map.put("box_return", x2);
		map.put("plate_receive", t1);
		map.put("plate_return", t2);
		// Remarks are optional. An empty box leaves out the service_assess or send_assess key
		// entirely instead of sending an empty string.
		if (!TextUtils.isEmpty(content1)) {
			map.put("service_assess", content1);
		}
		if (!TextUtils.isEmpty(content2)) {
			map.put("send_assess", content2);
		}
		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {

			@Override
			public void onSuccess(String response) {
				PopupUtil.closePopup();
				try {
					JSONObject obj = new JSONObject(response);
					// Only code 1 closes the screen. For any other code the user stays with the
					// entered values to correct them and submit again.
					if (obj.optInt("code")==1) {
						finish();
					}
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
		hvUtil.putAndGetData("http://www.shop-server.example/App/Order/receiveGood", map);

	}
}
