/*
 * Hosts the home screen, which has two tabs: an order list and a personal page. onCreate injects
 * the views, wires the listeners and starts three requests: the first order page, the slide images
 * and the nav entries. onResume re-reads the stored login flag every time and enables
 * pull-to-refresh and the profile view only while logged in. Order loading goes through initData,
 * which shares the page counter, the suo guard and the list with the pull listeners, the push
 * receiver callback and onActivityResult. Scan, order-detail and login screens are started for
 * results with codes 3001, 3002 and 3003, and each 3002 or 3003 return resets the list to page 1
 * and reloads it.
 */
package com.eldero.bianli.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.eldero.bianli.R;
import com.eldero.bianli.adapters.OrderAdapter;
import com.eldero.bianli.application.BlApplication;
import com.eldero.bianli.beans.BannerData;
import com.eldero.bianli.beans.HttpUrl;
import com.eldero.bianli.beans.OrderData;
import com.eldero.bianli.beans.OrderDianData;
import com.eldero.bianli.service.MyReceiver;
import com.eldero.bianli.utils.CommonUtils;
import com.eldero.bianli.utils.HttpVolleyUtil;
import com.eldero.bianli.utils.JsonUtil;
import com.eldero.bianli.utils.LogUtil;
import com.eldero.bianli.utils.PopupUtil;
import com.eldero.bianli.utils.SharedpreUtil;
import com.eldero.bianli.utils.ToastUtil;
import com.eldero.bianli.views.FlyBanner;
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
 * 主界面
 */
public class MainActivity extends Activity implements OnClickListener {

    //频道
    TextView home_b1, home_b2, home_b3, home_b4, home_b5;
    //广告布局
    LinearLayout home_guang;
    //轮播图
    FlyBanner home_banner;
    //标题栏
    @ViewInject(R.id.titlebar_right)
    FrameLayout titlebar_right;
    @ViewInject(R.id.titlebar_left)
    TextView titlebar_left;
    @ViewInject(R.id.titlebar_text)
    TextView titlebar_text;
    @ViewInject(R.id.titlebar_right_image)
    ImageView titlebar_right_image;
    //订单和我的
    @ViewInject(R.id.main_list)
    PullToRefreshListView main_list;
    /**
     * main_orderll and main_myll are the two tab buttons; onClick routes them to showLeft and
     * showRight.
     */
    @ViewInject(R.id.main_orderll)
    LinearLayout main_orderll;
    @ViewInject(R.id.main_myll)
    LinearLayout main_myll;
    /**
     * main_ll's background is switched by showLeft and showRight, an image on the orders tab and a
     * plain colour on the personal tab.
     */
    @ViewInject(R.id.main_ll)
    LinearLayout main_ll;

    @ViewInject(R.id.main_order)
    TextView main_order;
    @ViewInject(R.id.main_my)
    TextView main_my;
    //我的
    @ViewInject(R.id.main_name)
    TextView main_name;
    @ViewInject(R.id.main_phone)
    TextView main_phone;
    @ViewInject(R.id.main_store)
    TextView main_store;
    @ViewInject(R.id.main_storell)
    LinearLayout main_storell;
    @ViewInject(R.id.main_phonell)
    LinearLayout main_phonell;
    @ViewInject(R.id.main_mydown)
    TextView main_mydown;
    @ViewInject(R.id.main_hisorder)
    TextView main_hisorder;
    @ViewInject(R.id.main_xiaoxi)
    TextView main_xiaoxi;
    @ViewInject(R.id.main_changepass)
    TextView main_changepass;
    @ViewInject(R.id.main_yijian)
    TextView main_yijian;
    @ViewInject(R.id.main_guanyu)
    TextView main_guanyu;
    @ViewInject(R.id.main_clear)
    TextView main_clear;
    @ViewInject(R.id.main_logout)
    TextView main_logout;
    /**
     * main_scroll is toggled against main_list: showLeft makes it INVISIBLE and showRight makes it
     * VISIBLE, so only one tab's content shows at a time.
     */
    @ViewInject(R.id.main_scroll)
    LinearLayout main_scroll;
    //是否显示订单页
    private boolean isLeft = true;
    //订单列表分页
    private int page = 1;
    /**
     * The adapter is built over the same list instance that initData appends to and the refresh
     * paths clear, so each change to list must be followed by notifyDataSetChanged on this
     * adapter.
     */
    private OrderAdapter adapter;
    //订单数据集合
    public ArrayList<OrderData.OrderBean> list = new ArrayList<>();
    //广告图片集合
    public ArrayList<String> images = new ArrayList<>();
    //广告集合
    public ArrayList<BannerData.BannerBean> guangs = new ArrayList<>();

