package com.eldero.bianli.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stands in for the pull-to-refresh library: wraps a refreshable view; a drag of more than
 * PULL_DISTANCE px down at its top, or up at its bottom, starts a refresh that lasts until
 * onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode { DISABLED, BOTH }

    public interface OnRefreshListenerBoth<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final int PULL_DISTANCE = 60;

    /** Indicators shown while refreshing; the subclass places them in its view. */
    protected final TextView headerIndicator;
    protected final TextView footerIndicator;
    private final T refreshableView;
    private Mode mode = Mode.BOTH;
    private OnRefreshListenerBoth<T> listener;
    private boolean refreshing;
    private float downY;
    private boolean topAtDown;
    private boolean bottomAtDown;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerIndicator = new Indicator(context, "正在刷新...");
        footerIndicator = new Indicator(context, "正在加载...");
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListenerBoth<T> listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        headerIndicator.setVisibility(GONE);
        footerIndicator.setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            topAtDown = isReadyForPullDown();
            bottomAtDown = isReadyForPullUp();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled(ev.getY() - downY)) {
            // a pull is no tap: the list sees its end as a cancel
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Starts a refresh if dy is a pull the mode and the list's position allow. */
    private boolean pulled(float dy) {
        if (mode != Mode.BOTH || refreshing) {
            return false;
        }
        boolean down = dy > PULL_DISTANCE && topAtDown;
        if (!down && !(dy < -PULL_DISTANCE && bottomAtDown)) {
            return false;
        }
        refreshing = true;
        (down ? headerIndicator : footerIndicator).setVisibility(VISIBLE);
        if (listener != null) {
            if (down) {
                listener.onPullDownToRefresh(this);
            } else {
                listener.onPullUpToRefresh(this);
            }
        }
        return true;
    }

    /** A centred line of text that takes no room while GONE, even as a list's header. */
    private static class Indicator extends TextView {

        Indicator(Context context, String text) {
            super(context);
            setText(text);
            setGravity(Gravity.CENTER);
            setPadding(0, 20, 0, 20);
            setVisibility(GONE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (getVisibility() == GONE) {
                setMeasuredDimension(0, 0);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
