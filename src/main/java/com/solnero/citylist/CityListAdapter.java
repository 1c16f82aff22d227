/*
 * Feeds the in-memory city list to the ListView and shows each city's name in a recycled row. Its
 * constructor also fills the owning activity's letterPositions and letters fields from the list.
 * This works only when entries with equal sort names sit next to each other.
 */
package com.solnero.citylist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvitix.bz.cmyer.R;

import java.util.HashMap;
import java.util.List;

class CityListAdapter extends BaseAdapter {

	final CityListActivity	activity;
	private LayoutInflater inflater;
	private List cities;

	public CityListAdapter(CityListActivity activity, Context context, List data) {
		super();
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
		this.cities = data;

		// init map info
		activity.letterPositions = new HashMap();
		// A position is recorded wherever a city's sort name differs from the one before it. For
		// example, sort names A, A, B give letterPositions {A=0, B=2} and letters [A, null, B].
		// The first row is compared with a single space, so it starts a group unless its sort name
		// is a space.
		activity.letters = new String[data.size()];
		for (int i = 0; i < data.size(); i++) {
			String lastSection = (i - 1) >= 0 ? ((City) cities.get(i - 1))
					.getSortName() : " ";
			String section = ((City) cities.get(i)).getSortName();
			if (!lastSection.equals(section)) {
				String letter = ((City) cities.get(i)).getSortName();
				activity.letterPositions.put(letter, i);
				activity.letters[i] = letter;
			}
		}
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no view is passed in for reuse. Its ViewHolder is kept in
		// the view's tag, so the TextView lookup runs once per row view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.city_list_item, null);
			holder = new ViewHolder(this);
			holder.textView = (TextView) convertView
					.findViewById(R.id.cityName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textView.setText(((City) cities.get(position)).getName());
		return convertView;
	}

}
