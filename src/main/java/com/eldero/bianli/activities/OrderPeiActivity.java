/*
 * Shows the details of one order with store, address, contact, items and images, plus a QR code of
 * the order id. It follows the same order as the other detail screen: onCreate reads "isHis" and
 * sizes the image cells, initView sets labels and binds the adapters, and initData fetches the
 * order from the history or current endpoint. A code-1 reply goes to showData, which fills the
 * views, rebuilds the item list, collects image URLs and calls getErWei. getErWei depends on
 * initData having stored the order id in the id field.
 */
package com.eldero.bianli.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.eldero.bianli.R;
import com.eldero.bianli.adapters.PosAdapter;
import com.eldero.bianli.beans.OrderPeiData;
import com.eldero.bianli.beans.PosBean;
import com.eldero.bianli.utils.HttpVolleyUtil;
import com.eldero.bianli.utils.JsonUtil;
import com.eldero.bianli.utils.LogUtil;
import com.eldero.bianli.utils.PopupUtil;
import com.eldero.bianli.utils.SharedpreUtil;
import com.eldero.bianli.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPeiActivity extends Activity implements View.OnClickListener{

	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	
	@ViewInject(R.id.orderp_miss)
	LinearLayout orderp_miss;
	@ViewInject(R.id.orderp_erwei)
	ImageView orderp_erwei;
	
	//订单详情
	@ViewInject(R.id.orderp_num)
	TextView orderp_num;
	@ViewInject(R.id.orderp_store)
	TextView orderp_store;
	
	@ViewInject(R.id.orderp_add)
	TextView orderp_add;
	@ViewInject(R.id.orderp_name)
	TextView orderp_name;
	@ViewInject(R.id.orderp_phone)
	TextView orderp_phone;
	
	@ViewInject(R.id.orderp_type)
	ListView orderp_type;
	
	@ViewInject(R.id.orderp_getname)
	TextView orderp_getname;
	@ViewInject(R.id.orderp_scroll)
	ScrollView orderp_scroll;
	
	@ViewInject(R.id.orderp_images)
	GridView orderp_images;
	@ViewInject(R.id.orderp_imagell)
	LinearLayout orderp_imagell;
	@ViewInject(R.id.orderp_des)
	TextView orderp_des;
	
	private PosAdapter adapter;  //显示取送物品的数据
	private String phone;  //电话号码
	
	private MyAdapter imageAdapter = new MyAdapter();  //车辆、装配图
	
	/**
	 * Set by initData from the intent and read later by getErWei, so the QR code encodes the same
	 * id that was requested.
	 */
	private String id;//二维码
	
	/**
	 * The default of 1 is overwritten in onCreate by the extra, whose default is 0.
	 */
	private int isHis = 1;
	
	public ArrayList<PosBean> list = new ArrayList<PosBean>();
	
	public ArrayList<String> images = new ArrayList<String>();
	
	private LinearLayout.LayoutParams params;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderpei);
		ViewUtils.inject(this);
		//是否有历史显示的按钮
		isHis = getIntent().getIntExtra("isHis",0);
		//计算图片的边长
		int w = getWindowManager().getDefaultDisplay().getWidth();
		// With a 720-pixel-wide display: 720/3 = 240, minus 80 gives 160-pixel square image cells.
		int side = w/3 - 80;
		params = new LinearLayout.LayoutParams(side,side);
		initView();
		initData();
	}
	
	//显示到各个控件上
	private void initView() {
		titlebar_text.setText("订单详情");
		titlebar_left.setOnClickListener(this);
		orderp_phone.setOnClickListener(this);
		// History mode shows orderp_miss; otherwise the QR view orderp_erwei is made visible.
		if (isHis == 1) {
			titlebar_left.setText("历史订单");
			orderp_miss.setVisibility(View.VISIBLE);
		}else {
			titlebar_left.setText("订单");
			// Only visibility depends on isHis; getErWei still sets the bitmap in both modes.
			orderp_erwei.setVisibility(View.VISIBLE);
		}
		
		adapter = new PosAdapter(list);
		orderp_type.setAdapter(adapter);
		
		orderp_images.setNumColumns(2);
		orderp_images.setHorizontalSpacing(20);
		orderp_images.setVerticalSpacing(20);
		orderp_images.setAdapter(imageAdapter);
		
	}
	
	//从网络请求数据
	private void initData() {
		// Stored in the field, not a local, because getErWei needs it after the response arrives.
		id = getIntent().getStringExtra("order_id");
		if(TextUtils.isEmpty(id)){
			ToastUtil.showToast("获取信息异常");
			return;
		}
		String token = SharedpreUtil.getString("token", "");
		if (TextUtils.isEmpty(token)){
			ToastUtil.showToast("登录状态异常");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", token);
		map.put("order_id", id);
		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
			@Override
			public void onSuccess(String response) {
				LogUtil.e("ssss", "orderPei:"+response);
				PopupUtil.closePopup();
				try {
					JSONObject obj = new JSONObject(response);
					// Code 1 leads to showData; other codes toast the non-empty "msg", and parse
					// errors are only printed.
					if (obj.optInt("code")==1) {
						OrderPeiData data = JsonUtil.parseJsonToBean(response, OrderPeiData.class);
						if (data != null&&data.result!=null) {
							//更新界面给数据
							showData(data.result);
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
				PopupUtil.closePopup();
				ToastUtil.showToast("网络连接失败");
			}
		});
		// The endpoint follows isHis, just as the labels in initView do.
		if (isHis == 1) {
			hvUtil.putAndGetData("http://www.logistics.example/App/Order/historyOrderDetail", map);
		}else {
			hvUtil.putAndGetData("http://www.logistics.example/App/Order/orderDetail", map);
		}
	}

	protected void showData(OrderPeiData.OrderPeiBean result) {
		if (result!=null) {
			orderp_num.setText(result.order_code);
			orderp_store.setText(result.name);
			orderp_add.setText(result.address);
			orderp_name.setText(result.user_name);
			orderp_phone.setText(result.mobile);
			phone = result.mobile;
			orderp_getname.setText(result.receive_name);
			orderp_des.setText(result.send_assess);
			// A null position array leaves the previous items in place.
			if (result.position != null) {
				list.clear();
				list.addAll(result.position);
				adapter.notifyDataSetChanged();
			}
			// Sender images come first, skipping empty strings, and the car image is added last.
			// For example, sendman ["x", "y"] and car "" give [x, y].
			if (result.cert_image != null) {
				if (result.cert_image.sendman != null) {
					for (int i = 0; i < result.cert_image.sendman.size(); i++) {
						if (!TextUtils.isEmpty(result.cert_image.sendman.get(i))) {
							images.add(result.cert_image.sendman.get(i));
						}
					}
				}
				if (!TextUtils.isEmpty(result.cert_image.car)) {
					images.add(result.cert_image.car);
				}
			}
			if (images.size()>0) {
				orderp_imagell.setVisibility(View.VISIBLE);
			}else {
				orderp_imagell.setVisibility(View.GONE);
			}
			imageAdapter.notifyDataSetChanged();
			// The QR bitmap is built only after a successful response, so a failed request leaves
			// the QR view without one.
			getErWei();
			orderp_scroll.setVisibility(View.VISIBLE);
		}
	}
	
	//点击处理
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.orderp_phone:
			ArrayList<String> item = new ArrayList<String>();
			// phone comes from result.mobile in showData; "111,222" becomes two choices in the
			// popup.
			String[] split = phone.split(",");
			for(int i =0;i<split.length;i++){
				item.add(split[i]);
			}
			PopupUtil.showPhone(this, titlebar_text, item);
			break;
		}
	}
	
	/**
	 * Encodes the stored order id into a 400 by 400 bitmap and shows it in orderp_erwei.
	 */
	public void getErWei() {
		// An empty id skips generation; initData also stops before any request in that case.
		if (!TextUtils.isEmpty(id)) {
			//二维码的生成工具类
			Bitmap mBitmap = CodeUtils.createImage(id, 400, 400, null);
			orderp_erwei.setImageBitmap(mBitmap);
		}
	}

	
	/**
	 * getItem returns null and getItemId returns 0 for every position; the grid uses only getCount
	 * and getView over images.
	 */
	public class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return images.size();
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
			// A new ImageView is built for each call, sized by the shared params and stretched
			// with FIT_XY. Tapping it opens ShowClickImage with the URL and isNet set to true.
			ImageView image = new ImageView(OrderPeiActivity.this);
			image.setLayoutParams(params);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			final String url = images.get(position);
			Glide.with(OrderPeiActivity.this).load(url).diskCacheStrategy(DiskCacheStrategy.RESULT).error(R.drawable.default_image).into(image);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(OrderPeiActivity.this,ShowClickImage.class);
					intent.putExtra("url", url);
					intent.putExtra("isNet", true);
					startActivity(intent);
				}
			});
			return image;
		}
		
		
	}
	
}
