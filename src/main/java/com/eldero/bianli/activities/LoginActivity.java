/*
 * Shows the login screen and logs the user out on entry: it clears the stored login flag and stops
 * push delivery before any input. At the same time it fetches the logo image from the server.
 * Tapping the login button checks both fields and posts them. On a successful reply it saves the
 * returned user fields to shared preferences, registers the user id with JPush as both alias and
 * tag, and closes the screen. Push stays stopped until setJpush resumes it after a successful
 * login.
 */
package com.eldero.bianli.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.eldero.bianli.R;
import com.eldero.bianli.application.BlApplication;
import com.eldero.bianli.beans.LoginData;
import com.eldero.bianli.utils.HttpVolleyUtil;
import com.eldero.bianli.utils.JsonUtil;
import com.eldero.bianli.utils.LogUtil;
import com.eldero.bianli.utils.PopupUtil;
import com.eldero.bianli.utils.SharedpreUtil;
import com.eldero.bianli.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.titlebar_left)
	TextView titlebar_left;
	@ViewInject(R.id.titlebar_text)
	TextView titlebar_text;
	@ViewInject(R.id.login_username)
	EditText login_username;
	@ViewInject(R.id.login_password)
	EditText login_password;
	@ViewInject(R.id.login_login)
	TextView login_login;
	@ViewInject(R.id.login_ll)
	LinearLayout login_ll;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ViewUtils.inject(this);
		
		// Only a stored true is reset, so after this step the flag is false whatever it held
		// before.
		boolean login = SharedpreUtil.getBoolean("loginstate",false);
		if(login){
			SharedpreUtil.putBoolean("loginstate",false);
		}
		// Push is resumed only in setJpush, so a user who leaves without logging in keeps push
		// stopped.
		JPushInterface.stopPush(BlApplication.getContext());
		
		initView();
		initLogo();
	}
	
	private void initView() {
		titlebar_text.setText("登录");
		titlebar_left.setOnClickListener(this);
		login_ll.setOnClickListener(this);
	    login_login.setOnClickListener(this);
	}
	@ViewInject(R.id.login_logo)
	ImageView login_logo;
	/**
	 * The reply's result field is used directly as the image URL. An empty value leaves the
	 * layout's logo in place, and a failed load shows the launcher icon.
	 */
	private void initLogo(){
		HttpVolleyUtil hvUtil = new HttpVolleyUtil();
		hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {
			
			@Override
			public void onSuccess(String response) {
				LogUtil.e("ssss","http://www.shop-server.example/App/Index/slide"+response);
				try {
					JSONObject obj = new JSONObject(response);
					String result = obj.optString("result");
					if(!TextUtils.isEmpty(result)){
						Glide.with(LoginActivity.this).load(result).
						diskCacheStrategy(DiskCacheStrategy.RESULT).
						error(R.drawable.ic_launcher).
						into(login_logo);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(String message) {
				LogUtil.e("ssss",message);
			}
		});
		hvUtil.getDataFromHttp("http://www.shop-server.example/App/Index/slide");
	}	
	@Override
	public void onClick(View v) {
		// The keyboard is hidden on every click, so tapping login_ll, which has no case below,
		// only dismisses the keyboard.
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(titlebar_text.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.titlebar_left:
			finish();
			break;
		case R.id.login_login:
			login();
			break;
		default:
			break;
		}
	}
	private void login() {
		String username = login_username.getText().toString();
		String password = login_password.getText().toString();
		// The username is checked before the password, so with both empty only the username prompt
		// appears and nothing is sent.
		if(TextUtils.isEmpty(username)){
			ToastUtil.showToast("请输入用户名");
		}else if(TextUtils.isEmpty(password)){
			ToastUtil.showToast("请输入密码");
		}else{
			PopupUtil.showLoading(login_login);
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_login",username);
			map.put("user_pass",password);
			HttpVolleyUtil hvUtil = new HttpVolleyUtil();
			hvUtil.setOnHttpListener(new HttpVolleyUtil.OnHttpListener() {

				@Override
				public void onSuccess(String response) {
					PopupUtil.closePopup();
					try {
						JSONObject obj = new JSONObject(response);
						int code = obj.optInt("code");
						// Success needs code 1 and a non-null result. The token saved here is what
						// the message and staff screens send with their requests.
						if(code==1){
							LoginData data = JsonUtil.parseJsonToBean(response,LoginData.class);
							if(data!=null&&data.result!=null){
								LoginData.LoginBean bean = data.result;
								SharedpreUtil.putBoolean("loginstate", true);
								SharedpreUtil.putString("bodytype", bean.user_cate);
								SharedpreUtil.putString("uid", bean.id);
								SharedpreUtil.putString("username", bean.user_login);
								SharedpreUtil.putString("peoplename", bean.user_name);
								SharedpreUtil.putString("mobile", bean.mobile);
								SharedpreUtil.putString("token", bean.token);
								SharedpreUtil.putString("store_name", bean.store_name);
								setJpush(bean.id);
								finish();
							}
						}
						// The server msg is shown on every reply that parses, success or failure,
						// whenever it is non-empty.
						String msg = obj.optString("msg");
						if(!TextUtils.isEmpty(msg)){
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
			hvUtil.putAndGetData("http://www.shop-server.example/App/User/login", map);
		}
	}
	/**
	 * One callback serves both the alias call and the tags call, so its tries counter is shared.
	 * Failing results trigger a combined setAliasAndTags retry only while ++tries stays below 3:
	 * failures at tries 1 and 2 retry, and the third failing result does not.
	 */
	public void setJpush(final String name){
		if (JPushInterface.isPushStopped(BlApplication.getContext())) {
			JPushInterface.resumePush(BlApplication.getContext());
        }
		final Set<String> names = new HashSet<String>();
		names.add(name);
		TagAliasCallback callBack = new TagAliasCallback() {
			private int tries;
			
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				if(code!=0&&++tries<3){
					JPushInterface.setAliasAndTags(BlApplication.getContext(), name, names, this);
				}
				LogUtil.e("ssss","为0才是成功:"+code+"ID："+alias);
			}
		};
		JPushInterface.setAlias(BlApplication.getContext(), name, callBack);
		JPushInterface.setTags(BlApplication.getContext(), names, callBack);
	}
}
