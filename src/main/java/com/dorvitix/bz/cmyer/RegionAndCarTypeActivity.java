/*
 * Lets the user pick a province through CityListActivity and one of three car types, and saves
 * both in the "master" preferences. Once a region is set, the back button moves on to
 * HomeActivity. onCreate loads the saved region and binds the views, viewOnClick handles button
 * taps, and the chosen province comes back through onActivityResult. The region field holds the
 * last known province and gates the back button; the car type is only written to preferences.
 */
package com.dorvitix.bz.cmyer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnero.citylist.CityListActivity;
import com.solnero.utils.ToastUtils;

public class RegionAndCarTypeActivity extends Activity{
	/**
	 * An empty string means no province has been chosen, and the back button refuses to leave
	 * while it stays empty.
	 */
	private String region = "";
	private TextView regionText;
	private ImageView carType1Icon,carType2Icon,carType3Icon;
	private SharedPreferences prefs;
	
	/**
	 * Hides all three check icons first, so at most one is shown, then reveals the icon for
	 * carType and stores it as "car_type". For example, 2 shows only carType2Icon and saves 2,
	 * while any value outside 1 to 3 leaves all icons hidden and saves nothing.
	 */
	private void selectCarType(int carType){
		carType1Icon.setVisibility(View.GONE);
		carType2Icon.setVisibility(View.GONE);
		carType3Icon.setVisibility(View.GONE);
		switch (carType) {
		case 1:
			carType1Icon.setVisibility(View.VISIBLE);
			prefs.edit().putInt("car_type", 1).commit();
			break;
		case 2:
			carType2Icon.setVisibility(View.VISIBLE);
			prefs.edit().putInt("car_type", 2).commit();
			break;
		case 3:
			carType3Icon.setVisibility(View.VISIBLE);
			prefs.edit().putInt("car_type", 3).commit();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code, not the request code. Any child returning 300 with a
		// "region" extra updates the text, the field and the stored preference.
		switch (resultCode)
		{
			case 300:
				String newRegion = data.getStringExtra("region");
				regionText.setText(newRegion);
				region = newRegion;
				prefs.edit().putString("region", region).commit();
				break;
				
			default:
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_region_car_type);
		
		prefs = getSharedPreferences("master", Context.MODE_PRIVATE);
		
		region = prefs.getString("region", "");
		regionText = (TextView) findViewById(R.id.txtRegion);
		regionText.setText(region);
		carType1Icon = (ImageView) findViewById(R.id.imgCarType1);
		carType2Icon = (ImageView) findViewById(R.id.imgCarType2);
		carType3Icon = (ImageView) findViewById(R.id.imgCarType3);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		return super.onKeyDown(keyCode, event);
	}
	
	public void viewOnClick(View view){
		switch (view.getId())
		{
			case R.id.btnSelectProvince:
				Intent regionIntent = new Intent(RegionAndCarTypeActivity.this, CityListActivity.class);
				startActivityForResult(regionIntent, 200);
				break;
				
			case R.id.btnSelectC1:
				selectCarType(1);
				break;
			case R.id.btnSelectC2:
				selectCarType(2);
				break;
			case R.id.btnSelectC3:
				selectCarType(3);
				break;
				
			case R.id.btnRegionCarTypeBack:
				// Before opening HomeActivity, marks the user offline, clears the first-run flag
				// and sets userId to "0", each with its own synchronous commit; the car type is
				// not checked here.
				if (!"".equals(region))
				{
					prefs.edit().putBoolean("isOnLine", false).commit(); 	 //记录是否登录
                	prefs.edit().putBoolean("is_frist_time_in", false).commit(); 	
                	prefs.edit().putString("userId", "0").commit();
                	Intent intent=new Intent(RegionAndCarTypeActivity.this,HomeActivity.class);
        			startActivity(intent);
        			finish();
				}
				else
				{
					ToastUtils.show("请选择省份!");
				}
				break;
		}
	}
}
