/*
 * Shows the details of one order and lets the user view its images or call the sender. onCreate
 * reads the "isHis" extra and sizes the image cells from the screen width, then runs initView
 * before initData, because both branch on isHis. initView binds PosAdapter to the shared list and
 * MyAdapter to images. initData requests the order by "order_id" and the stored token, and a
 * code-1 reply is parsed into OrderDianData and passed to showData. showData fills the text views,
 * refills list, appends image URLs to images, and only then reveals the scroll view.
 */
package com.eldero.bianli.activities;

import android.app.Activity;
import android.content.Intent;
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
import com.eldero.bianli.beans.OrderDianData;
import com.eldero.bianli.beans.PosBean;
import com.eldero.bianli.utils.HttpVolleyUtil;
import com.eldero.bianli.utils.JsonUtil;
import com.eldero.bianli.utils.LogUtil;
import com.eldero.bianli.utils.PopupUtil;
import com.eldero.bianli.utils.SharedpreUtil;
import com.eldero.bianli.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面描述：点到点的订单详情页面
 */
public class OrderDianActivity extends Activity implements View.OnClickListener {

    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;

    @ViewInject(R.id.titlebar_left)
    TextView titlebar_left;

    @ViewInject(R.id.orderd_miss)
    LinearLayout orderd_miss;

    //订单详情
    @ViewInject(R.id.orderd_num)
    TextView orderd_num;

    @ViewInject(R.id.orderd_type)
    ListView orderd_type;

    @ViewInject(R.id.orderd_carnum)
    TextView orderd_carnum;

    @ViewInject(R.id.orderd_imagell)
    LinearLayout orderd_imagell;

    @ViewInject(R.id.orderd_getname)
    TextView orderd_getname;

    @ViewInject(R.id.orderd_name)
    TextView orderd_name;

    @ViewInject(R.id.orderd_phone)
    TextView orderd_phone;

    @ViewInject(R.id.orderd_scroll)
    ScrollView orderd_scroll;

    @ViewInject(R.id.orderd_images)
    GridView orderd_images;

    @ViewInject(R.id.orderd_des)
    TextView orderd_des;

    private PosAdapter adapter; //显示取送物品的数据
    private String phone;  //电话号码

    private MyAdapter imageAdapter = new MyAdapter();  //车辆、装配图

    /**
     * The default of 1 is replaced in onCreate by the intent extra, whose own default is 0, so an
     * intent without "isHis" takes the non-history branch.
     */
    private int isHis = 1;

    /**
     * Same instance handed to PosAdapter in initView; showData refills it in place so the adapter
     * sees the new rows after notifyDataSetChanged.
     */
    public ArrayList<PosBean> list = new ArrayList<PosBean>();

    /**
     * Image URLs in display order; showData appends to it and MyAdapter reads it by position, with
     * getCount tracking its size.
     */
    public ArrayList<String> images = new ArrayList<String>();

