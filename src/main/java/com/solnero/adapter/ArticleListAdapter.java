/*
 * Lists article titles in rows of article_list_item. Each item is a Map whose first key is the
 * title, and the row at the inherited selectedPosition is marked selected.
 */
package com.solnero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvitix.bz.cmyer.R;

import java.util.List;
import java.util.Map;

/**
 * 文章列表: 每项是 标题 -> 页面地址, 上次阅读的一项高亮
 */
public class ArticleListAdapter extends ItemListAdapter {
	private Context context;

	public ArticleListAdapter(List items, Context context) {
		super(items);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.article_list_item, null);
		}
		TextView title = (TextView) convertView.findViewById(R.id.article_title);
		// Only the first key of each map is read, so every map needs at least one entry; for
		// larger maps the map's iteration order decides which key is shown.
		title.setText((String) ((Map) items.get(position)).keySet().iterator().next());
		// Both the row and the title get the selected state, so a state selector on either can
		// show the highlight.
		convertView.setSelected(position == selectedPosition);
		title.setSelected(position == selectedPosition);
		return convertView;
	}
}
