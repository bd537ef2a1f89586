/*
 * Lists orders, showing each order code with one date: the receive time when isHis is set,
 * otherwise the send time.
 */
package com.eldero.bianli.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldero.bianli.R;
import com.eldero.bianli.application.BlApplication;
import com.eldero.bianli.beans.OrderData;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter {

	public ArrayList<OrderData.OrderBean> list;
	public boolean isHis;

	public OrderAdapter(ArrayList<OrderData.OrderBean> list, boolean isHis) {
		this.list = list;
		this.isHis = isHis;
	}

	@Override
	public int getCount() {
		// The list is read directly, so it must be non-null, and changes to it appear after
		// notifyDataSetChanged.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0, so callers must index list themselves.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call with the application context, and convertView is
		// not reused.
		View view = View.inflate(BlApplication.getContext(), R.layout.item_order, null);
		TextView order_num = view.findViewById(R.id.order_num);
		TextView order_date = view.findViewById(R.id.order_date);
		OrderData.OrderBean order = list.get(position);
		order_num.setText("订单号：" + order.order_code);
		if (isHis) {
			order_date.setText(order.receive_time);
		} else {
			order_date.setText(order.send_time);
		}
		return view;
	}

}
