/*
 * Lists the user's messages from the server in pages of 20, requested with the stored login token.
 * Pull-down clears the list and reloads from page 1, and pull-up requests the next page and
 * appends it. The page counter is advanced before each pull-up request and stepped back when the
 * request fails or the server returns a code other than 1, so a later pull-up retries the same
 * page. Tapping a message opens WebviewActivity with its id.
 */
package com.eldero.bianli.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldero.bianli.R;
import com.eldero.bianli.application.BlApplication;
import com.eldero.bianli.beans.MsgData;
import com.eldero.bianli.utils.HttpVolleyUtil;
import com.eldero.bianli.utils.JsonUtil;
import com.eldero.bianli.utils.LogUtil;
import com.eldero.bianli.utils.PopupUtil;
import com.eldero.bianli.utils.SharedpreUtil;
import com.eldero.bianli.utils.ToastUtil;
import com.eldero.bianli.views.pulltorefresh.PullToRefreshBase;
import com.eldero.bianli.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.people_list)
	PullToRefreshListView people_list;
	private MsgAdapter adapter;
	/**
	 * One-based page index sent with each request. Rollbacks only happen above 1, so it never
	 * drops below 1.
	 */
	private int page=1;
	private String type;
	/**
	 * Backing data read directly by MsgAdapter. Entries are appended in page order and cleared
	 * only on pull-down.
	 */
	public ArrayList<MsgData.MsgBean> list = new ArrayList<MsgData.MsgBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypeople);
		ViewUtils.inject(this);
		
		initView();
		initData();
	}
	
	private void initView() {
		titlebar_text.setText("消息");
		titlebar_left.setText("我的");
		titlebar_left.setOnClickListener(this);
		type = SharedpreUtil.getString("bodytype", "3");

		adapter = new MsgAdapter();
		people_list.setAdapter(adapter);
		people_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MsgActivity.this,WebviewActivity.class);
				// Click positions run one ahead of indexes into list, so position 1 maps to
				// list.get(0).
				MsgData.MsgBean bean = list.get(position-1);
				intent.putExtra("webview", 0);
				intent.putExtra("msgid",bean.id);
				startActivity(intent);
			}
		});
		people_list.setMode(PullToRefreshBase.Mode.BOTH);
		people_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListenerBoth() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Clearing and notifying before the request keeps stale rows off screen while page
				// 1 loads.
				list.clear();
				adapter.notifyDataSetChanged();
				page=1;
				initData();
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				page++;
				initData();
			}
		});
	}
	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
		switch (v.getId()) {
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
	}

	private void initData() {
		String token = SharedpreUtil.getString("token", "");
		// No request is sent without a token, but the refresh indicator still has to be stopped
		// here.
		if(TextUtils.isEmpty(token)){
			ToastUtil.showToast("登录状态异常");
			people_list.onRefreshComplete();
		}else{
			Map<String, String> map = new HashMap<String, String>();
			map.put("token",token);
			map.put("page",page+"");
			map.put("num","20");
			HttpVolleyUtil hvUtil = new HttpVolleyUtil();
			hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {

				@Override
				public void onSuccess(String response) {
					LogUtil.e("ssss",response);
					PopupUtil.closePopup();
					try {
						JSONObject obj = new JSONObject(response);
						int code = obj.optInt("code");
						if(code==1){
							MsgData	data = JsonUtil.parseJsonToBean(response,MsgData.class);
							if(data!=null&&data.result!=null){
								list.addAll(data.result);
								adapter.notifyDataSetChanged();
							}
						}else{
							// Rolls back the pull-up increment: a failed request for page 3 leaves
							// page at 2, so the next pull-up asks for page 3 again.
							if(page>1){
								page--;
							}
							String msg = obj.optString("msg");
							if(!TextUtils.isEmpty(msg)){
								ToastUtil.showToast(msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Reached whether parsing succeeded or threw, so every server reply ends the
					// refresh.
					people_list.onRefreshComplete();
				}
				
				@Override
				public void onError(String message) {
					PopupUtil.closePopup();
					people_list.onRefreshComplete();
					ToastUtil.showToast("网络连接失败");
					if(page>1){
						page--;
					}
				}
			});
			hvUtil.putAndGetData("http://www.shop-server.example/App/Msg/msgList", map);
		}
	}
	/**
	 * Rows come straight from list. getItem and getItemId return placeholders because the click
	 * handler indexes list itself.
	 */
	public class MsgAdapter extends BaseAdapter{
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
			View msg = View.inflate(BlApplication.getContext(), R.layout.item_msg2, null);
			TextView text = msg.findViewById(R.id.msg_text);
			MsgData.MsgBean bean = list.get(position);
			text.setText(bean.title);
			return msg;
		}
	}
}
