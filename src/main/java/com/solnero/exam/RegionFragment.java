/*
 * When its view is built, reads the region and car type from the "master" preferences and shows
 * them. The three car type views act as one choice: picking one writes car_type 1 to 3 and
 * re-marks the selection. The change button starts the city list through the host activity, and
 * the menu button asks HomeActivity for its menu.
 */
package com.solnero.exam;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvitix.bz.cmyer.HomeActivity;
import com.dorvitix.bz.cmyer.R;
import com.solnero.citylist.CityListActivity;

/**
 * 地区和车型: 地区由城市列表选择(结果码300由HomeActivity处理), 车型在此切换
 */
public class RegionFragment extends Fragment implements View.OnClickListener {
	private SharedPreferences prefs;
	private TextView regionText;
	private TextView[] carTypeViews;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_region, null);
		prefs = getActivity().getSharedPreferences("master", Context.MODE_PRIVATE);
		regionText = (TextView) view.findViewById(R.id.region_name);
		carTypeViews = new TextView[] { (TextView) view.findViewById(R.id.region_car_type1),
				(TextView) view.findViewById(R.id.region_car_type2), (TextView) view.findViewById(R.id.region_car_type3) };
		for (TextView v : carTypeViews) {
			v.setOnClickListener(this);
		}
		view.findViewById(R.id.region_change).setOnClickListener(this);
		view.findViewById(R.id.region_menu).setOnClickListener(this);
		// With nothing stored, "无" is shown and car type 1 is selected.
		setRegion(prefs.getString("region", "无"));
		showCarType(prefs.getInt("car_type", 1));
		return view;
	}

	/**
	 * Only sets the text, so it works only after onCreateView has assigned regionText.
	 */
	public void setRegion(String region) {
		regionText.setText(region);
	}

	private void showCarType(int carType) {
		for (int i = 0; i < carTypeViews.length; i++) {
			// The views map to car types starting at 1: with carType 2, only index 1, the second
			// view, is selected.
			carTypeViews[i].setSelected(i + 1 == carType);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.region_change:
			// 由Activity启动 结果码300回到HomeActivity.onActivityResult
			getActivity().startActivityForResult(new Intent(getActivity(), CityListActivity.class), 200);
			break;
		case R.id.region_menu:
			((HomeActivity) getActivity()).showMenu();
			break;
		case R.id.region_car_type1:
		case R.id.region_car_type2:
		case R.id.region_car_type3:
			// Maps the clicked view to its car type, e.g. region_car_type3 gives 3; the value is
			// saved before the selection is redrawn.
			int carType = v.getId() == R.id.region_car_type1 ? 1 : v.getId() == R.id.region_car_type2 ? 2 : 3;
			prefs.edit().putInt("car_type", carType).commit();
			showCarType(carType);
			break;
		}
	}
}
