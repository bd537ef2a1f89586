package com.eldero.bianli.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.eldero.bianli.R;

import java.util.List;

/**
 * Stands in for the banner carousel library: one picture page per child, one shown at a time,
 * turning to the next every 3 s.
 */
public class FlyBanner extends FrameLayout {

    private static final long DELAY = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int current;
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            showPage(current + 1);
            handler.postDelayed(this, DELAY);
        }
    };

    public FlyBanner(Context context) {
        super(context);
    }

    public FlyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImagesUrl(List<String> urls) {
        removeAllViews();
        for (String url : urls) {
            // the application's context: a late answer must not fail on a closed activity
            Glide.with(getContext().getApplicationContext()).load(url)
                    .error(R.drawable.default_image).into(addPage());
        }
        start();
    }

    public void setImages(List<Integer> resIds) {
        removeAllViews();
        for (int id : resIds) {
            ImageView page = addPage();
            if ("color".equals(getResources().getResourceTypeName(id))) {
                page.setBackgroundResource(id);
            } else {
                page.setImageResource(id);
            }
        }
        start();
    }

    private ImageView addPage() {
        ImageView page = new ImageView(getContext());
        page.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return page;
    }

    private void showPage(int index) {
        int count = getChildCount();
        current = count == 0 ? 0 : index % count;
        for (int i = 0; i < count; i++) {
            // INVISIBLE, not GONE: hidden pages keep their size so Glide can load them
            getChildAt(i).setVisibility(i == current ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void start() {
        showPage(0);
        schedule();
    }

    /** (Re)starts the turning when there is more than one page. */
    private void schedule() {
        handler.removeCallbacks(turn);
        if (getChildCount() > 1) {
            handler.postDelayed(turn, DELAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
