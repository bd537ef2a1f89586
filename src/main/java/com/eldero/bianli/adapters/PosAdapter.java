/*
 * Renders positions with their times as a vertical timeline. Each row shows one of three marker
 * views depending on its place in the list, and the first row is highlighted.
 */
package com.eldero.bianli.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldero.bianli.R;
import com.eldero.bianli.application.BlApplication;
import com.eldero.bianli.beans.PosBean;
import com.eldero.bianli.utils.CommonUtils;

import java.util.ArrayList;

public class PosAdapter extends BaseAdapter {

	public ArrayList<PosBean> list;

	public PosAdapter(ArrayList<PosBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated every time, so each row starts from the layout's default
		// visibilities and only the branch below changes one of them.
		View view = View.inflate(BlApplication.getContext(), R.layout.item_pos, null);
		LinearLayout pos_start = view.findViewById(R.id.pos_start);
		FrameLayout pos_mid = view.findViewById(R.id.pos_mid);
		LinearLayout pos_end = view.findViewById(R.id.pos_end);
		TextView pos_num = view.findViewById(R.id.pos_num);
		TextView pos_date = view.findViewById(R.id.pos_date);
		// The last row gets the start marker, row 0 the end marker and every other row the middle
		// one. With 3 items, row 2 is start, row 0 end and row 1 middle; with a single item, row 0
		// is also the last, so only the start marker appears.
		if (position == list.size() - 1) {
			pos_start.setVisibility(View.VISIBLE);
		} else if (position == 0) {
			pos_end.setVisibility(View.VISIBLE);
		} else {
			pos_mid.setVisibility(View.VISIBLE);
		}
		PosBean pb = list.get(position);
		pos_num.setText(pb.pos);
		pos_date.setText(pb.currentTime);
		// Only row 0 gets the hbutton colour for both of its texts.
		if (position == 0) {
			pos_num.setTextColor(CommonUtils.getColor(R.color.hbutton));
			pos_date.setTextColor(CommonUtils.getColor(R.color.hbutton));
		}
		return view;
	}

}