    /**
     * Shared by every ImageView that MyAdapter creates; built in onCreate before initView attaches
     * the adapter.
     */
    private LinearLayout.LayoutParams params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdian);
        ViewUtils.inject(this);
        //是否有历史显示的按钮
        isHis = getIntent().getIntExtra("isHis",0);
        //计算图片的边长
        int w = getWindowManager().getDefaultDisplay().getWidth();
        // Integer arithmetic: on a 1080-pixel-wide display, 1080/3 = 360, minus 80 gives square
        // cells of 280 pixels.
        int side = w/3 - 80;
        params = new LinearLayout.LayoutParams(side,side);
        initView();
        initData();
    }

    /**初始化显示*/
    private void initView() {
        titlebar_text.setText("订单详情");
        titlebar_left.setText("首页");
        titlebar_left.setOnClickListener(this);
        orderd_phone.setOnClickListener(this);
        // Whichever branch runs replaces the "首页" label set above; only history mode reveals
        // orderd_miss.
        if (isHis == 1) {
            titlebar_left.setText("历史订单");
            orderd_miss.setVisibility(View.VISIBLE);
        }else {
            titlebar_left.setText("订单");
        }

        // The adapter is created over the still-empty list, so the item list starts blank until
        // showData fills it.
        adapter = new PosAdapter(list);
        orderd_type.setAdapter(adapter);

        // Two columns with 20-pixel gaps; each cell's size comes from params, not from the grid.
        orderd_images.setNumColumns(2);
        orderd_images.setHorizontalSpacing(20);
        orderd_images.setVerticalSpacing(20);
        orderd_images.setAdapter(imageAdapter);

    }

    /**请求数据*/
    private void initData() {
        String id = getIntent().getStringExtra("order_id");
        // A missing order id or token ends here with a toast and no request, so showData never
        // runs.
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
                LogUtil.e("ssss", "orderDian:"+response);
                // The popup is closed on both the success and error paths before anything else is
                // handled.
                PopupUtil.closePopup();
                try {
                    JSONObject obj = new JSONObject(response);
                    // Code 1 means success; for any other code the server's "msg" is shown only if
                    // it is non-empty, and a JSON parse failure is only printed.
                    if (obj.optInt("code")==1) {
                        OrderDianData data = JsonUtil.parseJsonToBean(response, OrderDianData.class);
                        // A null bean or null result leaves the screen as it was.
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
        // isHis picks the endpoint: 1 asks for the history detail, anything else for the current
        // order detail.
        if (isHis == 1) {
            hvUtil.putAndGetData("http://www.logistics.example/App/Order/historyOrderDetail", map);
        }else {
            hvUtil.putAndGetData("http://www.logistics.example/App/Order/orderDetail", map);
        }

    }

    /**更新数据的显示*/
    protected void showData(OrderDianData.OrderDianBean result) {
        if (result!=null) {
            orderd_num.setText(result.order_code);
            orderd_name.setText(result.sendname);
            orderd_phone.setText(result.sendmobile);
            phone = result.sendmobile;
            orderd_carnum.setText(result.cars_num);
            orderd_getname.setText(result.receive_name);
            orderd_des.setText(result.send_assess);
            // A null position array keeps whatever list already held instead of clearing it.
            if (result.position != null) {
                list.clear();
                list.addAll(result.position);
                adapter.notifyDataSetChanged();
            }
            // Sender images come first in their given order with empty entries skipped, then the
            // car image goes last. For example, sendman ["a", "", "b"] and car "c" give [a, b, c].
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
            // The image section is shown only if at least one URL was collected.
            if (images.size()>0) {
                orderd_imagell.setVisibility(View.VISIBLE);
            }else {
                orderd_imagell.setVisibility(View.GONE);
            }
            imageAdapter.notifyDataSetChanged();
            // The scroll view is made visible only after every field has been filled.
            orderd_scroll.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
        case R.id.titlebar_left:
            finish();
            break;
        case R.id.orderd_phone:
            ArrayList<String> item = new ArrayList<String>();
            // phone is set by showData from sendmobile. Splitting on commas turns "111,222" into
            // two entries for the popup.
            String[] split = phone.split(",");
            for(int i =0;i<split.length;i++){
                item.add(split[i]);
            }
            PopupUtil.showPhone(this, titlebar_text, item);
            break;
        }
    }

    /**
     * getItem returns null and getItemId returns 0 for every position, so the grid relies only on
     * getCount and getView.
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
            // A fresh ImageView is built for each position; convertView is ignored. params keeps
            // every cell the same square size.
            ImageView image = new ImageView(OrderDianActivity.this);
            image.setLayoutParams(params);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            final String url = images.get(position);
            Glide.with(OrderDianActivity.this).load(url).diskCacheStrategy(DiskCacheStrategy.RESULT).error(R.drawable.default_image).into(image);
            // Tapping an image opens ShowClickImage with the URL and isNet set to true.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OrderDianActivity.this,ShowClickImage.class);
                    intent.putExtra("url", url);
                    intent.putExtra("isNet", true);
                    startActivity(intent);
                }
            });
            return image;
        }

    }

}
