package com.solnero.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/** One row an item of the list; setSelectedPosition marks the row to highlight (-1: none). */
public abstract class ItemListAdapter extends BaseAdapter {
	protected List items;
	protected int selectedPosition = -1;

	protected ItemListAdapter(List items) {
		this.items = items;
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
}
