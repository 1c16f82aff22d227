package com.solnero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvitix.bz.cmyer.R;
import com.solnero.model.ExamInfo;

import java.util.List;

/**
 * Rows of chapters (ExamInfo). With counts, each row also shows its number (the mistakes of the
 * chapter on ErrorClassificationActivity). The selected row is highlighted.
 */
public class ChapterListAdapter extends BaseAdapter {
	private List chapters;
	private int[] counts;
	private LayoutInflater inflater;
	private int selectedPosition = -1;

	public ChapterListAdapter(List chapters, Context context) {
		this(chapters, context, null);
	}

	public ChapterListAdapter(List chapters, Context context, int[] counts) {
		this.chapters = chapters;
		this.counts = counts;
		this.inflater = LayoutInflater.from(context);
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	public ExamInfo getChapter(int position) {
		return (ExamInfo) chapters.get(position);
	}

	@Override
	public int getCount() {
		return chapters.size();
	}

	@Override
	public Object getItem(int position) {
		return chapters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chapter_list_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.chapter_name);
		TextView count = (TextView) convertView.findViewById(R.id.chapter_count);
		name.setText((position + 1) + ". " + getChapter(position).getName());
		if (counts != null) {
			count.setVisibility(View.VISIBLE);
			count.setText(counts[position] + "");
		} else {
			count.setVisibility(View.GONE);
		}
		convertView.setBackgroundColor(position == selectedPosition ? 0xFFDDEEFF : 0x00000000);
		return convertView;
	}
}
