/*
 * Fills rank rows from the inherited item list, reusing a recycled row view when the list passes
 * one and inflating rank_list_item otherwise.
 */
package com.solnero.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvitix.bz.cmyer.R;
import com.solnero.adapter.ItemListAdapter;
import com.solnero.bean.RankEntry;

import java.util.List;

/**
 * Ranking rows: place, user, score and time. A subject 4 exam has 50 questions of 2 points, a
 * subject 1 exam 100 questions of 1 point.
 */
public class RankListAdapter extends ItemListAdapter {
	private Context context;
	private int subjectId;

	public RankListAdapter(Context context, List list, int subjectId) {
		super(list);
		this.context = context;
		this.subjectId = subjectId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.rank_list_item, parent, false);
		}
		// items must hold RankEntry objects; the place shown is the list position plus one.
		RankEntry entry = (RankEntry) items.get(position);
		int score;
		try {
			// Scales the right count by subject: " 45" trims to 45 and shows 90分 for subject 4,
			// and 45分 for any other subject. A count that does not parse shows 0分.
			score = Integer.parseInt(entry.getRightNum().trim()) * (subjectId == 4 ? 2 : 1);
		} catch (NumberFormatException e) {
			score = 0;
		}
		((TextView) convertView.findViewById(R.id.rank_num)).setText(String.valueOf(position + 1));
		((TextView) convertView.findViewById(R.id.rank_user)).setText(entry.getUserInfo());
		((TextView) convertView.findViewById(R.id.rank_score)).setText(score + "分");
		((TextView) convertView.findViewById(R.id.rank_time)).setText(entry.getSpendTime());
		return convertView;
	}
}
