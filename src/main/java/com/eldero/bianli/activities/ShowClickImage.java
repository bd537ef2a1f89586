/*
 * Full-screen preview of one image whose location arrives in the "url" extra. The "isNet" extra
 * chooses between loading it as a network URL or as a local File path. Glide loads the image into
 * the zoomable PhotoView and falls back to a default image on failure. A tap on the photo or on
 * the surrounding view closes the screen.
 */
package com.eldero.bianli.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eldero.bianli.R;
import com.eldero.bianli.views.photoview.PhotoView;
import com.eldero.bianli.views.photoview.PhotoViewAttacher;

import java.io.File;

/**
 * 点击大图显示
 */
public class ShowClickImage extends Activity {

    private PhotoView yulan_photo;
    private ImageView yulan_load;
    private boolean isNet;
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_show_big_image);

        super.onCreate(savedInstanceState);

        yulan_photo = findViewById(R.id.yulan_photo);
        yulan_load = findViewById(R.id.yulan_load);
        String url = getIntent().getExtras().getString("url");
        // When the extra is absent it defaults to true (network), so a caller passing a file path
        // must set isNet to false.
        isNet = getIntent().getBooleanExtra("isNet", true);

        Glide.with(ShowClickImage.this).load(R.drawable.loading).into(yulan_load);

       yulan_photo.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        });
       yulan_photo.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });
        if (isNet) {
            Glide.with(ShowClickImage.this).load(url).error(R.drawable.default_image).into(yulan_photo);
        }else {
            Glide.with(ShowClickImage.this).load(new File(url)).error(R.drawable.default_image).into(yulan_photo);
        }

        yulan_load.setVisibility(View.INVISIBLE);
    }

    /**
     * Back only finishes the screen, the same as a tap.
     */
    @Override
    public void onBackPressed() {
        finish();// 点击Back键，关闭页面
    }

}
