/*
 * Lets the user pick a place on a map and returns it to the caller as a name, address snippet and
 * latitude/longitude strings. The first location fix, a drag of the map or a keyword hit sets the
 * centre point lp. A one-second polling Runnable then fires a 1000 m nearby POI search around that
 * point, and the results fill the lower list. Typing in the search box arms a second countdown on
 * the same Runnable, which runs a keyword search shown in an overlay list. Both searches share one
 * result callback, which tells them apart by comparing the returned query with the current one.
 */
package com.elberex.assist;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.VisibleRegion;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.view.CustomListView;
import com.elberex.view.CustomListViewListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MapActivity extends BaseActivity implements CustomListViewListener,
	AMapLocationListener, AMap.OnMapTouchListener, PoiSearch.OnPoiSearchListener {
	private AMap aMap;
	private MapView mapView;
	
	/**
	 * Centre of the nearby search; starts at (0,0) and is replaced by the first fix, a map drag or
	 * a keyword pick.
	 */
	private LatLonPoint lp = new LatLonPoint(0,0);

	CustomListView listView;
	ListAdapter adapter;
	private PoiResult poiResult; // poi返回的结果
	private int currentPage = 0;// 当前页面，从0开始计数
	private PoiSearch.Query query;// Poi查询条件类
	private PoiSearch poiSearch;// POI搜索
	
	CustomListView key_listView;
	KeyListAdapter key_adapter;
	private PoiResult key_poiResult; // poi返回的结果
	private int key_currentPage = 0;// 当前页面，从0开始计数
	private PoiSearch.Query key_query;// Poi查询条件类
	private PoiSearch key_poiSearch;// POI搜索
	private EditText keyEdit;
	
	/**
	 * Drives the polling Runnable; init starts it and onDestroy removes it.
	 */
	Handler handler=new Handler();
	boolean isFirst=true;
	/**
	 * Countdown for the nearby search: -1 is idle, and 0 arms it so that the Runnable fires the
	 * search two ticks later.
	 */
	int runCount=-1;
	int key_runCount=-1;
	private List<PoiItem> poiItems;// poi数据
	private List<PoiItem> key_poiItems;// poi数据
	String poiName;
	String poiAd;
	String latitude;
	String longitude;
	/**
	 * Index of the row the user picked in the nearby list, or -1 when none; the adapter shows the
	 * check icon only on this row.
	 */
	int selectPoi=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		
		setStatusBarColor(R.color.topbar_bg);
		
		showTopbarLeftbtn(true);
		setTopbarLeftbtn(R.drawable.topbar_back_select_creattask, 0, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoftInput(keyEdit);
				finish();
			}
		});
		showTopbarRightbtn(true);
		// Returns whatever place was last picked from the nearby list; the four extras are null
		// until a row has been clicked.
		setTopbarRightbtn(0, R.string.ok, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("poiName", poiName);
				data.putExtra("poiAd", poiAd);
				data.putExtra("latitude", latitude);
				data.putExtra("longitude", longitude);
				MapActivity.this.setResult(RESULT_OK, data);
				hideSoftInput(keyEdit);
				finish();
			}
		});
		
		View v = findViewById(R.id.searchbar);
		v.setVisibility(View.VISIBLE);
		keyEdit = (EditText) findViewById(R.id.search_edit);
		// The watcher only arms or disarms the keyword countdown; the search itself waits for the
		// polling Runnable.
		keyEdit.addTextChangedListener(watcher);
		
		ImageView pic = (ImageView) findViewById(R.id.search_cancel);
		pic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Emptying the text makes the watcher set key_runCount to -1, so no keyword search
				// fires for the cleared box.
				keyEdit.setText("");
				key_listView.setVisibility(View.GONE);
				hideSoftInput(keyEdit);
			}
		});
		
		
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		init();

		key_adapter=new KeyListAdapter();
		key_listView = (CustomListView) findViewById(R.id.key_listview);
		key_listView.setAdapter(key_adapter);
        key_listView.setListener(this);
        
        key_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// The click position is shifted down by one to index the data list.
				if (pos-1<key_poiItems.size()) {
					key_listView.setVisibility(View.GONE);
					PoiItem cur=key_poiItems.get(pos-1);
	            	aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(cur.getLatLonPoint().getLatitude(),cur.getLatLonPoint().getLongitude())));
	            	aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
					lp = new LatLonPoint(cur.getLatLonPoint().getLatitude(),cur.getLatLonPoint().getLongitude());
					// A keyword pick searches around the new centre at once rather than waiting
					// for the countdown.
					doSearchQuery();
				}
			}
		});
        
        adapter=new ListAdapter();
		listView = (CustomListView) findViewById(R.id.listview);
		listView.setAdapter(adapter);
        listView.setListener(this);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				if (pos-1<poiItems.size()) {
					PoiItem cur=poiItems.get(pos-1);
	            	aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(cur.getLatLonPoint().getLatitude(),cur.getLatLonPoint().getLongitude())));
	            	aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
	            	
	            	// Saves the pick for the OK button and marks it; notifyDataSetChanged redraws
	            	// the rows so only this one shows the icon.
	            	selectPoi=pos-1;
	            	poiName = cur.getTitle();
	            	poiAd = cur.getSnippet();
	            	latitude = "" + cur.getLatLonPoint().getLatitude();
	            	longitude = "" + cur.getLatLonPoint().getLongitude();
	            	
	            	adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Without the coarse-location grant, this only shows a dialog that can open the app's system
	 * settings, and aMap and the location client stay unset. With the grant, it sets up the map
	 * once, asks for high-accuracy fixes every 2000 ms and starts the polling Runnable one second
	 * later.
	 */
	private void init() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			showAlertDlg("请开启定位权限",R.string.ok,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeAlertDlg();
					
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.fromParts("package", getPackageName(), null));
					startActivity(intent);
				}
			},R.string.cancel,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					removeAlertDlg();
				}
			},true);
		}else{
			// The null check keeps a second call from creating a second location client or a
			// second polling loop.
			if (aMap == null) {
				aMap = mapView.getMap();
				aMap.setOnMapTouchListener(this);
				mlocationClient = new AMapLocationClient(this);
				mLocationOption = new AMapLocationClientOption();
				mlocationClient.setLocationListener(this);
				mLocationOption
						.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
				mLocationOption.setInterval(2000);
				mlocationClient.setLocationOption(mLocationOption);
				mlocationClient.startLocation();
				
				handler.postDelayed(run, 1000);
			}
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		AndroidTool.isAddTime("map");
		MobclickAgent.onPageStart("map");
		MobclickAgent.onResume(this);
		mapView.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("map");
		MobclickAgent.onPause(this);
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
		// Stops the polling loop first so that no search is started once the activity is gone.
		handler.removeCallbacks(run);
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mapView.onDestroy();
	}

	private AMapLocationClient mlocationClient;
	public AMapLocationClientOption mLocationOption = null;
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (aLocation != null) {
			if (isFirst) {
				isFirst=false;
				
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(aLocation.getLatitude(),aLocation.getLongitude())));
				aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
				SharedData.getInstance().set("latitude", ""+aLocation.getLatitude());
				SharedData.getInstance().set("longitude", ""+aLocation.getLongitude());
				
				lp = new LatLonPoint(aLocation.getLatitude(),aLocation.getLongitude());
				runCount=0;
			}
		}
	}

	@Override
	public void onTouch(MotionEvent me) {
		Log.e("MAP", ""+me.getAction());
		if (me.getAction()==MotionEvent.ACTION_UP) {
			VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();
			LatLngBounds latLngBounds = visibleRegion.latLngBounds;
			LatLonPoint temp = new LatLonPoint((latLngBounds.northeast.latitude+latLngBounds.southwest.latitude)/2.0, (latLngBounds.northeast.longitude+latLngBounds.southwest.longitude)/2.0);
			if (temp.getLatitude()!=lp.getLatitude() || temp.getLongitude()!=lp.getLongitude()) {
				lp=temp;
				runCount=0;
			}
		}
	}

	/**
	 * Always restarts at page 0 with a new query covering a fixed list of category names, 10 items
	 * per page, inside 1000 m of lp. The new Query object becomes the one that onPoiSearched
	 * compares results against.
	 */
	protected void doSearchQuery() {
		showProgressDlg();

		currentPage = 0;
		query = new PoiSearch.Query("", "汽车维修|摩托车服务|餐饮服务|购物服务|"+
	"生活服务|体育休闲服务|医疗保健服务|住宿服务|风景名胜|商务住宅|"+
	"政府机构及社会团体|科教文化服务|交通设施服务|金融保险服务|公司企业|"+
	"道路附属设施|地名地址信息|公共设施", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query.setPageSize(10);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页

		if (lp != null) {
			poiSearch = new PoiSearch(this, query);
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.setBound(new PoiSearch.SearchBound(lp, 1000, true));	// 设置搜索区域为以lp点为圆心，其周围1000米范围
			poiSearch.searchPOIAsyn();// 异步搜索
		}
	}
	
	/**
	 * Searches the typed text across all categories in the "shanghai" city area, with no distance
	 * bound, 10 items per page.
	 */
	protected void doKeySearchQuery(String key) {
		key_currentPage = 0;
		key_query = new PoiSearch.Query(key, "", "shanghai");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		key_query.setPageSize(10);// 设置每页最多返回多少条poiitem
		key_query.setPageNum(key_currentPage);// 设置查第一页

		key_poiSearch = new PoiSearch(this, key_query);
		key_poiSearch.setOnPoiSearchListener(this);
		key_poiSearch.searchPOIAsyn();// 异步搜索
	}
	
	/**
	 * Loads the next page only while pages remain: with a page count of 3 and currentPage 1, 2 > 1
	 * fetches page 2, and at page 2 it stops. The page counter is raised before the request, and
	 * the reply replaces the list contents instead of appending to them.
	 */
	public void nextSearch() {
		if (isNetworkAvailable(this)) {
			if (query != null && poiSearch != null && poiResult != null) {
				if (poiResult.getPageCount() - 1 > currentPage) {
					showProgressDlg();

					currentPage++;
					query.setPageNum(currentPage);// 设置查后一页
					poiSearch.searchPOIAsyn();
				}
			}
		}else{
			showToast("当前无可用网络");
		}
	}
	
	/**
	 * Same paging rule as nextSearch, applied to the keyword search and its own page counter.
	 */
	public void nextKeySearch() {
		if (key_query != null && key_poiSearch != null && key_poiResult != null) {
			if (key_poiResult.getPageCount() - 1 > key_currentPage) {
				if (isNetworkAvailable(this)) {
					showProgressDlg();

					key_currentPage++;
					key_query.setPageNum(key_currentPage);// 设置查后一页
					key_poiSearch.searchPOIAsyn();
				}else{
					showToast("当前无可用网络");
				}
			}
		}
	}

	/**
	 * Reuses the existing query and search object and only rewinds to page 0.
	 */
	public void reSearch() {
		if (isNetworkAvailable(this)) {
			showProgressDlg();

			currentPage = 0;
			query.setPageNum(currentPage);// 从第一页重新查
			poiSearch.searchPOIAsyn();// 异步搜索
		}else{
			showToast("当前无可用网络");
		}
	}
	
	public void reKeySearch() {
		if (isNetworkAvailable(this)) {
			showProgressDlg();

			key_currentPage = 0;
			key_query.setPageNum(key_currentPage);// 从第一页重新查
			key_poiSearch.searchPOIAsyn();
		}else{
			showToast("当前无可用网络");
		}
	}
	
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poi, int rCode) {
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		removeProgressDlg();
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					// Posts the list update to the UI thread, because adapters and views must only
					// be touched there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
							poiItems = poiResult.getPois();// 取得当前页的poiitem数据
							
							// Clears the selection mark, because a new page or a new centre makes
							// the old index meaningless.
							selectPoi=-1;
							adapter.notifyDataSetChanged();
							
							if (poiItems!=null && poiItems.size()>0) {
								listView.setSelection(0);
							}
						}
					});
				}else if (result.getQuery().equals(key_query)) {// 是否是同一条
					key_poiResult = result;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
							key_poiItems = key_poiResult.getPois();// 取得当前页的poiitem数据
							
							key_adapter.notifyDataSetChanged();
							// The keyword overlay appears only once results arrive; the cancel
							// button or a pick hides it again.
							key_listView.setVisibility(View.VISIBLE);
							if (key_poiItems!=null && key_poiItems.size()>0) {
								key_listView.setSelection(0);
							}
						}
					});
				}
			} else {
				showToast(R.string.no_result);
			}
		} else if (rCode == 27) {
			showToast(R.string.error_network);
		} else if (rCode == 32) {
			showToast(R.string.error_key);
		} else {
			showToast("搜索失败：" + rCode);
		}
	}
	@Override
	public boolean onRefreshOrMore( AbsListView view, boolean isRefresh) {
		if (view==listView) {
			if (isRefresh) {
				reSearch();
			} else {
				nextSearch();
			}
		}else if (view==key_listView) {
			if (isRefresh) {
				reKeySearch();
			} else {
				nextKeySearch();
			}
		}
		
		return false;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	@Override
	public boolean canLoadMore(AbsListView view) {
		if (view==listView) {
			if (query == null || poiSearch == null || poiResult == null) {
				return false;
			}
			if (poiResult.getPageCount() - 1 > currentPage) {
				return true;
			}
		}else if (view==key_listView) {
			if (key_query == null || key_poiSearch == null || key_poiResult == null) {
				return false;
			}
			if (key_poiResult.getPageCount() - 1 > key_currentPage) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Draws keyword results as title-only rows from key_poiItems; getItem and getItemId are
	 * placeholders because the click handler reads the list directly.
	 */
	class KeyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			
			return key_poiItems!=null ? key_poiItems.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view=convertView;
			if (view==null) {
				view = getLayoutInflater().inflate(R.layout.view_subtask, null);
			}
			
			PoiItem item = key_poiItems.get(pos);
			if (item!=null) {
				TextView tv=(TextView) view.findViewById(R.id.title);
				tv.setText(item.getTitle());
			}
			
			return view;
		}
		
	}
	
	/**
	 * Draws nearby results with a title and an icon that only the selectPoi row shows; INVISIBLE
	 * keeps the row layout the same width whether or not the icon shows.
	 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			
			return poiItems!=null ? poiItems.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view=convertView;
			if (view==null) {
				view = getLayoutInflater().inflate(R.layout.view_poi, null);
			}
			
			PoiItem item = poiItems.get(pos);
			if (item!=null) {
				TextView tv=(TextView) view.findViewById(R.id.title);
				tv.setText(item.getTitle());
				
				ImageView icon = (ImageView) view.findViewById(R.id.icon);
				
				if (selectPoi==pos) {
					icon.setVisibility(View.VISIBLE);
				}else {
					icon.setVisibility(View.INVISIBLE);
				}
			}
			
			return view;
		}
		
	}
	
	// 每秒检查一次，位置或关键字变化约两秒后才发起搜索
	Runnable run=new Runnable() {
		
		@Override
		public void run() {
			if (runCount>-1) {
				runCount++;
				
				if (runCount>1) {
					doSearchQuery();
					runCount=-1;
				}
			}
			if (key_runCount>-1) {
				key_runCount++;
				
				if (key_runCount>1) {
					doKeySearchQuery(keyEdit.getText().toString());
					key_runCount=-1;
				}
			}
			
			// Re-posts itself, so the loop runs every second until onDestroy removes it.
			handler.postDelayed(run, 1000);
		}
	};
	
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Non-empty text restarts the keyword countdown; empty text disarms it.
			if (s.length()>0) {
				key_runCount=0;
			}else{
				key_runCount=-1;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
