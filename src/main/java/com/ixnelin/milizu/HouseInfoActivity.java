/*
 * Shows one rental listing: onCreate sets up the toolbar and a Baidu map with gestures off. It
 * starts a location client and then fetches the listing named by the "objectId" intent extra
 * through a Bmob query. The query result reaches the main-thread handler, which stores it in
 * itemBean and calls showHouseInfo to fill the text fields, photo pager, facility icons and
 * badges. The location listener and showHouseInfo share mlatitude, mlongitude and _locationDrs, so
 * what the map and address line show depends on which of the two runs first. The reload, call and
 * menu actions reuse objectId and itemBean after loading.
 */
package com.ixnelin.milizu;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.TextHintView;
import com.jude.utils.JUtils;
import com.umeng.analytics.MobclickAgent;
import com.ixnelin.common.AppContext;
import com.ixnelin.common.CommonHelper;
import com.ixnelin.common.FormatCurrentData;
import com.ixnelin.common.SelfDialog;
import com.ixnelin.entity.ItemBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HouseInfoActivity extends AppCompatActivity {

	ItemBean itemBean;

	/**
	 * Created during field initialisation on the main thread, so it runs on the main looper. Bmob
	 * results are routed through it before any view is touched. handleMessage expects msg.obj to
	 * be the fetched ItemBean; it replaces itemBean, fills the screen and hides the loading
	 * overlay.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			itemBean = (ItemBean) msg.obj;
			showHouseInfo(itemBean);
			loadingView.setVisibility(View.GONE);
		};
	};

	/**
	 * Indexed directly by ItemBean.decoration (0 to 4) and ItemBean.origin (0 to 1) in
	 * showHouseInfo.
	 */
	String[] decorationList = { "豪华装修", "精装修", "中等装修", "简单装修", "毛胚" };
	String[] origins = { "个人", "经纪人" };
	CommonHelper helper;
	RollPagerView mRollViewPager;
	TextView tvTitle, tvContent, tvTime, tvRegionName, locationDrs, tvHouseType,
			tvDecoration, tvArea, tvFloor, tvVillage, tvDescription, tvCall,
			tvEmpty, decoration, facilities, ditie;
	LinearLayout loadingView;
	CircularProgressView progressView;
	BmobUser bmobUser;
	String[] imageUrls;
	String objectId;
	Dialog dialog;

	TextView chuang, nuanqi, kuandai, dianshi, bingxiang, kongtiao, yigui,
			reshuiqi, xiyiji, weibolu, shafa, duwei, yangtai, kezuofan;
	/**
	 * The order of this list, not the field order, fixes the facility codes. Index 0 is chuang, 6
	 * is reshuiqi, 9 is kezuofan and 13 is yigui; showHouseInfo uses each parsed code as a list
	 * index.
	 */
	List<TextView> textViewes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.houseinfo_layout);
		helper = new CommonHelper(this);
		helper.setActionBar(this);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		TextView tv_toolbar = (TextView) findViewById(R.id.tv_toolbar);
		tv_toolbar.setText("房源详情");
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);// 设置向左箭头
		}

		// Only stored here; showHouseInfo applies this mode to the map once the listing is shown.
		mCurrentMode = MyLocationConfiguration.LocationMode.FOLLOWING;
		mMapView = (TextureMapView) findViewById(R.id.bmapView);
		assert mMapView != null;
		mMapView.showZoomControls(true);
		mBaiduMap = mMapView.getMap();
		
		//得到控件
		mUiSettings = mBaiduMap.getUiSettings();  
        //去除所有手势功能  
        mUiSettings.setAllGesturesEnabled(false);//false则没有任何手势效果
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		// 定位初始化
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps

		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setIsNeedAddress(true); // the address line shows getAddrStr
		// A 1000 ms span makes the client report a location about once a second while it is
		// started, so the listener below runs repeatedly, not once.
		option.setScanSpan(1000);
		mLocationClient.setLocOption(option);
		mLocationClient.start();

		locationDrs = (TextView) findViewById(R.id.tvlocationDrs);
		tvRegionName = (TextView) findViewById(R.id.tv_regionName);
		// Ten null slots until showHouseInfo replaces the array with the split URL list; the pager
		// click passes whatever array is current at that moment.
		imageUrls = new String[10];
		mRollViewPager = (RollPagerView) findViewById(R.id.rollviewpager);
		mRollViewPager.setHintView(new TextHintView(this));
		mRollViewPager.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				Intent intent = new Intent(HouseInfoActivity.this,
						ImageBrowseActivity.class);
				intent.putExtra("imageUrls", (Serializable) imageUrls);
				startActivity(intent);
			}
		});
		itemBean = new ItemBean();
		tvTitle = (TextView) findViewById(R.id.tv_title);
		decoration = (TextView) findViewById(R.id.decoration);
		facilities = (TextView) findViewById(R.id.facilities);
		ditie = (TextView) findViewById(R.id.ditie);
		tvContent = (TextView) findViewById(R.id.tv_content);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvHouseType = (TextView) findViewById(R.id.tv_houseType);
		tvDecoration = (TextView) findViewById(R.id.tv_decoration);
		tvArea = (TextView) findViewById(R.id.tv_area);
		tvFloor = (TextView) findViewById(R.id.tv_floor);
		tvVillage = (TextView) findViewById(R.id.tv_village);
		tvDescription = (TextView) findViewById(R.id.tv_description);
		progressView = (CircularProgressView) findViewById(R.id.progress_view);
		tvEmpty = (TextView) findViewById(R.id.tv_empty);
		loadingView = (LinearLayout) findViewById(R.id.loadingview);
		tvCall = (TextView) findViewById(R.id.tv_call);

		objectId = getIntent().getStringExtra("objectId");
		// With no objectId no query is made and the loading overlay keeps its layout-defined
		// state. Without network the overlay switches from spinner to the empty text.
		if (objectId != null) {
			if (JUtils.isNetWorkAvilable()) {
				getObjectById();
			} else {
				loadingView.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);
				tvEmpty.setVisibility(View.VISIBLE);
				JUtils.Toast(getResources().getString(R.string.noNetworkTips));
			}
		}
		
		chuang = (TextView) findViewById(R.id.tv_chuang);
		nuanqi = (TextView) findViewById(R.id.tv_nuanqi);
		kuandai = (TextView) findViewById(R.id.tv_kuandai);
		dianshi = (TextView) findViewById(R.id.tv_dianshi);
		bingxiang = (TextView) findViewById(R.id.tv_bingxiang);
		kongtiao = (TextView) findViewById(R.id.tv_kongtiao);
		yigui = (TextView) findViewById(R.id.tv_yigui);
		reshuiqi = (TextView) findViewById(R.id.tv_reshuiqi);
		xiyiji = (TextView) findViewById(R.id.tv_xiyiji);
		weibolu = (TextView) findViewById(R.id.tv_weibolu);
		shafa = (TextView) findViewById(R.id.tv_shafa);
		duwei = (TextView) findViewById(R.id.tv_duwei);
		yangtai = (TextView) findViewById(R.id.tv_yangtai);
		kezuofan = (TextView) findViewById(R.id.tv_kezuofan);
		
		// This list is built after the query has started, which still works. The result only
		// reaches showHouseInfo via handler.sendMessage, which always queues, so it runs after
		// onCreate returns.
		textViewes = new ArrayList<TextView>();
		textViewes.add(chuang);
		textViewes.add(nuanqi);
		textViewes.add(kuandai);
		textViewes.add(dianshi);
		textViewes.add(bingxiang);
		textViewes.add(kongtiao);
		textViewes.add(reshuiqi);
		textViewes.add(xiyiji);
		textViewes.add(weibolu);
		textViewes.add(kezuofan);
		textViewes.add(duwei);
		textViewes.add(yangtai);
		textViewes.add(shafa);
		textViewes.add(yigui);
	}

	/**
	 * Also called by Reload. On success the bean goes to the handler as a Message; on failure a
	 * Runnable posted to the same handler shows the empty state on the main thread.
	 */
	private void getObjectById() {
		if (objectId != null) {
			BmobQuery<ItemBean> query = new BmobQuery<ItemBean>();
			query.getObject(objectId, new QueryListener<ItemBean>() {
				@Override
				public void done(ItemBean itemBean, BmobException e) {
					if (e == null) {
						Message message = new Message();
						message.obj = itemBean;
						handler.sendMessage(message);
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								loadingView.setVisibility(View.VISIBLE);
								progressView.setVisibility(View.GONE);
								tvEmpty.setVisibility(View.VISIBLE);
								JUtils.Toast(getResources().getString(
										R.string.noNetworkTips));
							}
						});
					}
				}
			});
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showHouseInfo(ItemBean mItemBean) {
		tvTitle.setText(mItemBean.title);
		String mImageUrl = mItemBean.imageUrl;
		// Photo URLs are one semicolon-joined string, e.g. "a.jpg;b.jpg" gives two pages; an empty
		// string hides the pager.
		if (!mImageUrl.equals("")) {
			imageUrls = mImageUrl.split(";");
			mRollViewPager.setAdapter(new imageAdapter());
			mRollViewPager.pause();
		} else {
			 mRollViewPager.setVisibility(View.GONE);
		}
		// The listing's coordinates overwrite the shared latitude and longitude, which the next
		// location callback then draws instead of the device position. With no latlng the map is
		// hidden.
		if (mItemBean.latlng != null) {
			if (!mItemBean.latlng.toString().equals("")) {
				mlatitude = mItemBean.latlng.getLatitude();
				mlongitude = mItemBean.latlng.getLongitude();
			}
		} else {
			mMapView.setVisibility(View.GONE);
		}
		tvContent.setText(mItemBean.content + "元/月");
		// Shows whatever address the last location callback stored before the listing arrived; if
		// no fix came yet it stays empty.
		locationDrs.setText(_locationDrs);
		// Region parts are dash-joined, e.g. "A-B" is shown as "A | B".
		tvRegionName.setText(mItemBean.region.replace("-", " | "));
		tvTime.setText(FormatCurrentData.getTimeRange(mItemBean.getUpdatedAt()));
		tvHouseType.setText(mItemBean.houseType);
		if (mItemBean.decoration != null) {
			tvDecoration.setText(decorationList[mItemBean.decoration]);
		}
		if (mItemBean.area != null) {
			tvArea.setText(mItemBean.area.toString() + " 平方米");
		}
		// floor is a string that must hold an integer; getfloor turns it into a low, middle or
		// high band.
		tvFloor.setText(getfloor(Integer.parseInt(mItemBean.floor)));
		tvVillage.setText(mItemBean.village);
		tvDescription.setText(mItemBean.description);
		tvCall.setText("联系-" + mItemBean.linkman + "（" + origins[mItemBean.origin]
				+ "）");

		String mfacilities = mItemBean.facilities;
		int mdecoration = mItemBean.decoration != null ? mItemBean.decoration : -1;
		String mditie=mItemBean.region;
		
		// Every facility label first gets a strike-through. The loop below clears it only for
		// facilities the listing has, so anything not listed stays crossed out.
		for(int j=0;j < textViewes.size();j++){
			textViewes.get(j).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
		}
		if (!mfacilities.equals("")) {
			// Facility codes are comma-separated with a trailing comma, e.g. "0,2,5," splits to 0,
			// 2 and 5. Each code picks both the icon "xiangqing_icon_<code>" and the label at that
			// index in textViewes.
			String[] strs = mfacilities.split(",");
			for (String facility : strs) {
				int i = Integer.parseInt(facility);
				int resId=getResourceByReflect("xiangqing_icon_"+i);
				Drawable drawable=getResources().getDrawable(resId);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				textViewes.get(i).setCompoundDrawables(null, drawable, null, null);
				textViewes.get(i).getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);//恢复不带删除线
				textViewes.get(i).setTextColor(getResources().getColor(R.color.item_title_black));
			}
		}
		// The decoration badge shows only for index 1 of decorationList; a null decoration becomes
		// -1 and hides it.
		if(mdecoration==1){
			decoration.setVisibility(View.VISIBLE);
		}else{
			decoration.setVisibility(View.GONE);
		}
		// The facilities badge needs an exact string match. It shows for all fourteen codes, or
		// all except code 1, code 8, or both; any other order or spacing hides it.
		if(mfacilities.equals("0,1,2,3,4,5,6,7,8,9,10,11,12,13,")||
				mfacilities.equals("0,2,3,4,5,6,7,8,9,10,11,12,13,")||
				mfacilities.equals("0,1,2,3,4,5,6,7,9,10,11,12,13,")||
					mfacilities.equals("0,2,3,4,5,6,7,9,10,11,12,13,")){
			facilities.setVisibility(View.VISIBLE);
		}else{
			facilities.setVisibility(View.GONE);
		}
		// The subway badge depends only on the region text containing the literal shown, not on a
		// separate field.
		if(mditie.contains("地铁")){
			ditie.setVisibility(View.VISIBLE);
		}else{
			ditie.setVisibility(View.GONE);
		}
		/**
		 * 当所传入的 locationMode 不为null 时，地图会进行配置 否则SDK不会自动更改地图配置 普通态、定位跟随态、定位罗盘态
		 *当前地图状态，为false时为正北朝上
		 */
		if (mCurrentMode != null) {
			// Runs last so the stored mode, with the direction arrow enabled and the default
			// marker, applies after the data has been shown.
			mBaiduMap
					.setMyLocationConfigeration(new MyLocationConfiguration(
							mCurrentMode, true, null));
		}
	}

	/**
	 * Bands by floor number: below 6 is low, 6 to 8 is middle, 9 and above is high. For example 5
	 * is low, 8 is middle and 9 is high.
	 */
	private String getfloor(int floor) {
		// 楼层动态展示
		String mfloor;
		if (floor < 6) {
			mfloor = "低层";
		} else if (floor < 9) {
			mfloor = "中层";
		} else {
			mfloor = "高层";
		}
		return mfloor;
	}
	//根据名称获取资源
    public int getResourceByReflect(String imageName){
        // getIdentifier looks the name up among mipmap resources of this package and returns 0
        // when no such resource exists.
        Context context = this.getBaseContext();
        return context.getResources().getIdentifier(imageName, "mipmap", context.getPackageName());
    }
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_toolbar, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.fabu:
			// Publishing requires a logged-in Bmob user; otherwise the login screen opens instead.
			// Both targets get "from" set to "houseinfo".
			bmobUser = BmobUser.getCurrentUser();
			Intent intent;
			if (bmobUser != null) {
				intent = new Intent(this, RentalTypeActivity.class);
			} else {
				intent = new Intent(this, LoginActivity.class);
			}
			intent.putExtra("from", "houseinfo");
			startActivity(intent);
			break;
		case R.id.fankui:
			intent = new Intent(this, FeedbackActivity.class);
			intent.putExtra("from", "houseinfo");
			startActivity(intent);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Takes a View so it can act as a click handler. With network it resets the overlay to the
	 * spinner and repeats the query; without network it shows the empty text and a toast.
	 */
	public void Reload(View v) {
		if (JUtils.isNetWorkAvilable()) {
			loadingView.setVisibility(View.VISIBLE);
			tvEmpty.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
			getObjectById();
		} else {
			loadingView.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
			tvEmpty.setVisibility(View.VISIBLE);
			JUtils.Toast(getResources().getString(R.string.noNetworkTips));
		}
	}

	/**
	 * Reads the phone from itemBean, so before loading finishes it uses the blank bean made in
	 * onCreate.
	 */
	public void phonecall(View v) {
		final String phone = itemBean.phone;
		final SelfDialog dialog = new SelfDialog(this);
		dialog.setTitle("确认拨打");
		dialog.setMessage("tel:" + phone);
		dialog.setYesOnclickListener("确定", new SelfDialog.onYesOnclickListener() {
			@Override
			public void onYesClick() {
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:" + phone));
				// The call starts and the dialog closes only when CALL_PHONE is already granted;
				// otherwise the permission is asked for and the dialog stays open for a second tap.
				if (ActivityCompat.checkSelfPermission(HouseInfoActivity.this,
						Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
					startActivity(intent);
					dialog.dismiss();
				} else {
					ActivityCompat.requestPermissions(HouseInfoActivity.this,
							new String[] { Manifest.permission.CALL_PHONE }, 1);
				}
			}
		});
		dialog.setNoOnclickListener("取消", new SelfDialog.onNoOnclickListener() {
			@Override
			public void onNoClick() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * One full-size, centre-cropped page per entry of imageUrls, loaded through the shared image
	 * loader; the count follows the array length.
	 */
	private class imageAdapter extends StaticPagerAdapter {
		@Override
		public View getView(ViewGroup container, int position) {
			ImageView view = new ImageView(container.getContext());
			AppContext.getImageLoader().displayImage(imageUrls[position], view,
					AppContext.getImageOptions1());
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return view;
		}

		@Override
		public int getCount() {
			return imageUrls.length;
		}
	}

	String _locationDrs = "";
	/**
	 * Zero marks a latitude not yet set. The listener fills it from the device only while it is
	 * still 0, so listing coordinates set first are kept.
	 */
	double mlatitude = 0, mlongitude = 0;
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListenner();

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || mMapView == null) {
				return;
			}
			if(mlatitude==0){
				mlatitude = location.getLatitude();
				mlongitude = location.getLongitude();
			}
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(100)
					.latitude(mlatitude).longitude(mlongitude).build();

			mBaiduMap.setMyLocationData(locData);

			// Only the first callback centres the map, at zoom 18, on the current coordinates.
			// Coordinates assigned later move the marker but not the camera.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(mlatitude, mlongitude);
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(ll).zoom(18.0f);
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));
			}
			_locationDrs = location.getAddrStr();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	TextureMapView mMapView = null;
	BaiduMap mBaiduMap;
	UiSettings mUiSettings;
	// 是否首次定位
	boolean isFirstLoc = true;
	// 定位图层显示方式
	MyLocationConfiguration.LocationMode mCurrentMode;

	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume (), 实现地图生命周期管理
		MobclickAgent.onResume(this);
		// The client was already started in onCreate; onPause stops it, so resuming restarts
		// updates. The map view gets the same lifecycle calls.
		mLocationClient.start();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mMapView. onPause (), 实现地图生命周期管理
		MobclickAgent.onPause(this);
		mLocationClient.stop();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
}
