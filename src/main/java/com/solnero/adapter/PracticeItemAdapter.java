package com.solnero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvitix.bz.cmyer.R;
import com.solnero.model.PracticeItem;

import java.util.List;

/** Rows of PracticeItem names (StrengThenActivity's two lists). The selected row is highlighted. */
public class PracticeItemAdapter extends BaseAdapter {
	private List items;
	private LayoutInflater inflater;
	private int selectedPosition = -1;

	public PracticeItemAdapter(List items, Context context) {
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.practice_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.practice_name)).setText(((PracticeItem) items.get(position)).getName());
		convertView.setBackgroundColor(position == selectedPosition ? 0xFFDDEEFF : 0x00000000);
		return convertView;
	}
}
