/*
 * Runs the home screen. It takes a location fix, lists up to 30 listings with isPass true within 3
 * km of it, and falls back to a general listing when few are nearby. The location listener calls
 * getDataForLatLng, whose callback hands the result list to the handler. The handler either shows
 * that list or, for a nearby result of five or fewer, calls getItemBeans and shows that list
 * instead. Tapping a row stores a summary of the listing in a local SQLite table before opening
 * its detail screen, and the back key needs two presses within two seconds to close the app.
 */
package com.ixnelin.milizu;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobGeoPoint;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.utils.JUtils;
import com.umeng.analytics.MobclickAgent;
import com.ixnelin.adapter.ItemAdapter;
import com.ixnelin.common.CommonHelper;
import com.ixnelin.common.LinearLayoutForListView;
import com.ixnelin.entity.ItemBean;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    RollPagerView mRollViewPager;
    BmobUser bmobUser;
    LinearLayout lltuijian;
    CommonHelper helper;
    List<ItemBean> itemBeans;
    LinearLayoutForListView llListView;
    ItemAdapter itemAdapter;
    TextView tvEmpty;
    CircularProgressView progressView;
    SQLiteDatabase db;
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * it is bound to the main looper, and both handleMessage and the posted runnables change views
     * on the UI thread. msg.what tells the two queries apart: 0, the default, comes from the
     * nearby query and 1 from the general one, so the fallback runs at most once per nearby
     * result.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            itemBeans = (List<ItemBean>) msg.obj;
            // itemBeans is replaced before this test. For example, a nearby query returning 4
            // listings triggers getItemBeans and those 4 are never shown, while 6 listings are
            // shown as they are. A general result is shown whatever its size, even empty.
            if(itemBeans.size()<=5 && msg.what==0){
                getItemBeans();
            }else{
            itemAdapter = new ItemAdapter(MainActivity.this, itemBeans);
            llListView.setAdapter(itemAdapter);
            progressView.setVisibility(View.GONE);
            lltuijian.setVisibility(View.VISIBLE);}
        };
    };

    /*退出程序*/
    long exitTime = 0;
    LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Last fix, 0 until the first location arrives; Reload before then searches around latitude 0,
     * longitude 0.
     */
    double mlatitude = 0;
    double mlongitude = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        CommonHelper.setActionBar(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarMain);
        assert toolbar != null;
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        /**
         *获取当前位置
         * */

        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Asks for a fix every 1000 ms in bd09ll coordinates with GPS on; the listener stops the
        // client 200 ms after each fix.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();

        /*
        * ViewPager
        * */
        mRollViewPager=(RollPagerView)findViewById(R.id.mrollviewpager);
        // Starts empty so the list is never null before the first result arrives.
        itemBeans = new ArrayList<>();
        helper = new CommonHelper(MainActivity.this);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);
        lltuijian = (LinearLayout) findViewById(R.id.ll_tuijian);
        assert lltuijian != null;
        // The recommendation block stays hidden until the handler has a list to show.
        lltuijian.setVisibility(View.GONE);
        llListView = (LinearLayoutForListView) findViewById(R.id.ll_listview);
        llListView.setOnItemClickListener(new LinearLayoutForListView.OnItemClickListener() {
            @Override
            public void onItemClicked(View v, Object obj, int position) {
                // The row position indexes itemBeans, which holds the list last delivered to the
                // handler, the same list the adapter was built from.
                final String _objectid = itemBeans.get(position).getObjectId();
                final String _title = itemBeans.get(position).title;
                final String _region = itemBeans.get(position).region;
                final String _content = itemBeans.get(position).content.toString();
                final String _unit = itemBeans.get(position).unit;
                String imgUrl = itemBeans.get(position).imageUrl;
                // Only the first of the semicolon-separated image URLs is kept: "a.jpg;b.jpg"
                // stores "a.jpg", and an empty string stays empty.
                String _imgurl = imgUrl.equals("") ? "" : imgUrl.split(";")[0];

                // Each tap opens the database, creates the table if needed, writes one row and
                // closes the database again.
                db = openOrCreateDatabase("mulizu.db", MODE_PRIVATE, null);
                db.execSQL("create table if not exists itembean " +
                        "(_id integer primary key autoincrement," +
                        "objectid text UNIQUE," +
                        "title text," +
                        "region text," +
                        "content integer," +
                        "unit text," +
                        "imageUrl text)");
                // objectid is UNIQUE, so replace deletes an earlier row for the same listing and
                // inserts a new one with a fresh _id; repeated taps keep one row per listing.
                String sql = "replace into itembean(objectid,title,region,content,unit,imageUrl) values (?,?,?,?,?,?)";
                db.execSQL(sql, new Object[]{_objectid, _title, _region, _content, _unit, _imgurl});
                db.close();
                // Only the objectId is passed on; none of the fields saved above travel with the
                // intent.
                Intent intent = new Intent(MainActivity.this, HouseInfoActivity.class);
                intent.putExtra("objectId", itemBeans.get(position).getObjectId());
                startActivity(intent);
            }
        });
        toolbar.setNavigationIcon(R.drawable.ic_dehaze_black_24dp);
        mRollViewPager.setHintView(null);
        mRollViewPager.setAdapter(new imageAdapter());
    }

    /**
     * Joins three conditions with and: isPass true, rentalType not 2, and latlng within 3 km of
     * the point, which is 3/6371 ≈ 0.000471 radians on a 6371 km Earth. BmobGeoPoint takes
     * longitude first, so the arguments are reversed from this method's order.
     */
    private void getDataForLatLng(double latitude,double longitude){
        List<BmobQuery<ItemBean>> andQuerys = new ArrayList<BmobQuery<ItemBean>>();
        BmobQuery<ItemBean> query2 = new BmobQuery<ItemBean>();
        query2.addWhereEqualTo("isPass", true);
        andQuerys.add(query2);
        BmobQuery<ItemBean> query3 = new BmobQuery<ItemBean>();
        query3.addWhereNotEqualTo("rentalType", 2);
        andQuerys.add(query3);
        BmobQuery<ItemBean> query = new BmobQuery<ItemBean>();
        BmobGeoPoint point1 = new BmobGeoPoint(longitude,latitude);
        query.addWhereWithinRadians("latlng", point1,3/6371.0);//3公里换算为弧度（地球半径约6371公里）
        andQuerys.add(query);
        BmobQuery<ItemBean> mainQuery = new BmobQuery<ItemBean>();
        mainQuery.and(andQuerys);
        // Recommended listings first, then the most recently updated, capped at 30.
        mainQuery.order("-isRecommend,-updatedAt");
        mainQuery.setLimit(30);
        // Chooses the offline path. With no network and no cached result, the empty view is shown
        // and no query runs. With a cache, only the cache is read. Online, the network is tried
        // first and the cache used if that fails.
        boolean isCache = mainQuery.hasCachedResult(ItemBean.class);
        if(!JUtils.isNetWorkAvilable()){
            JUtils.Toast(getResources().getString(R.string.noNetworkTips));
            if(!isCache){
                progressView.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
                return;
            }else{
                mainQuery.setCachePolicy(BmobQuery.CachePolicy.CACHE_ONLY);
            }
        }else{
            mainQuery.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
        }
        mainQuery.findObjects(new FindListener<ItemBean>() {
            @Override
            public void done(List<ItemBean> list, BmobException e) {
                if(e==null){
                    // what stays 0, which lets the handler replace a small nearby result with the
                    // general list.
                    Message msg = new Message();
                    msg.obj = list;
                    handler.sendMessage(msg);
                }else{
                    // The error is shown through handler.post so the view changes run on the main
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressView.setVisibility(View.GONE);
                            tvEmpty.setVisibility(View.VISIBLE);
                            JUtils.Toast(getResources().getString(R.string.noNetworkTips));
                        }
                    });
                }
            }
        });
    }


    public void startFeedback(View view) {
        Intent intent = new Intent(MainActivity.this, FeedbackActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            // Calls the hidden setOptionalIconsVisible through reflection so overflow items show
            // their icons; any failure is swallowed and the menu shows without them.
            if (menu.getClass().getSimpleName().equals("MenuBuilder")) {
                try {
                    Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                } catch (NoSuchMethodException e) {
                } catch (Exception e) {
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = true;
        switch (item.getItemId()) {
            case R.id.ad_search:
                Intent intent = new Intent(MainActivity.this, SearchResultActivity.class);
                intent.putExtra("from", "main");
                startActivity(intent);
                break;
            case R.id.ad_fabu:
                // Publishing needs a signed-in user. Otherwise login opens with "from" "main", and
                // a successful login from that source goes on to RentalTypeActivity.
                bmobUser = BmobUser.getCurrentUser();
                if (bmobUser != null) {
                    intent = new Intent(MainActivity.this, RentalTypeActivity.class);
                } else {
                    intent = new Intent(MainActivity.this, LoginActivity.class);
                }
                intent.putExtra("from", "main");
                startActivity(intent);
                break;
            case android.R.id.home:
                intent = new Intent(MainActivity.this, MeActivity.class);
                intent.putExtra("from", "main");
                startActivity(intent);
                break;
            default:
                flag = super.onOptionsItemSelected(item);

                break;
        }

        return flag;
    }




    /**
     * Fallback used only by the handler: up to 30 listings with rentalType not 2, in the same
     * order and under the same cache rules as the nearby query, but with no isPass or distance
     * condition.
     */
    private void getItemBeans() {
        BmobQuery<ItemBean> query = new BmobQuery<ItemBean>();
        query.addWhereNotEqualTo("rentalType", 2);
        query.order("-isRecommend,-updatedAt");
        query.setLimit(30);
        boolean isCache = query.hasCachedResult(ItemBean.class);
        if(!JUtils.isNetWorkAvilable()){
            JUtils.Toast(getResources().getString(R.string.noNetworkTips));
            if(!isCache){
                progressView.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
                return;
            }else{
                query.setCachePolicy(BmobQuery.CachePolicy.CACHE_ONLY);
            }
        }else{
            query.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
        }
        query.findObjects(new FindListener<ItemBean>() {
            @Override
            public void done(List<ItemBean> list, BmobException e) {
                if(e==null){
                    Message msg = new Message();
                    msg.obj = list;
                    // what 1 makes the handler show this list whatever its size, so no further
                    // fallback follows.
                    msg.what = 1;
                    handler.sendMessage(msg);
                }else{
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressView.setVisibility(View.GONE);
                            tvEmpty.setVisibility(View.VISIBLE);
                            JUtils.Toast(getResources().getString(R.string.noNetworkTips));
                        }
                    });

                }
            }
        });
    }

    public void StartZhengzuActivity(View view) {
        Intent intent = new Intent(MainActivity.this, ListActivity.class);
        intent.putExtra("from", "zhengzu");
        startActivity(intent);
    }

    public void StartHezuActivity(View view) {
        Intent intent = new Intent(MainActivity.this, ListActivity.class);
        intent.putExtra("from", "hezu");
        startActivity(intent);
    }

    public void StartDuanzuActivity(View view) {
        Intent intent = new Intent(MainActivity.this, ListActivity.class);
        intent.putExtra("from", "qiuzu");
        startActivity(intent);
    }

    /**
     * Runs the nearby query again with the last stored coordinates; the location client is not
     * restarted here.
     */
    public void Reload(View view) {
        if (JUtils.isNetWorkAvilable()) {
            progressView.setVisibility(View.VISIBLE);
            getDataForLatLng(mlatitude,mlongitude);
            tvEmpty.setVisibility(View.GONE);
        } else {
            progressView.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            JUtils.Toast(getResources().getString(R.string.noNetworkTips));
        }
    }





    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = true;
        // Both the down and up events of the back key are consumed. Only the first down of a
        // press, with repeat count 0, counts toward exiting, so holding the key does not close the
        // app.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {     //监控/拦截/屏蔽返回键
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                exitApp();
            }

        } else {

            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }

    private void exitApp() {
        // Two presses within 2000 ms finish the activity. Presses at 0 ms and 1500 ms exit, while
        // presses at 0 ms and 2500 ms show the toast again and restart the window. exitTime starts
        // at 0, so the first press shows the toast.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            JUtils.Toast("再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Reports the process end to the analytics library, then System.exit(0) ends the whole
        // process, so no other activity of the app outlives this one.
        super.onDestroy();
        MobclickAgent.onKillProcess(this);
        System.exit(0);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * A one-page pager that shows the same local image every time, with no hint view set in
     * onCreate.
     */
    private class imageAdapter extends StaticPagerAdapter {

        @Override
        public View getView(ViewGroup container, int position) {
            ImageView view=new ImageView(container.getContext());
            //创建图片视图
            view.setImageDrawable(getResources().getDrawable(R.mipmap.img1));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setBackgroundColor(getResources().getColor(R.color.white));
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
            //返回图片视图
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Each fix stores the coordinates, reloads the nearby list and schedules a stop 200 ms
            // later; each fix that arrives before the stop runs another query.
            mlatitude = location.getLatitude();
            mlongitude = location.getLongitude();
            getDataForLatLng(mlatitude,mlongitude);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLocClient.stop();
                }
            },200);
        }

        /**
         * Left empty; nothing is done with POI results.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

}
