/*
 * Renders each PracticeItem's name in a practice_list_item row. The row at the inherited
 * selectedPosition gets a fixed highlight colour, and the other rows are transparent.
 */
package com.solnero.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvitix.bz.cmyer.R;
import com.solnero.model.PracticeItem;

import java.util.List;

/** Rows of PracticeItem names (StrengThenActivity's two lists). The selected row is highlighted. */
public class PracticeItemAdapter extends ItemListAdapter {
	private LayoutInflater inflater;

	public PracticeItemAdapter(List items, Context context) {
		super(items);
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the layout parameters of the row's root element are
			// not applied.
			convertView = inflater.inflate(R.layout.practice_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.practice_name)).setText(((PracticeItem) items.get(position)).getName());
		// Set on every call because a recycled row may still carry the highlight from another
		// position.
		convertView.setBackgroundColor(position == selectedPosition ? 0xFFDDEEFF : Color.TRANSPARENT);
		return convertView;
	}
}
