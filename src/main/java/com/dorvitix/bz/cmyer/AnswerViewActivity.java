/*
 * Shows an answer string as a grid in one of two modes, picked by the TYPE extra. A tapped cell
 * either opens CheckAnswerActivity at that position or is returned to the caller as a result.
 */
package com.dorvitix.bz.cmyer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.solnero.adapter.AnswerGridAdapter;

public class AnswerViewActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private int subjectId;
	private GridView gridView;
	/**
	 * True only in the UNFINISHED mode, and onItemClick uses it to decide whether a tap returns a
	 * result or opens a new screen.
	 */
	private boolean unfinished;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_answer);
		subjectId = getIntent().getIntExtra("sub", 1);
		TextView title = (TextView) findViewById(R.id.title);
		String type = getIntent().getStringExtra("TYPE");
		gridView = ((GridView) findViewById(R.id.grid));
		String answer = null;
		// A TYPE other than the two handled here leaves answer null and unfinished false, so taps
		// then open CheckAnswerActivity.
		if ("UNFINISHED".equals(type)) {
			title.setText("查看未做");
			answer = getIntent().getStringExtra("FINISHED");
			unfinished = true;
		} else if ("WRONG".equals(type)) {
			title.setText("查看答案");
			answer = getIntent().getStringExtra("WrongAns");
			unfinished = false;
		}
		AnswerGridAdapter adapter = new AnswerGridAdapter(this, answer, subjectId);
		gridView.setAdapter(adapter);
		gridView.setSelector(R.drawable.grid_selector);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!unfinished) {
			Intent intent = new Intent(this,
					CheckAnswerActivity.class);
			intent.putExtra("index", position);
			intent.putExtra("sub", subjectId);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.putExtra("currenItem", position);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
