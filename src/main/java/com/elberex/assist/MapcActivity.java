package com.elberex.assist;

import android.os.Bundle;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;

/**
 * Shows the task location given as the "lat" and "lng" extras on the map, with a marker.
 */
public class MapcActivity extends BaseActivity {

	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapc);
		setStatusBarColor(R.color.topbar_bg);
		setTopbarTitle("任务地点", null);
		setTopbarLeftBackBtn();

		mapView = (MapView) findViewById(R.id.mapc_map);
		mapView.onCreate(savedInstanceState);
		AMap aMap = mapView.getMap();
		LatLng point = new LatLng(Double.parseDouble(getIntent().getStringExtra("lat")),
				Double.parseDouble(getIntent().getStringExtra("lng")));
		aMap.addMarker(new MarkerOptions().position(point));
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(point));
		aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
