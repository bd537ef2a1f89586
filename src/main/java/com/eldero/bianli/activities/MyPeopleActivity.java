/*
 * Shows the store's staff members, loaded in one request with the stored token and fully replaced
 * on each load. Loading happens in onResume rather than onCreate, so the list refreshes on first
 * display and again whenever the screen returns to the foreground. The title bar's right button
 * opens AddActivity, and tapping a row opens PeopleActivity with that member's bean. Each row
 * shows the member's name and a status badge.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldero.bianli.R;
import com.eldero.bianli.application.BlApplication;
import com.eldero.bianli.beans.PeopleData;
import com.eldero.bianli.utils.HttpVolleyUtil;
import com.eldero.bianli.utils.JsonUtil;
import com.eldero.bianli.utils.LogUtil;
import com.eldero.bianli.utils.PopupUtil;
import com.eldero.bianli.utils.SharedpreUtil;
import com.eldero.bianli.utils.ToastUtil;
import com.eldero.bianli.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPeopleActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_right)
	FrameLayout titlebar_right;
	@ViewInject(R.id.titlebar_right_image)
	ImageView titlebar_right_image;
	@ViewInject(R.id.people_list)
	PullToRefreshListView people_list;
	private PeopleAdapter adapter;
	
	/**
	 * Replaced as a whole on each successful load, so repeated onResume calls never duplicate
	 * rows.
	 */
	private ArrayList<PeopleData.PeopleBean> list = new ArrayList<PeopleData.PeopleBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypeople);
		ViewUtils.inject(this);
		
		initView();
	}
	
	private void initView() {
		titlebar_text.setText("我的店员");
		titlebar_left.setText("我的");
		titlebar_left.setOnClickListener(this);
		titlebar_right.setOnClickListener(this);
		titlebar_right_image.setVisibility(View.VISIBLE);
		titlebar_right_image.setBackgroundResource(R.drawable.add);

		adapter = new PeopleAdapter();
		people_list.setAdapter(adapter);
		people_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyPeopleActivity.this,PeopleActivity.class);
				// Positions run one ahead of indexes into list, so position 1 is the first member.
				PeopleData.PeopleBean bean = list.get(position-1);
				Bundle bundle = new Bundle();
				// The whole bean is passed under the key peopleBean.
				bundle.putSerializable("peopleBean", bean);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	private void initData() {
		String token = SharedpreUtil.getString("token", "");
		// Without a token nothing is requested and the rows already shown stay as they are.
		if(TextUtils.isEmpty(token)){
			ToastUtil.showToast("登录状态异常");
		}else{
			Map<String, String> map = new HashMap<String, String>();
			map.put("token",token);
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
							PeopleData	data = JsonUtil.parseJsonToBean(response,PeopleData.class);
							if(data!=null&&data.result!=null){
								// Clearing just before adding keeps the list equal to the latest
								// reply. On a non-1 code or a network error the old rows remain.
								list.clear();
								list.addAll(data.result);
								adapter.notifyDataSetChanged();
							}
						}else{
							String msg = obj.optString("msg");
							if(!TextUtils.isEmpty(msg)){
								ToastUtil.showToast(msg);
							}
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
			hvUtil.putAndGetData("http://www.shop-server.example/App/User/myShopMem", map);
		}
	}
	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.titlebar_right:
			Intent intent = new Intent(this,AddActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list is reloaded every time this screen comes back to the foreground, not just once.
		initData();
	}

	public class PeopleAdapter extends BaseAdapter{
	
		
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
			View people = View.inflate(BlApplication.getContext(), R.layout.item_people, null);
			TextView name = people.findViewById(R.id.people_name);
			TextView type = people.findViewById(R.id.people_type);
			PeopleData.PeopleBean bean = list.get(position);
			// Status "0" marks a disabled member with the red badge. Any other value shows as
			// normal.
			if(bean.user_status.equals("0")){
				type.setBackgroundResource(R.drawable.shape_red2);
				type.setText("已禁用");
			}else{
				type.setBackgroundResource(R.drawable.shape_yes2);
				type.setText("正常");
			}
			name.setText(bean.user_name);
			return people;
		}
	}
}
