/*
 * A concrete PullToRefreshBase over a ListView. It builds the list with the base's indicators
 * attached and reports when the list sits at its top or bottom. setAdapter and
 * setOnItemClickListener forward to the inner list, so listener positions include the header.
 */
package com.eldero.bianli.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stands in for the pull-to-refresh library's list: a ListView whose first header and last
 * footer are the refresh indicators (so the app's first item is at position 1 + its own headers).
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context);
        // Added as non-selectable, so taps on the indicators are not item clicks; they take no
        // height while hidden.
        list.addHeaderView(headerIndicator, null, false);
        list.addFooterView(footerIndicator, null, false);
        return list;
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView list = getRefreshableView();
        // True for an empty list, or when row 0 (the header) is the first shown and not scrolled
        // above the top padding.
        return list.getChildCount() == 0
                || list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView list = getRefreshableView();
        // getCount includes header and footer, so the footer row must be showing: e.g. 10 items
        // give getCount 12 and need last visible position 11.
        return list.getChildCount() == 0 || list.getLastVisiblePosition() == list.getCount() - 1;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
