/*
 * Shows the user's past orders in a pull-to-refresh list that pages through the server ten at a
 * time. initView binds OrderAdapter to the shared list and reads the account type that decides
 * which detail screen a tap opens. It also installs pull-down (reset to page 1) and pull-up (next
 * page) handlers, and both end in initData. initData sends token, page and num to the history
 * endpoint and appends each successful page to list. When the server returns a non-1 code or the
 * network fails, page is stepped back so the next pull-up asks for the same page again. Every path
 * through initData calls onRefreshComplete, so the refresh indicator is always released.
 */
package com.eldero.bianli.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.eldero.bianli.R;
import com.eldero.bianli.adapters.OrderAdapter;
import com.eldero.bianli.beans.OrderData;
import com.eldero.bianli.utils.HttpVolleyUtil;
import com.eldero.bianli.utils.JsonUtil;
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

/**
 * 页面描述：历史上显示用户的所有订单列表
 */
public class OrderHisActivity extends Activity implements View.OnClickListener {

    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;

    @ViewInject(R.id.titlebar_left)
    TextView titlebar_left;

    //显示列表
    @ViewInject(R.id.people_list)
    PullToRefreshListView people_list;

    private OrderAdapter adapter;

    /**
     * Starts at 1, is raised by pull-up, reset by pull-down, and rolled back on failure, but never
     * goes below 1.
     */
    private int page = 1; //默认的第一页


    /**
     * Read once in initView; a later change to the stored "bodytype" is not seen while this screen
     * lives.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mypeople);
        ViewUtils.inject(this);
        initView();
        initData();

    }

    /**
     * 初始化显示
     */
    private void initView() {
        titlebar_text.setText("历史订单");
        titlebar_left.setText("我的");
        titlebar_left.setOnClickListener(this);

        //账号类型，决定打开哪种订单详情页面
        type = SharedpreUtil.getString("bodytype", "3");

        // list is declared further down, but field initializers run before onCreate, so it is
        // already non-null here.
        adapter = new OrderAdapter(list, true);
        people_list.setAdapter(adapter);
        people_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent;
                // Only "1" opens OrderPeiActivity; any other value, including the default "3",
                // opens OrderDianActivity.
                if (type.equals("1")){
                    intent = new Intent(OrderHisActivity.this,OrderPeiActivity.class);
                }else {
                    intent = new Intent(OrderHisActivity.this,OrderDianActivity.class);
                }
                // position is shifted down by one before indexing, so the row reported at position
                // 1 reads list index 0.
                OrderData.OrderBean bean = list.get(position-1);
                // isHis 1 makes the detail screen use its history endpoint and history labels.
                intent.putExtra("isHis", 1);
                intent.putExtra("order_id",bean.order_id);
                startActivity(intent);
            }
        });

        people_list.setMode(PullToRefreshBase.Mode.BOTH);//设置可以上下拉
        people_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListenerBoth() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Clearing the rows and resetting page before the request keeps the refreshed
                // first page from being appended to stale rows.
                list.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // page is raised before the request is sent; initData's failure paths undo this
                // step.
                page++;
                initData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden for every click, before the switch on the view id.
        InputMethodManager imm = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.titlebar_left:
                finish();
                break;
        }
    }

    /**
     * Only calls super, so returning from a detail screen does not reload the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Backing data for OrderAdapter; pages accumulate here until a pull-down clears it.
     */
    public ArrayList<OrderData.OrderBean> list = new ArrayList<OrderData.OrderBean>();

    /**
     * 请求网络数据
     */
    private void initData() {
        final String token = SharedpreUtil.getString("token", "");
        // Without a token no request is sent, but the refresh indicator is still released.
        if (TextUtils.isEmpty(token)) {
            ToastUtil.showToast("登录状态异常");
            people_list.onRefreshComplete();
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("page", page + "");
        // page and num are sent as strings; num is fixed at 10 rows per request.
        map.put("num", "10");
        HttpVolleyUtil hvUtil = new HttpVolleyUtil();
        hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                PopupUtil.closePopup();
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.optInt("code") == 1) {
                        OrderData data = JsonUtil.parseJsonToBean(response, OrderData.class);
                        if (data != null && data.result!=null) {
                            // Results are appended rather than replacing the list, which is how
                            // pull-up grows the list.
                            list.addAll(data.result);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // Rollback: if page 3 fails, page returns to 2, so the next pull-up asks
                        // for 3 again. Page 1 is never lowered.
                        if (page > 1) {
                            page--;
                        }
                        String msg = obj.optString("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToast(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch so the indicator is released even when parsing
                // throws.
                people_list.onRefreshComplete();
            }

            @Override
            public void onError(String message) {
                PopupUtil.closePopup();
                people_list.onRefreshComplete();
                ToastUtil.showToast("网络连接失败");
                // Same rollback as the non-1 code path, so a network failure on pull-up does not
                // skip a page.
                if (page > 1) {
                    page--;
                }
            }

        });
        hvUtil.putAndGetData("http://www.logistics.example/App/Order/historyOrder", map);
    }


}
