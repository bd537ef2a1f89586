/*
 * Lists logistics entries for the logged-in user and links to a screen for adding one. The list is
 * fetched in onResume, so it reloads every time the screen becomes visible, including after
 * returning from AddPosActivity. A response with code 1 is parsed into PosData, and its result
 * replaces the contents of the list field. The inner adapter reads that list directly for its
 * count and rows. Any other code only shows the server message as a toast.
 */
package com.eldero.bianli.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eldero.bianli.R;
import com.eldero.bianli.application.BlApplication;
import com.eldero.bianli.beans.PosBean;
import com.eldero.bianli.beans.PosData;
import com.eldero.bianli.utils.HttpVolleyUtil;
import com.eldero.bianli.utils.JsonUtil;
import com.eldero.bianli.utils.SharedpreUtil;
import com.eldero.bianli.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PosActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;

	@ViewInject(R.id.addpos_add)
	TextView addpos_add;
	@ViewInject(R.id.addpos_type)
	ListView addpos_type;

	private AddPosAdapter adapter;

	/**
	 * Backing store read by AddPosAdapter. It is only replaced wholesale in initData, followed by
	 * notifyDataSetChanged so the ListView re-reads its size.
	 */
	public ArrayList<PosBean> list = new ArrayList<PosBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pos);
		ViewUtils.inject(this);

		initView();

	}

	private void initView() {
		titlebar_text.setText("物流信息");
		titlebar_left.setText("我的");
		titlebar_left.setOnClickListener(this);
		addpos_add.setOnClickListener(this);
		
		//初始化
		adapter = new AddPosAdapter();
		addpos_type.setAdapter(adapter);
		
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0); // 强制隐藏键盘
		switch (v.getId()) {
		case R.id.addpos_add:
			Intent intent = new Intent(PosActivity.this,AddPosActivity.class);
			startActivity(intent);
			break;
		case R.id.titlebar_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// This also covers the first display, because onResume follows onCreate.
		initData();
	}

	private void initData() {
		String token = SharedpreUtil.getString("token", "");
		if (TextUtils.isEmpty(token)) {
			ToastUtil.showToast("登录状态异常");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					if (obj.optInt("code") == 1) {
						PosData data = JsonUtil.parseJsonToBean(response, PosData.class);
						// A null parse result or a null result list keeps the rows already shown
						// instead of clearing them.
						if (data != null) {
							if (data.result != null) {
								list.clear();
								list.addAll(data.result);
								
								adapter.notifyDataSetChanged();
							}
						}
					} else {
						String msg = obj.optString("msg");
						if (!TextUtils.isEmpty(msg)) {
							ToastUtil.showToast(msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onError(String message) {
				ToastUtil.showToast("网络连接失败");
			}
		});
		hvUtil.putAndGetData("http://www.shop-server.example/App/Order/logistics", map);

	}
	
	/**
	 * getItem and getItemId return fixed placeholder values, so rows are looked up by index in
	 * list. getView inflates a fresh row on every call and does not reuse convertView.
	 */
	public class AddPosAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View pos = View.inflate(BlApplication.getContext(), R.layout.item_pos, null);
			LinearLayout pos_start = pos.findViewById(R.id.pos_start);
			FrameLayout pos_mid = pos.findViewById(R.id.pos_mid);
			LinearLayout pos_end = pos.findViewById(R.id.pos_end);
			TextView pos_num = pos.findViewById(R.id.pos_num);
			TextView pos_date = pos.findViewById(R.id.pos_date);
			
			// The last row shows the pos_start block and every other row shows pos_mid. For a list
			// of 3, positions 0 and 1 get pos_mid and position 2 gets pos_start.
			if (position == list.size()-1) {
				pos_start.setVisibility(View.VISIBLE);
			}else {
				pos_mid.setVisibility(View.VISIBLE);
			}
			PosBean bean = list.get(position);
			
			
			
			pos_num.setText(bean.pos);
			pos_date.setText(bean.currentTime);
			return pos;
		}
		
	}


}
