/*
 * Splash screen that keeps the logo up for at least three seconds before opening MainActivity. On
 * API 23 and above it first makes sure write access to external storage is granted. It asks at
 * runtime and, if the user refuses, shows a popup that either leads to the app's system settings
 * page or quits. Returning from settings runs the check again, so the splash only moves on once
 * the permission is held. JPush is notified of each resume and pause.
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
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.eldero.bianli.R;
import com.eldero.bianli.application.BlApplication;
import com.eldero.bianli.utils.PopupUtil;

import java.util.ArrayList;

public class LogoActivity extends Activity {
	/**
	 * Minimum splash time in milliseconds, measured from onCreate.
	 */
	private static final int sleepTime = 3000;
	private long start;
	private ImageView logo_image;			

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		logo_image = findViewById(R.id.logo_image);
		// Recorded before the permission step, so time spent in permission prompts counts toward
		// the three seconds.
		start = System.currentTimeMillis();
		if (Build.VERSION.SDK_INT >= 23) {
            getPermissions();
        } else {
            initView();
        }
	}

	
	@Override
	protected void onStart() {
		super.onStart();
	}

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

	
	//申请存储权限，已授予则直接进入
    @TargetApi(23)
    private void getPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> permissions = new ArrayList<String>();

            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 0x7f);
            } else {
                initView();
            }
        }
    }

    /**
     *任一权限被拒绝时提示手动授权，否则继续启动
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied entry stops here and shows the popup. An empty result array falls through to
        // initView.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {	
            	showDeniedDialog();
            	return;
            }
        }
		initView();  
    }
    
    
    
    @TargetApi(23)
	private void showDeniedDialog() {
		View update = View.inflate(BlApplication.getContext(), R.layout.popup_update, null);
		TextView update_des = update.findViewById(R.id.update_des);
		TextView update_yes = update.findViewById(R.id.update_yes);
		TextView update_no = update.findViewById(R.id.update_no);
		update_des.setText("权限被拒绝，需要手动授权，是否授权？");
		update_yes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PopupUtil.closePopup();
				Uri uri = Uri.parse("package:" + getPackageName());
				Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
				// Whatever the user does in settings, onActivityResult checks the permission again
				// when they return.
				startActivityForResult(intent, 0x7f);
			}
		});
		update_no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PopupUtil.closePopup();
				finish();
			}
		});
		PopupUtil.showViewEvery(update, logo_image, Gravity.CENTER, false);
	}

	//从设置页返回后重新检查权限
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code and result are ignored: getPermissions either starts the splash or asks
		// again.
		getPermissions();
	}

	@Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
	private void openMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void initView() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				getVersion();
				// Example: if the version lookup ends 1200 ms after onCreate, the thread sleeps
				// 1800 ms. Past 3000 ms it opens the main screen at once.
				long costTime = System.currentTimeMillis() - start;
				if (sleepTime - costTime > 0) {
					try {
						Thread.sleep(sleepTime - costTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				openMain();
			}
		}).start();
	}
	
	private void getVersion() {
		PackageManager pm = getPackageManager();
		try {
			pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