    /**
     * showRight scrolls this view back to the top every time the personal tab opens.
     */
    @ViewInject(R.id.main_scrollView)
    ScrollView main_scrollView;
    /**
     * main_login is not injected; initView finds it inside the banner header, so it scrolls with
     * the list, and onResume shows it only while logged out.
     */
    LinearLayout main_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Injection must run after setContentView and before initView, because initView
        // dereferences the @ViewInject fields right away.
        ViewUtils.inject(this);
        initView();

        // initData does nothing until the stored login flag is true, so a logged-out start sends
        // only the slide and nav requests.
        initData();
        initBanner();
        initGuang();
    }
    /**
     * type holds the stored bodytype and only showView writes it, so it stays null until a
     * logged-in onResume. The item click and title-bar handlers compare it with "1" to choose
     * between the Pei/Pos screens and the Dian/scan screens.
     */
    private String type;

    @Override
    protected void onResume() {
        super.onResume();
        // The JPush lifecycle calls pair with onPause. Push is resumed here whenever it is
        // stopped, for example after logout called stopPush.
        JPushInterface.onResume(getBaseContext());
        if (JPushInterface.isPushStopped(BlApplication.getContext())) {
            JPushInterface.resumePush(BlApplication.getContext());
        }
        // The tab is reapplied from isLeft, so returning from another screen keeps whichever tab
        // was last shown.
        if (isLeft) {
            showLeft();
        } else {
            showRight();
        }
        boolean login = SharedpreUtil.getBoolean("loginstate", false);

        // When logged in, both pull directions load pages and showView refreshes the profile rows
        // and type. When logged out, pulling is disabled and the login prompt in the header
        // appears instead.
        if (login) {
            main_list.setMode(PullToRefreshBase.Mode.BOTH);
            main_login.setVisibility(View.GONE);
            showView();
        } else {
            main_list.setMode(PullToRefreshBase.Mode.DISABLED);
            main_login.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(getBaseContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 3001 is the scan screen started by startSecond. result_type 1 carries the decoded text,
        // which is looked up as an order id, and result_type 2 means decoding failed. Any other
        // value or a missing bundle is ignored.
        if (requestCode == 3001) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    if (bundle.getInt("result_type") == 1) {
                        String result = bundle.getString("result_string");
                        LogUtil.e("ssss", result);
                        getOrder(result);

                    } else if (bundle.getInt("result_type") == 2) {
                        Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if (requestCode == 3002) {
            // 3002 comes back from an order detail screen or SureActivity, and 3003 from
            // LoginActivity. Both restart paging at 1 with an emptied list, so the reload does not
            // append to rows that are already shown.
            list.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            initData();
        } else if (requestCode == 3003) {
            list.clear();
            adapter.notifyDataSetChanged();
            page = 1;
            initData();
        }
    }

    private void initView() {
        // The left title-bar slot is hidden on this screen; showView picks the right slot's image
        // according to type.
        titlebar_left.setVisibility(View.INVISIBLE);
        titlebar_right.setOnClickListener(this);
        titlebar_right_image.setVisibility(View.VISIBLE);
        main_orderll.setOnClickListener(this);
        main_myll.setOnClickListener(this);


        main_mydown.setOnClickListener(this);
        main_hisorder.setOnClickListener(this);
        main_xiaoxi.setOnClickListener(this);
        main_changepass.setOnClickListener(this);
        main_yijian.setOnClickListener(this);
        main_guanyu.setOnClickListener(this);
        main_clear.setOnClickListener(this);
        main_logout.setOnClickListener(this);

        // The banner layout is inflated once and added as a list header, so the slides, the five
        // nav buttons and the login prompt scroll together with the orders.
        View banner = View.inflate(this, R.layout.view_banner, null);
        home_banner = banner.findViewById(R.id.home_banner);
        home_guang = banner.findViewById(R.id.home_guang);
        home_b1 = banner.findViewById(R.id.home_b1);
        home_b2 = banner.findViewById(R.id.home_b2);
        home_b3 = banner.findViewById(R.id.home_b3);
        home_b4 = banner.findViewById(R.id.home_b4);
        home_b5 = banner.findViewById(R.id.home_b5);

        main_login = banner.findViewById(R.id.main_login);

        main_list.getRefreshableView().addHeaderView(banner);


        main_login.setOnClickListener(this);

        adapter = new OrderAdapter(list, false);
        main_list.setAdapter(adapter);

        main_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions below 2 are treated as rows that are not orders, the banner header
                // among them, so position p maps to list index p - 2; a tap on position 4, for
                // example, opens list.get(2).
                if (position < 2) {
                    return;
                }
                Intent intent;
                // Type "1" opens OrderPeiActivity and every other value opens OrderDianActivity.
                // isHis 0 and the order id go along, and request code 3002 makes the list reload
                // when that screen returns.
                if ("1".equals(type)) {
                    intent = new Intent(MainActivity.this, OrderPeiActivity.class);
                } else {
                    intent = new Intent(MainActivity.this, OrderDianActivity.class);
                }
                OrderData.OrderBean bean = list.get(position - 2);
                intent.putExtra("isHis", 0);
                intent.putExtra("order_id", bean.order_id);
                startActivityForResult(intent, 3002);

            }
        });
        main_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListenerBoth() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull-down discards all rows and starts again at page 1. Pull-up only increments
                // page and appends, and relies on initData to undo the increment if the request
                // fails or returns a code other than 1.
                list.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                page++;
                initData();
            }
        });

        // MyReceiver keeps this listener. A push triggers a full reload from page 1, but only when
        // orders are already shown, so an empty list is left alone.
        MyReceiver.setonReceiverListener(new MyReceiver.onReceiverListener() {
            @Override
            public void onreceive() {
                if (list.size() > 0) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                    page = 1;
                    initData();
                }
            }
        });
        // pushMain is a JSON payload passed in the launching intent. A non-empty id opens that
        // message in WebviewActivity in mode 0; otherwise order_id opens the order detail.
        // Malformed JSON is only printed, and the home screen stays.
        String extra = getIntent().getStringExtra("pushMain");
        if (!TextUtils.isEmpty(extra)) {
            LogUtil.e("ssss", extra);
            try {
                JSONObject json = new JSONObject(extra);
                String id = json.optString("id");
                if (!TextUtils.isEmpty(id)) {
                    Intent intent = new Intent(this, WebviewActivity.class);
                    intent.putExtra("msgid", id);
                    intent.putExtra("webview", 0);
                    startActivity(intent);
                } else {
                    String order_id = json.optString("order_id");
                    Intent intent;
                    // type is only set in onResume, so read the stored user type here
                    if ("1".equals(SharedpreUtil.getString("bodytype", "3"))) {
                        intent = new Intent(this, OrderPeiActivity.class);
                    } else {
                        intent = new Intent(this, OrderDianActivity.class);
                    }
                    intent.putExtra("isHis", 0);
                    intent.putExtra("order_id", order_id);
                    startActivity(intent);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private void showView() {
        // bodytype defaults to "3" when it is absent. Every optional row is first made visible and
        // the branches below then hide what a type does not use, so a later call for another type
        // never keeps rows hidden from the earlier one.
        type = SharedpreUtil.getString("bodytype", "3");
        String name = SharedpreUtil.getString("peoplename", "");
        main_name.setText(name);
        String phone = SharedpreUtil.getString("mobile", "");
        main_phone.setText(phone);
        main_phonell.setVisibility(View.VISIBLE);
        main_storell.setVisibility(View.VISIBLE);
        main_mydown.setVisibility(View.VISIBLE);
        main_xiaoxi.setVisibility(View.VISIBLE);
        main_yijian.setVisibility(View.VISIBLE);
        main_guanyu.setVisibility(View.VISIBLE);
        main_clear.setVisibility(View.VISIBLE);
        // Types 0, 2 and 4 show the store name and the scan icon. Type 3 also scans and shows the
        // store but hides the phone row and main_mydown. Any other value, "1" included, gets the
        // publish icon and hides the store row and most menu rows.
        if (type.equals("0") || type.equals("2") || type.equals("4")) {
            String store = SharedpreUtil.getString("store_name", "");
            main_store.setText(store);
            titlebar_right_image.setBackgroundResource(R.drawable.saoyisao);
        } else if (type.equals("3")) {
            titlebar_right_image.setBackgroundResource(R.drawable.saoyisao);
            String store = SharedpreUtil.getString("store_name", "");
            main_phonell.setVisibility(View.GONE);
            main_store.setText(store);
            main_mydown.setVisibility(View.GONE);
        } else {
            titlebar_right_image.setBackgroundResource(R.drawable.fabu);
            main_storell.setVisibility(View.GONE);
            main_mydown.setVisibility(View.GONE);
            main_xiaoxi.setVisibility(View.GONE);
            main_yijian.setVisibility(View.GONE);
            main_guanyu.setVisibility(View.GONE);
            main_clear.setVisibility(View.GONE);
        }
    }

    //防止重复请求订单列表
    private boolean suo = true;

    /**
     * suo guards this method: while a request is in flight, further calls return without doing
     * anything, so quick repeated pulls don't fetch a page twice. Each outcome (empty token,
     * success, unparsable body, network error) ends the refresh animation and sets suo back to
     * true. When the user is not logged in nothing happens and suo is left as it was.
     */
    private void initData() {
        boolean login = SharedpreUtil.getBoolean("loginstate", false);
        if (login && suo) {
            suo = false;
            String token = SharedpreUtil.getString("token", "");
            if (TextUtils.isEmpty(token)) {
                ToastUtil.showToast("登录状态异常");
                main_list.onRefreshComplete();
                suo = true;
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                map.put("page", "" + page);
                // page and num are sent as strings, and num is fixed at 10 for each request.
                map.put("num", "10");
                HttpVolleyUtil hvUtil = new HttpVolleyUtil();
                hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.e("ssss", response);
                        PopupUtil.closePopup();
                        try {
                            JSONObject obj = new JSONObject(response);
                            int code = obj.optInt("code");
                            // Only code 1 appends rows. Any other code rolls page back by one, so
                            // a pull-up that moved page from 3 to 4 returns it to 3 and the next
                            // pull asks for 4 again; page 1 is never lowered. The server message
                            // is toasted only while the orders tab is shown.
                            if (code == 1) {
                                OrderData data = JsonUtil.parseJsonToBean(response, OrderData.class);
                                if (data != null && data.result != null) {
                                    list.addAll(data.result);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                if (page > 1) {
                                    page--;
                                }
                                String msg = obj.optString("msg");
                                if (!TextUtils.isEmpty(msg)) {
                                    if (MainActivity.this.isLeft) {
                                        ToastUtil.showToast(msg);
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // These run after the try/catch, so the refresh also ends and the guard is
                        // also released when the body is not JSON.
                        main_list.onRefreshComplete();
                        suo = true;
                    }

                    @Override
                    public void onError(String message) {
                        PopupUtil.closePopup();
                        main_list.onRefreshComplete();
                        ToastUtil.showToast("网络连接失败");
                        // This is the same rollback as for a non-1 code, so a failed page is
                        // requested again on the next pull-up.
                        if (page > 1) {
                            page--;
                        }
                        suo = true;
                    }
                });
                hvUtil.putAndGetData("http://www.app-server.example/App/Order/orderList", map);
            }

        }
    }

    //请求轮播图
    private void initBanner() {
        // The slide response replaces images with each slide_pic in order. An empty or unparsable
        // result shows a single plain-colour slide instead; a network error is only logged and
        // leaves the banner as it was.
        HttpVolleyUtil hvUtil = new HttpVolleyUtil();
        hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                BannerData data = JsonUtil.parseJsonToBean(response, BannerData.class);
                if (data != null && data.result != null && data.result.size() > 0) {
                    images.clear();
                    for (int i = 0; i < data.result.size(); i++) {
                        BannerData.BannerBean bean = data.result.get(i);
                        images.add(bean.slide_pic);
                    }
                    home_banner.setImagesUrl(images);
                } else {
                    ArrayList<Integer> ints = new ArrayList<>();
                    ints.add(R.color.hwhite);
                    home_banner.setImages(ints);
                }


            }

            @Override
            public void onError(String message) {
                LogUtil.e("ssss", message);
            }
        });
        hvUtil.getDataFromHttp("http://www.app-server.example/App/Index/slide");
    }

    //请求频道
    private void initGuang() {
        HttpVolleyUtil hvUtil = new HttpVolleyUtil();
        hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                // Only the first five entries are bound, one to each nav button by index; entries
                // past index 4 are skipped, and with fewer than five entries the remaining buttons
                // get no listener from here. Each listener reads guangs at click time, so it opens
                // whatever entry the latest response stored at that index.
                BannerData data = JsonUtil.parseJsonToBean(response, BannerData.class);
                if (data != null && data.result != null && data.result.size() > 0) {
                    guangs.clear();
                    guangs.addAll(data.result);



                    for (int i = 0; i < guangs.size(); i++) {
                        if (i == 0) {
                            home_b1.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startWeb(guangs.get(0));
                                }
                            });
                        } else if (i == 1) {
                            home_b2.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startWeb(guangs.get(1));
                                }
                            });
                        } else if (i == 2) {
                            home_b3.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startWeb(guangs.get(2));
                                }
                            });
                        } else if (i == 3) {
                            home_b4.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startWeb(guangs.get(3));
                                }
                            });
                        } else if (i == 4) {
                            home_b5.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startWeb(guangs.get(4));
                                }
                            });
                        }

                    }


                }
                // The nav area is made visible after any successful response, even one with no
                // entries.
                home_guang.setVisibility(View.VISIBLE);

            }

            @Override
            public void onError(String message) {
                LogUtil.e("ssss", message);
            }
        });
        hvUtil.getDataFromHttp("http://www.app-server.example/App/Index/nav");
    }

    /**
     * Opens a nav entry in WebviewActivity in mode 2 and passes its id, its title and the page URL
     * that HttpUrl.getGuangD builds from the id.
     */
    public void startWeb(BannerData.BannerBean bannerBean) {
        Intent intent = new Intent(this, WebviewActivity.class);
        intent.putExtra("msgid", bannerBean.id);
        intent.putExtra("webview", 2);
        intent.putExtra("webviewtitle", bannerBean.post_title);
        intent.putExtra("webviewurl", HttpUrl.getGuangD(bannerBean.id));
        startActivity(intent);
    }

    /**
     * Starts the scan screen, whose result comes back to onActivityResult under 3001. On API 23
     * and above it is reached only after camera permission is found granted.
     */
    public void startSecond() {
        Intent second = new Intent(this, SecondActivity.class);
        startActivityForResult(second, 3001);
    }

    @Override
    public void onClick(View v) {
        // One handler serves every view registered in initView; ids it does not list do nothing.
        switch (v.getId()) {
            case R.id.main_mydown:
                startActivity(new Intent(this, MyPeopleActivity.class));
                break;
            case R.id.main_hisorder:
                startActivity(new Intent(this, OrderHisActivity.class));
                break;
            case R.id.main_xiaoxi:
                startActivity(new Intent(this, MsgActivity.class));
                break;
            case R.id.main_changepass:
                startActivity(new Intent(this, ChangeActivity.class));
                break;
            case R.id.main_yijian:
                startActivity(new Intent(this, YiJianActivity.class));
                break;
            case R.id.main_guanyu:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.main_clear:
                // Shows the loading popup and waits two seconds on a background thread. It then
                // goes back to the UI thread to close the popup and show the toast, because views
                // may only be touched from the main thread.
                PopupUtil.showLoading(titlebar_text);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        CommonUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                PopupUtil.closePopup();
                                ToastUtil.showToast("清理完毕");
                            }
                        });
                    }
                }).start();

                break;
            case R.id.main_logout:
                logout();
                break;
            case R.id.main_orderll:
                showLeft();
                break;
            case R.id.main_myll:
                // The personal tab needs a login. Without one, LoginActivity opens with 3003, so
                // coming back reloads the orders.
                boolean login = SharedpreUtil.getBoolean("loginstate", false);
                if (login) {
                    showRight();
                } else {
                    startActivityForResult(new Intent(this, LoginActivity.class), 3003);
                }
                break;
            case R.id.titlebar_right:
                // The title-bar action works only on the orders tab. Type "1" opens PosActivity;
                // any other type, null included, goes to scanning, on API 23 and above through the
                // camera permission check first.
                if (isLeft) {
                    if ("1".equals(type)) {
                        Intent add = new Intent(this, PosActivity.class);
                        startActivity(add);
                    } else {
                        //检测权限
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            getPermissions();
                        } else {
                            startSecond();
                        }
                    }


                }
                break;
            case R.id.main_login:
                startActivityForResult(new Intent(this, LoginActivity.class), 3003);
                break;
            default:
                break;
        }
    }

    /**
     * Looks up a scanned order id. An empty id or a missing token only shows a toast. The id is
     * trimmed before it is sent, so leading or trailing spaces in the scanned text are dropped. On
     * code 1 with a result, SureActivity receives the order code, sender name and car number and
     * starts with 3002, which reloads the list on return; any other code toasts the server msg.
     */
    private void getOrder(String id) {
        if (TextUtils.isEmpty(id)) {
            ToastUtil.showToast("获取信息异常");
        } else {
            String token = SharedpreUtil.getString("token", "");
            if (TextUtils.isEmpty(token)) {
                ToastUtil.showToast("登录状态异常");
            } else {
                PopupUtil.showLoading(titlebar_text);
                Map<String, String> map = new HashMap<>();
                map.put("token", token);
                map.put("order_id", id.trim());
                HttpVolleyUtil hvUtil = new HttpVolleyUtil();
                hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
                    @Override
                    public void onSuccess(String response) {
                        LogUtil.e("ssss", response);
                        PopupUtil.closePopup();
                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.optInt("code") == 1) {
                                OrderDianData data = JsonUtil.parseJsonToBean(response, OrderDianData.class);
                                if (data != null && data.result != null) {
                                    OrderDianData.OrderDianBean bean = data.result;
                                    Intent sure = new Intent(MainActivity.this, SureActivity.class);
                                    sure.putExtra("sure_num", bean.order_code);
                                    sure.putExtra("sure_name", bean.sendname);
                                    sure.putExtra("sure_carnum", bean.cars_num);
                                    startActivityForResult(sure, 3002);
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
                hvUtil.putAndGetData("http://www.app-server.example/App/Order/orderDetail", map);
            }

        }
    }

    /**
     * showLeft and showRight mirror each other: each sets isLeft, the tab highlight and text
     * colours, and which of main_list and main_scroll is visible. isLeft in turn gates the
     * title-bar action and the error toasts in initData.
     */
    public void showLeft() {
        titlebar_text.setText("首页");
        titlebar_text.setBackgroundResource(R.drawable.quanjingtu);
        isLeft = true;
        main_order.setSelected(true);
        main_order.setTextColor(CommonUtils.getColor(R.color.hbutton));
        main_my.setSelected(false);
        main_my.setTextColor(CommonUtils.getColor(R.color.hhint));
        main_list.setVisibility(View.VISIBLE);
        main_scroll.setVisibility(View.INVISIBLE);
        titlebar_right_image.setVisibility(View.VISIBLE);
        main_ll.setBackgroundResource(R.drawable.bj_sy);
    }

    /**
     * This tab also hides the title-bar action image and returns the profile scroll to the top on
     * every switch.
     */
    public void showRight() {
        titlebar_text.setText("我的");
        titlebar_text.setBackgroundResource(R.color.transparent);
        isLeft = false;
        main_order.setSelected(false);
        main_my.setSelected(true);
        main_my.setTextColor(CommonUtils.getColor(R.color.hbutton));
        main_order.setTextColor(CommonUtils.getColor(R.color.hhint));
        main_list.setVisibility(View.INVISIBLE);
        main_scroll.setVisibility(View.VISIBLE);
        titlebar_right_image.setVisibility(View.INVISIBLE);
        main_ll.setBackgroundResource(R.color.hbackground);
        main_scrollView.smoothScrollTo(0, 0);
    }

    /**
     * Sets loginstate false and blanks the stored user fields that initData, onResume and showView
     * read. Push is stopped until the next onResume resumes it. The orders tab is then selected
     * and LoginActivity opens with 3003, so a new login reloads the list.
     */
    public void logout() {
        SharedpreUtil.putBoolean("loginstate", false);
        SharedpreUtil.putString("bodytype", "");
        SharedpreUtil.putString("uid", "");
        SharedpreUtil.putString("username", "");
        SharedpreUtil.putString("peoplename", "");
        SharedpreUtil.putString("mobile", "");
        SharedpreUtil.putString("token", "");
        SharedpreUtil.putString("store_name", "");
        JPushInterface.stopPush(BlApplication.getContext());
        showLeft();
        startActivityForResult(new Intent(this,LoginActivity.class), 3003);
    }


    //最近两次按返回键的时间
    private long[] times = new long[2];

    /**
     * times keeps the uptimes of the last two back presses: the arraycopy moves the newer one into
     * slot 0, and the current time then goes into slot 1. A second press within 1000 ms finishes
     * the activity: presses at 5000 and 5600 give 5600 ≤ 6000, so it closes, while 5000 then 6200
     * only shows the toast. Back is consumed by returning true; other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.arraycopy(times, 1, times, 0, 1);
            times[1] = SystemClock.uptimeMillis();
            if (SystemClock.uptimeMillis() > times[0] + 1000) {
                ToastUtil.showToast("再按一次退出");
            } else {
                finish();
            }

        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @TargetApi(23)
    private void getPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<>();

            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }

            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 0X7F);
            } else {
                startSecond();
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                showDeniedDialog();
                return;
            }
        }
        startSecond();
    }

    @TargetApi(23)
    private void showDeniedDialog() {
        View update = View.inflate(BlApplication.getContext(), R.layout.popup_update, null);
        TextView update_des = update.findViewById(R.id.update_des);
        TextView update_yes = update.findViewById(R.id.update_yes);
        TextView update_no = update.findViewById(R.id.update_no);
        update_des.setText("权限被拒绝，需要手动授权，是否授权？");
        update_yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.closePopup();
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                startActivity(intent);
            }
        });
        update_no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtil.closePopup();
                finish();
            }
        });
        PopupUtil.showViewEvery(update, titlebar_text, Gravity.CENTER, false);
    }
}
