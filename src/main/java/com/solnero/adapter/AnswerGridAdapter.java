package com.solnero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvitix.bz.cmyer.R;

/**
 * One cell a question of the exam: its number on the colour of its state. The answer string holds
 * one state a question, comma-separated, in exam order: UNANSWERED, ANSWERED (not judged yet),
 * RIGHT or WRONG; e.g. "1,2,0" is right, wrong, not answered.
 */
public class AnswerGridAdapter extends BaseAdapter {
	public static final String UNANSWERED = "0";
	public static final String RIGHT = "1";
	public static final String WRONG = "2";
	public static final String ANSWERED = "3";
	private Context context;
	private String[] states;

	// subIndex is the subject; the cells are the same for subjects 1 and 4
	public AnswerGridAdapter(Context context, String answer, int subIndex) {
		this.context = context;
		if (answer == null || "".equals(answer)) {
			states = new String[0];
		} else {
			states = answer.split(",");
		}
	}

	@Override
	public int getCount() {
		return states.length;
	}

	@Override
	public Object getItem(int position) {
		return states[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.exam_grid_item, null);
		}
		TextView number = (TextView) convertView.findViewById(R.id.exam_cell_number);
		number.setText((position + 1) + "");
		int color = R.color.exam_cell_unanswered;
		if (RIGHT.equals(states[position])) {
			color = R.color.exam_cell_right;
		} else if (WRONG.equals(states[position])) {
			color = R.color.exam_cell_wrong;
		} else if (ANSWERED.equals(states[position])) {
			color = R.color.exam_cell_answered;
		}
		number.setBackgroundColor(context.getResources().getColor(color));
		return convertView;
	}
}
