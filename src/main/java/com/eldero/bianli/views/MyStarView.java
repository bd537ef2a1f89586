/*
 * Lays out five star glyphs in a row and keeps the rating in progress. setProgress clamps the
 * rating and recolours the stars. Callers read the rating with getProgress, since no change
 * callback exists.
 */
package com.eldero.bianli.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.bianli.R;

/**
 * A rating of 0-5 stars: tapping star i sets the rating to i + 1.
 */
public class MyStarView extends LinearLayout {

    private static final int STARS = 5;

    private int progress;

    public MyStarView(Context context) {
        this(context, null);
    }

    public MyStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STARS; i++) {
            // A final copy per iteration, so each listener captures its own value, 1 for the first
            // star up to 5.
            final int value = i + 1;
            TextView star = new TextView(context);
            star.setText("★");
            star.setTextSize(24);
            star.setGravity(Gravity.CENTER);
            star.setPadding(8, 0, 8, 0);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setProgress(value);
                }
            });
            addView(star);
        }
        // Must run after the loop, because setProgress casts children 0 to 4 to TextView.
        setProgress(0);
    }

    public void setProgress(int progress) {
        // Clamped to 0..5: e.g. 7 becomes 5 and -2 becomes 0.
        this.progress = Math.max(0, Math.min(STARS, progress));
        int on = getContext().getColor(R.color.hbutton);
        int off = getContext().getColor(R.color.hhint);
        // With progress 3, stars 0 to 2 take hbutton and stars 3 to 4 take hhint.
        for (int i = 0; i < STARS; i++) {
            ((TextView) getChildAt(i)).setTextColor(i < this.progress ? on : off);
        }
    }

    public int getProgress() {
        return progress;
    }
}
