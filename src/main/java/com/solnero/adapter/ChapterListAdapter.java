/*
 * Shows ExamInfo chapters numbered from 1, with an optional count per row, and highlights the row
 * at the inherited selectedPosition. The two-argument constructor passes null counts, which hides
 * the count view on every row.
 */
package com.solnero.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvitix.bz.cmyer.R;
import com.solnero.model.ExamInfo;

import java.util.List;

/**
 * Rows of chapters (ExamInfo). With counts, each row also shows its number (the mistakes of the
 * chapter on ErrorClassificationActivity). The selected row is highlighted.
 */
public class ChapterListAdapter extends ItemListAdapter {
	private int[] counts;
	private LayoutInflater inflater;

	public ChapterListAdapter(List chapters, Context context) {
		this(chapters, context, null);
	}

	public ChapterListAdapter(List chapters, Context context, int[] counts) {
		super(chapters);
		this.counts = counts;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * The cast is unchecked, so every item must be an ExamInfo.
	 */
	public ExamInfo getChapter(int position) {
		return (ExamInfo) items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chapter_list_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.chapter_name);
		TextView count = (TextView) convertView.findViewById(R.id.chapter_count);
		name.setText((position + 1) + ". " + getChapter(position).getName());
		// counts is indexed by row, so when given it needs at least as many entries as there are
		// chapters.
		if (counts != null) {
			count.setVisibility(View.VISIBLE);
			count.setText(counts[position] + "");
		} else {
			// Both branches set visibility because a recycled row keeps whatever its previous
			// position set.
			count.setVisibility(View.GONE);
		}
		// The unselected case resets to transparent for the same recycling reason; the highlight
		// is an opaque ARGB colour.
		convertView.setBackgroundColor(position == selectedPosition ? 0xFFDDEEFF : Color.TRANSPARENT);
		return convertView;
	}
}
