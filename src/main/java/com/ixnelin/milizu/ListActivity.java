/*
 * Shows one rental type's listings from a Bmob backend as a paged list, filtered by area or
 * radius, house type, price, and source or check-in time picked from popup lists. onCreate reads
 * the rental type from the "from" extra, builds the list with a tappable footer and posts the
 * first refresh. Each later load goes through queryData, which ANDs conditions built from the
 * shared *QueryStr fields and asks for one page of limit rows. Swipes, scrolls near the end,
 * footer retries, filter picks, Reload and location fixes all start such loads. Results reach the
 * Handler, which appends them to itemBeans, advances curPage and refreshes the adapter, so a
 * refresh must reset curPage and the list before its page arrives. Tapping a row stores a summary
 * of it in a local SQLite table and then opens a detail screen.
 */
package com.ixnelin.milizu;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jude.utils.JUtils;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.ixnelin.common.AppContext;
import com.ixnelin.common.CommonAdapter;
import com.ixnelin.common.CommonHelper;
import com.ixnelin.common.ViewHolder;
import com.ixnelin.entity.ItemBean;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnRefreshListener so that a pull-down on mSwipeLayout calls onRefresh, which reloads
 * from the first page.
 */
public class ListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * The pull-to-refresh wrapper around listView; its pull mode is switched off after every
     * delivered page, leaving paging to the scroll listener and the footer.
     */
    PullToRefreshListView pullToRefreshListView;
    /**
     * The list inside the wrapper. The click handler subtracts one from each position to index
     * itemBeans, so rows are offset by one.
     */
    ListView listView;
    /**
     * Shown when a delivered page leaves itemBeans empty; hidden otherwise.
     */
    TextView tvNoResult;
    /**
     * Filter tabs. Their text is both label and state: queryData reads quyue's text and treats it
     * as a radius filter when it contains "km".
     */
    TextView fangxing,zujin,laiyuan,quyue;
    /**
     * tvEmpty is shown when a refresh fails with no cache to fall back on. tvLoadMsg is the footer
     * text, and its failure wording is what enables tap-to-retry.
     */
    TextView tvEmpty,tvLoadMsg;
    LinearLayout llfilter;
    /**
     * Created on the first delivered page and bound to itemBeans; later pages only notify it.
     */
    CommonAdapter<ItemBean> itemAdapter;
    /**
     * The single list the adapter shows. It is cleared and refilled in place, never replaced, so
     * the adapter keeps seeing it.
     */
    List<ItemBean> itemBeans;
    CircularProgressView progressView;
    /**
     * House-type labels for every rental type except 1. queryData uses only the first character as
     * houseCode, so "2室" becomes 2 and "4室及以上" becomes houseCode >= 4.
     */
    String[] houseTypes={"不限","1室","2室","3室","4室及以上"};
    /**
     * House-type labels for rental type 1; the picked label is sent unchanged as houseType.
     */
    String[] hzHouseTypes={"不限","主卧","次卧","隔断间"};
    /**
     * Price labels. A pick keeps the text before "元", so "1000-1500元" becomes "1000-1500",
     * "1000元以内" becomes "1000" and "8000元以上" becomes "8000", and queryData turns these into
     * ranges.
     */
    String[] contents={"不限","1000元以内","1000-1500元","1500-2000元","2000-3000元","3000-5000元","5000-6000元","6000-8000元","8000元以上"};
    String[] dContents={"不限","50元以内","50-100元","100-150元","150-200元","200-300元","300-500元","500元以上"};
    /**
     * Source labels. "个人" is sent as origin 0 and "经纪人" as origin 1.
     */
    String[] origins={"不限","个人","经纪人"};
    /**
     * Serves both as the time-filter list for rental type 2 and as row labels. Picking position p
     * sends p-1, so "7天内" at position 2 sends 1, and a row shows checkInDates[checkInDate+1].
     */
    String[] checkInDates={"不限","3天内","7天内","10天内","15天内","待定"};
    /**
     * Backing lists for the popup SimpleAdapters. Each map holds one "regionItem" key, the only
     * key the adapters bind.
     */
    List<Map<String,Object>> houseTypeList,contentList,originList;
    /**
     * First-level area list. Position 0 fills the second list with radii, position 1 with just
     * "全上海", and positions 2 to 20 with the sub-area arrays, in the same order as the switch in
     * showPopupWindow_region.
     */
    String[] regions={"附近","全上海","浦东","闵行","徐汇","长宁","普陀","静安","卢湾","黄浦","闸北","虹口",
            "杨浦","宝山","嘉定","青浦","松江","金山","奉贤","南汇","崇明"};
    /**
     * Radius labels. queryData drops the last two characters and divides by 6371, so "1.5km"
     * becomes 1.5/6371, about 0.000235 radians.
     */
    String[] radians={"0.5km","1km","1.5km","3km","5km"};
    /**
     * quanshanghaiList backs list2 through the one adapter made in initRegion2List. It is cleared
     * and refilled in place so that notifyDataSetChanged shows the new sub-areas.
     */
    List<Map<String,Object>> regionList,quanshanghaiList;
    /**
     * Sub-area lists. Each starts with a "全…" entry, which queryData turns into a district-wide
     * filter instead of a single-region match.
     */
    String[] pudongRegions={"全浦东","陆家嘴","东昌路地铁","八佰伴","潍坊","梅园","源深竹园","东方路地铁","塘桥",
            "南码头","周家渡","上钢新村","上南新村","东明路","六里","三林","北蔡","花木","杨东","世纪公园",
            "联洋","洋泾","世博滨江","金杨新村","碧云","张江","金桥","高行","高桥","外高桥","浦东外环","曹路",
            "唐镇","川沙","御桥","竹园商贸区","昌里","合庆","龙阳路地铁","金科路地铁","王港","其他"};
    String[] minhangRegions={"全闵行","莘庄","七宝","华漕","航华","龙柏金汇","虹桥","金虹桥","静安新城","漕宝路",
            "古美罗阳","春申","梅陇","颛桥","马桥","江川路","老闵行","吴泾","浦江","北桥","凤溪","虹梅路","南方商城",
            "蔷薇新村","七莘路","诸翟","莘庄工业区","其他"};
    String[] xuhuiRegions={"全徐汇","长桥","漕河泾","复兴中路","枫林路","淮海西路","湖南路","华东理工","华泾",
            "衡山路","交大","建国西路","康健","龙华","凌云路","上师大","上海南站","田林","万体馆","徐家汇",
            "斜土路","襄阳南路","肇嘉浜路","植物园","漕宝路地铁","其他"};
    String[] changningRegions={"全长宁","北新泾","程家桥","动物园","古北","虹桥","虹桥火车站","江苏路地铁","上海影城","天山路",
            "新华路","仙霞新村","镇宁路","中山公园","周家桥","其他"};
    String[] putuoRegions={"全普陀","长寿路","曹杨新村","长风新村","长征","光新","甘泉路","华师大","金沙江路","李子园",
            "石泉路","桃浦","武宁路","万里城","宜川路","中远两湾城","真光新村","真如","其他"};
    String[] jinganRegions={"全静安","北京西路","曹家渡","昌平路","静安寺","江宁路","南京西路","西康路","新闸路","其他"};
    String[] luwanRegions={"全卢湾","打浦桥","复兴公园","淮海中路","鲁班路","世博滨江","五里桥","新天地","其他"};
    String[] huangpuRegions={"全黄浦","半淞园路","董家渡","黄浦滨江","老西门","南京东路","南外滩","蓬莱公园","人民广场",
            "外滩","西藏南路","豫园","其他"};
    String[] zhabeiRegions={"全闸北","宝山路","大宁路","共和新路","和田","老北站","彭浦","天目西路","汶水路","新客站",
            "西藏北路","延长路","芷江西路","闸北公园","其他"};
    String[] hongkouRegions={"全虹口","北外滩","大柏树","广中路","和平公园","江湾","凉城","鲁迅公园","临平路","曲阳路",
            "四川北路","四平路","提篮桥","周家嘴路","其他"};
    String[] yangpuRegions={"全杨浦","鞍山","长白新村","长阳路","东外滩","复旦大学","黄兴","控江路","平凉路","四平路",
            "五角场","新江湾城","新华医院","杨浦公园","杨浦大桥","中原","周家嘴路","其他"};
    String[] baoshanRegions={"全宝山"," 大华","大场","东城区","顾村","共富","共康","高境","锦秋花园","罗店","罗泾","刘行",
            "罗南","庙行","上大","泗塘","淞南","淞宝","水产路","通河新村","通河西城区","吴淞","杨行","友谊路",
            "月浦","张庙","其他"};
    String[] jiadingRegions={"全嘉定","安亭","曹王","丰庄","封浜","方泰镇","黄渡","华亭","江桥","嘉定城区",
            "嘉定镇","菊园新区","金鹤新城","娄塘","马陆","南翔","唐行","外冈","新城","徐行","真新新村","朱桥","其他"};
    String[] qingpuRegions={"全青浦"," 白鹤","华新","华新镇","金泽","青浦新城","青浦北部","青浦工业园区",
            "青浦周边","徐泾","香花桥","夏阳街道","赵巷","朱家角","重固","赵屯","其他"};
    String[] songjiangRegions={"全松江","车墩","洞泾","大港","方松","九亭","李塔汇","练塘","泖港","茸北","莘闵",
            "泗泾","佘山","松江大学城","松江新城","松江老城","松江工业区","松江科技园","石湖荡","天马山",
            "五厍","新桥","叶榭","新浜","小昆山","岳阳","永丰","中山","其他"};
    String[] jinshanRegions={"全金山","漕泾","枫泾","干巷","金山新城","金山卫","金山中部","金山工业园",
            "吕巷","石化","山阳","亭林","新农","朱泾","张堰","朱行","其他"};
    String[] fengxianRegions={"全奉贤"," 奉城","海湾","海湾旅游区","金汇","南桥","西渡","庄行","柘林","其他"};
    String[] nanhuiRegions={"全南汇"," 航头","惠南","康桥","临港新城","芦潮港","泥城","新场","周浦","祝桥","其他"};
    String[] chongmingRegions={"全崇明","堡镇","城桥","崇明","崇明新城","陈家镇","长兴岛","横沙岛","其他"};
    String[] quanshanghais={"全上海"};
    /**
     * limit is the page size. curPage counts pages appended since the last refresh and sets the
     * skip, so with curPage 2 the next "more" query skips 40 rows.
     */
    int limit=20,curPage = 0;
    /**
     * Filter state written by the popups and read by queryData. An empty string means no condition
     * on that field.
     */
    String regionQueryStr = "",contentQueryStr = "",houseTypeQueryStr = "",originQueryStr = "",checkInDateQueryStr = "",radianQueryStr = "";
    /**
     * Set once in onCreate and added to every query as the rentalType condition; it also picks the
     * tab labels and the detail screen.
     */
    int _rentalType=0;//出租类型,0：整租；1：合租；2：求租
    /**
     * The first-level area last tapped in the region popup. It becomes the prefix of
     * regionQueryStr and the district value for a "全…" pick.
     */
    String regionStr = "全上海";
    SwipeRefreshLayout mSwipeLayout;
    /**
     * Taken from the popup layout each time a popup opens, so they always refer to the popup
     * currently shown.
     */
    ListView list1,list2;
    BmobUser bmobUser;
    /**
     * Opened and closed around each row click.
     */
    SQLiteDatabase db;
    PopupWindow popupWindow;
    /**
     * The "from" extra, passed on unchanged to the search screen.
     */
    String mfrom;
    /**
     * Adapter for list2 over quanshanghaiList.
     */
    SimpleAdapter adapter;
    /**
     * The footer is wrapped in mFooterParent for centering. It is hidden after a short page and
     * shown again whenever a filter is picked.
     */
    View mFooter;
    LinearLayout mFooterParent;
    ProgressBar pbloading;
    CommonHelper helper;
    /**
     * True from the moment a "more" query is sent until its result or error is handled. It keeps
     * the scroll listener from requesting the same page twice.
     */
    boolean loadingMore;

    /**
     * Created in onCreate but started only when a radius is picked, and stopped shortly after the
     * first fix or in onDestroy.
     */
    LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Stay 0.0 until the first fix; queryData skips radius queries while the longitude is 0.0.
     */
    double mlatitude = 0.0, mlongitude = 0.0;

    /**
     * STATE_REFRESH restarts from page 0 with an empty list; STATE_MORE skips ahead by curPage
     * pages.
     */
    static final int STATE_REFRESH = 0;
    static final int STATE_MORE = 1;

    /**
     * Receives each successful findObjects result as msg.obj and applies it on the thread that
     * created this handler, which is where the views are touched.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg){
            // Cleared before the duplicate check, so even a dropped page lets the next scroll
            // request go out.
            loadingMore = false;
            List<ItemBean> msgobj = (List<ItemBean>)msg.obj;
            // The page is dropped only when the list already holds items, has the same size as the
            // incoming page, and starts with the same object. A NETWORK_ELSE_CACHE query or a
            // repeated query can deliver the same page twice, and this check keeps it from being
            // appended again. Any other delivery is appended, and only then does curPage advance.
            if(!((itemBeans.size()==0)||(itemBeans.size()!=msgobj.size())||!itemBeans.get(0).getObjectId().equals(msgobj.get(0).getObjectId()))){
                return;
            }else{
                // New rows are appended to the existing list; a refresh has already emptied it in
                // queryData.
                for (ItemBean itemBean : msgobj) {
                   itemBeans.add(itemBean);
                }
                curPage++;
                tvEmpty.setVisibility(View.GONE);
                // This call also hides the progress view and shows the list on the first page.
                setOrRefreshAdapter();
                // A page shorter than limit means no rows remain, so the footer is hidden. For
                // example, 7 rows is less than 20.
                if(msgobj.size()<limit){
                    mFooter.setVisibility(View.GONE);
                }
                // The lists are equal only when itemBeans was empty before this page was added,
                // which is the first page after a refresh, so the list jumps back to the top.
                if(itemBeans.equals(msgobj)){
                    listView.setSelection(0);
                }
                if(itemBeans.size()==0){
                    tvNoResult.setVisibility(View.VISIBLE);
                }else{
                    tvNoResult.setVisibility(View.GONE);
                }
                // Pull-from-end is turned off after the first delivery; later pages come from the
                // scroll listener or the footer.
                pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                pullToRefreshListView.onRefreshComplete();
                // Stops the swipe spinner after a 200 ms delay rather than at once.
                mSwipeLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeLayout.setRefreshing(false);
                    }
                }, 200);
            }

        }
    };

    /**
     * Creates the adapter on the first call and only notifies it afterwards. Either way it swaps
     * the progress view for the list.
     */
    private void setOrRefreshAdapter() {
        if(itemAdapter == null) {
            itemAdapter = new CommonAdapter<ItemBean>(getApplicationContext(), itemBeans, R.layout.item_layout) {
                @Override
                public void convert(ViewHolder viewHolder, ItemBean itemBean) {
                    TextView title = viewHolder.getView(R.id.title);
                    TextView region = viewHolder.getView(R.id.region);
                    TextView yusuan = viewHolder.getView(R.id.tv_yusuan);
                    TextView content = viewHolder.getView(R.id.content);
                    TextView unit = viewHolder.getView(R.id.unit);
                    TextView rzsj = viewHolder.getView(R.id.tv_rzsj);
                    TextView decoration = viewHolder.getView(R.id.decoration);
                    TextView facilities = viewHolder.getView(R.id.facilities);
                    TextView ditie = viewHolder.getView(R.id.ditie);
                    ImageView image = viewHolder.getView(R.id.image);
                    // Sets the default picture first, so a row whose item has no URL still shows
                    // an image.
                    image.setImageResource(R.mipmap.pic_defult);
                    title.setText(itemBean.title);
                    region.setText(itemBean.region);
                    // content is shown through toString, so it must not be null for any row.
                    content.setText(itemBean.content.toString());
                    unit.setText(itemBean.unit);

                    // imageUrl may hold several URLs separated by ';'; only the first is loaded,
                    // so "a.jpg;b.jpg" shows "a.jpg".
                    String mImageUrl = itemBean.imageUrl;
                    if (null != mImageUrl && !mImageUrl.equals("")) {
                        AppContext.getImageLoader().displayImage(mImageUrl.split(";")[0], image, AppContext.getImageOptions());
                    }

                    // Rows of rental type 2 show the budget and check-in label; all other types
                    // show the decoration, facilities and subway badges.
                    if (itemBean.rentalType != 2) {
                        int mdecoration = itemBean.decoration;
                        String mfacilities = itemBean.facilities;
                        // The subway badge reads the region text and appears when it contains
                        // "地铁", as in "浦东-东昌路地铁".
                        String mditie = itemBean.region;
                        // The decoration badge appears only when decoration equals exactly 1.
                        if (mdecoration == 1) {
                            decoration.setVisibility(View.VISIBLE);
                        } else {
                            decoration.setVisibility(View.GONE);
                        }
                        // The facilities badge needs an exact match with one of these four comma
                        // lists, trailing comma included; any other order or spacing hides it.
                        if (mfacilities.equals("0,1,2,3,4,5,6,7,8,9,10,11,12,13,") ||
                                mfacilities.equals("0,2,3,4,5,6,7,8,9,10,11,12,13,") ||
                                mfacilities.equals("0,1,2,3,4,5,6,7,9,10,11,12,13,") ||
                                mfacilities.equals("0,2,3,4,5,6,7,9,10,11,12,13,")
                                ) {
                            facilities.setVisibility(View.VISIBLE);
                        } else {
                            facilities.setVisibility(View.GONE);
                        }
                        if (mditie.contains("地铁")) {
                            ditie.setVisibility(View.VISIBLE);
                        } else {
                            ditie.setVisibility(View.GONE);
                        }
                    } else {
                        yusuan.setVisibility(View.VISIBLE);
                        // checkInDate -1 or 4 hides the label. Any other value indexes
                        // checkInDates one higher, so 0 shows "3天内想住" and 2 shows "10天内想住".
                        if (itemBean.checkInDate.toString().equals("-1") || itemBean.checkInDate.toString().equals("4")) {
                            rzsj.setVisibility(View.GONE);
                        } else {
                            rzsj.setText(checkInDates[itemBean.checkInDate + 1] + "想住");
                            rzsj.setVisibility(View.VISIBLE);
                        }

                    }
                }

            };
            // Attached once; the footer is already added by then.
            listView.setAdapter(itemAdapter);
        }else
        {
            itemAdapter.notifyDataSetChanged();
        }

        progressView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

    }

    /**
     * Wires up the toolbar, list, footer, swipe layout and location client, then posts the first
     * refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_layout);
        helper=new CommonHelper(this);
        CommonHelper.setActionBar(this);
        Toolbar toolbar=(Toolbar)findViewById(R.id.zzToolbar);
        toolbar.setTitle("");
        TextView tvtoolbar=(TextView)findViewById(R.id.tv_toolbar);
        assert tvtoolbar!=null;
        // The "from" extra must be present, because a switch on a null String throws
        // NullPointerException. An unknown value leaves _rentalType at 0 and the toolbar text
        // unset.
        mfrom=getIntent().getStringExtra("from");
        switch (mfrom){
            case "zhengzu":{
                tvtoolbar.setText("整租");
                _rentalType = 0;
                break;
            }
            case "hezu":{
                tvtoolbar.setText("合租");
                _rentalType = 1;
                break;
            }
            case "qiuzu":{
                tvtoolbar.setText("求租");
                _rentalType = 2;
                break;
            }

        }

        if(toolbar!=null){
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_zhengzu);
        tvNoResult=(TextView)findViewById(R.id.tv_noResult);
        assert pullToRefreshListView != null;
        listView = pullToRefreshListView.getRefreshableView();
        // Hidden until the first page arrives; setOrRefreshAdapter makes it visible.
        listView.setVisibility(View.GONE);
        // Pauses image loading while the list scrolls or flings.
        pullToRefreshListView.setOnScrollListener(new PauseOnScrollListener(AppContext.getImageLoader(), true, true));
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 底部上滑刷新，此句可以隐藏头部“下拉刷新”
        mFooter = LayoutInflater.from(this).inflate(R.layout.layout_footer_listview, null);
        pbloading = (ProgressBar) mFooter.findViewById(R.id.pb_loading);
        tvLoadMsg = (TextView) mFooter.findViewById(R.id.tv_loadMsg);
        // Retries only when the footer shows the failure text, so taps while loading or after
        // success do nothing. The retry asks for page curPage again.
        mFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tvLoadMsg.getText().equals("加载失败，点击重试")){
                    pbloading.setVisibility(View.VISIBLE);
                    tvLoadMsg.setText("加载中...");
                    queryData(curPage, STATE_MORE);
                }
            }
        });
            /* 当ListView数据填充时不要直接调用下面方法 ，需要在ListView设置adapter之前调用 */
        mFooterParent = new LinearLayout(this);
        mFooterParent.setGravity(Gravity.CENTER);
        mFooterParent.addView(mFooter, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Passing false for isSelectable keeps the footer from being clickable as a list item, so
        // onItemClick never receives its position.
        listView.addFooterView(mFooterParent, null, false);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        assert mSwipeLayout != null;
        // A swipe calls onRefresh, which reloads from page 0.
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setColorSchemeResources(R.color.home_orange_dark, R.color.home_orange_dark, R.color.home_orange_dark, R.color.home_orange_dark);
        mSwipeLayout.setDistanceToTriggerSync(400);// in dips
        mSwipeLayout.setProgressBackgroundColor(R.color.toolbar_white);
        mSwipeLayout.setSize(16777216);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //判断当滑到倒数第二条的时候就开始加载下面一页了
                // Not while a page is on its way, so that it is asked for once.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loadingMore
                        && (view.getLastVisiblePosition() == view.getCount() - 1
                        || view.getLastVisiblePosition() == view.getCount() - 2)) {
                    pbloading.setVisibility(View.VISIBLE);
                    tvLoadMsg.setText("加载中...");
                    queryData(curPage, STATE_MORE);
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Swipe-to-refresh is enabled only when the first row is at position 0 and its top
                // is exactly at 0. Otherwise a downward drag in mid-list would start a refresh
                // instead of scrolling.
                boolean enable = false;
                if (listView != null && listView.getChildCount() > 0) {
                    boolean noTop = listView.getFirstVisiblePosition() == 0;
                    int topRowVerticalPosition = listView.getChildAt(0).getTop();
                    boolean loadTop = topRowVerticalPosition==0;
                    if (noTop && loadTop) {
                        enable = true;
                    } else {
                        enable = false;
                    }
                }
                mSwipeLayout.setEnabled(enable);
            }
        });
        // Saves the tapped item's summary to SQLite, then opens the detail screen that matches the
        // rental type.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Uses position minus one to skip the leading row that puts list positions one
                // ahead of itemBeans indexes.
                String _objectid = itemBeans.get(position-1).getObjectId();
                String _title=itemBeans.get(position-1).title;
                String _region=itemBeans.get(position-1).region;
                String _content=itemBeans.get(position-1).content.toString();
                String _unit=itemBeans.get(position-1).unit;
                String _imageUrl;
                // A null imageUrl is stored as an empty string; otherwise only the first
                // ';'-separated URL is stored.
                if(itemBeans.get(position-1).imageUrl==null){
                    _imageUrl="";
                }else{
                    _imageUrl = itemBeans.get(position-1).imageUrl;
                    if(_imageUrl == ""){
                        _imageUrl="";
                    }else{
                        _imageUrl = itemBeans.get(position-1).imageUrl.split(";")[0];
                    }
                }

                // Opens or creates the app database on each click and makes the table if it is
                // missing.
                db=openOrCreateDatabase("mulizu.db",Context.MODE_PRIVATE,null);
                db.execSQL("create table if not exists itembean (_id integer primary key autoincrement," +
                        "objectid text UNIQUE," +
                        "title text," +
                        "region text," +
                        "content integer," +
                        "unit text," +
                        "imageUrl text)");
                // objectid is UNIQUE, so "replace into" deletes any earlier row with the same
                // objectid and inserts a new one. Opening an item again replaces its row with a
                // fresh _id instead of adding a duplicate.
                String sql = "replace into itembean(objectid,title,region,content,unit,imageUrl) values (?,?,?,?,?,?)";
                db.execSQL(sql, new Object[]{_objectid, _title, _region, _content, _unit, _imageUrl});
                // Closed before the next screen starts, so nothing keeps the database open across
                // activities.
                db.close();
                Intent intent;
                // Rental type 2 opens QiuzuInfoActivity and the others open HouseInfoActivity;
                // each receives only the objectId.
                if (_rentalType == 2) {
                    intent = new Intent(ListActivity.this, QiuzuInfoActivity.class);
                } else {
                    intent = new Intent(ListActivity.this, HouseInfoActivity.class);
                }

                intent.putExtra("objectId", _objectid);
                startActivity(intent);
            }
        });
        // Lets the helper set the pull labels on the wrapper list.
        helper.setPulltoRefreshLable(this, pullToRefreshListView);
        progressView=(CircularProgressView)findViewById(R.id.progress_view);
        tvEmpty=(TextView)findViewById(R.id.tv_empty);

        quyue=(TextView)findViewById(R.id.quyue);
        fangxing=(TextView)findViewById(R.id.fangxing);
        zujin=(TextView)findViewById(R.id.zujin);
        laiyuan=(TextView)findViewById(R.id.laiyuan);
        llfilter=(LinearLayout)findViewById(R.id.llfilter);
        // Must exist before any result arrives; the posted first query runs only after onCreate
        // returns.
        itemBeans=new ArrayList<ItemBean>();
        // Rental type 2 relabels the source tab as time and the price tab as budget.
        if(_rentalType == 2){
            laiyuan.setText("时间");
            zujin.setText("预算");
        }else{
            laiyuan.setText("来源");
            zujin.setText("租金");
        }

        // Posted, so the spinner and the first refresh start after onCreate has finished and the
        // views are attached.
        mSwipeLayout.post(new Runnable() {
            @Override public void run() {
                mSwipeLayout.setRefreshing(true);
                queryData(curPage, STATE_REFRESH);
            }
        });

        // The listener is registered now, but fixes arrive only after start(), which the region
        // popup calls when a radius is picked.
        mLocClient = new LocationClient(this);

        //注册监听函数
        mLocClient.registerLocationListener(myListener);

        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//打开gps
        option.setCoorType("bd09ll");     //设置坐标类型为bd09ll
        // Asks for a fix every 1000 ms; onReceiveLocation stops the client 200 ms after a fix, so
        // normally one refresh follows each start().
        option.setScanSpan(1000);

        mLocClient.setLocOption(option);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_list, menu);
        return true;
    }

    /**
     * Uses reflection to call a hidden MenuBuilder method that shows icons in the overflow menu.
     * Any failure is ignored, and the menu then shows without icons.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // 强制显示menu icon
        if(menu != null){
            if(menu.getClass().getSimpleName().equals("MenuBuilder")){
                try{
                    Method m = menu.getClass().getDeclaredMethod(
                            "setOptionalIconsVisible", Boolean.TYPE);
                    m.setAccessible(true);
                    m.invoke(menu, true);
                }
                catch(NoSuchMethodException e){

                }
                catch(Exception e){

                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    /**
     * Home closes the screen. Search passes mfrom along. Publish opens RentalTypeActivity for a
     * logged-in user and LoginActivity otherwise. Publish and feedback always send "from" as
     * "zhengzu".
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=true;
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.ad_search:
                Intent intent1=new Intent(this,SearchResultActivity.class);
                intent1.putExtra("from",mfrom);
                startActivity(intent1);
                break;
           case R.id.ad_fabu:
               bmobUser=BmobUser.getCurrentUser();
               Intent intent2;
               if(bmobUser != null){
                   intent2=new Intent(this,RentalTypeActivity.class);
               }else{
                   intent2=new Intent(this,LoginActivity.class);
               }
               intent2.putExtra("from","zhengzu");
               startActivity(intent2);
               break;
            case R.id.ad_fankui:
                Intent intent3=new Intent(this,FeedbackActivity.class);
                intent3.putExtra("from","zhengzu");
                startActivity(intent3);
                break;
            default:
                result=super.onOptionsItemSelected(item);
        }
        return result;
    }
    /**
     * Each filter becomes its own BmobQuery in aquery, and all are ANDed into one query. The
     * isPass and rentalType conditions are always added, so aquery is never empty. For
     * STATE_REFRESH the page argument is ignored.
     */
    private void queryData(int page, final int actionType){
        List<BmobQuery<ItemBean>>aquery=new ArrayList<BmobQuery<ItemBean>>();
        //只查询审核通过的
        BmobQuery<ItemBean> eq0=new BmobQuery<ItemBean>();
        eq0.addWhereEqualTo("isPass", true);
        aquery.add(eq0);
        // The region condition applies only while the tab text has no "km". After a radius is
        // picked, an older regionQueryStr is ignored.
        if(!regionQueryStr.equals(""))
        {
            if(!quyue.getText().toString().contains("km")){
                BmobQuery<ItemBean> eq1 = new BmobQuery<ItemBean>();
                // regionQueryStr is "area-subarea". "浦东-全浦东" contains "全" and becomes district
                // "浦东", taken from regionStr. "浦东-陆家嘴" is matched whole against region.
                if (regionQueryStr.contains("全")) {
                    eq1.addWhereEqualTo("district", regionStr);
                } else {
                    eq1.addWhereEqualTo("region", regionQueryStr);
                }
                aquery.add(eq1);
            }
        }
        //判断是否需要按房型来过滤
        if(!houseTypeQueryStr.equals("")){
            BmobQuery<ItemBean> eq2=new BmobQuery<ItemBean>();
            // Rental type 1 matches the house-type label as text. The other types match the first
            // character as a number, so "3室" becomes houseCode 3 and "4室及以上" becomes houseCode >=
            // 4.
            if(_rentalType == 1){
                eq2.addWhereEqualTo("houseType", houseTypeQueryStr);
            }else {
                String _houseCode = houseTypeQueryStr.substring(0, 1);
                switch (_houseCode) {
                    case "4":{
                        eq2.addWhereGreaterThanOrEqualTo("houseCode", Integer.parseInt(_houseCode));
                        break;
                    }
                    default:{
                        eq2.addWhereEqualTo("houseCode", Integer.parseInt(_houseCode));
                        break;
                    }
                }
            }
            aquery.add(eq2);
        }
        //按入住时间或来源过滤
        if(_rentalType == 2){
            //入住时间
            if(!checkInDateQueryStr.equals(""))
            {
                BmobQuery<ItemBean> eq3=new BmobQuery<ItemBean>();
                // checkInDateQueryStr holds the popup position minus one, so "待定" at position 5
                // sends 4.
                eq3.addWhereEqualTo("checkInDate", Integer.parseInt(checkInDateQueryStr));
                aquery.add(eq3);
            }
        }else{
            //来源
            if(!originQueryStr.equals(""))
            {
                BmobQuery<ItemBean> eq3=new BmobQuery<ItemBean>();
                // originQueryStr is "0" or "1", set by the source popup.
                eq3.addWhereEqualTo("origin", Integer.parseInt(originQueryStr));
                aquery.add(eq3);
            }
        }

        //判断是否需要按租金范围来过滤
        if(!contentQueryStr.equals("")){
            // Prices use two conditions, a lower bound and an upper bound, both inclusive.
            BmobQuery<ItemBean> eq5 = new BmobQuery<ItemBean>();
            BmobQuery<ItemBean> eq6 = new BmobQuery<ItemBean>();
            switch (contentQueryStr){
                // "1000" comes from "1000元以内" and means 0 to 1000. "8000" comes from "8000元以上" and
                // means 8000 up to a cap of 10000000.
                case "1000":{
                    eq5.addWhereGreaterThanOrEqualTo("content", 0);
                    eq6.addWhereLessThanOrEqualTo("content", Integer.parseInt(contentQueryStr));
                    break;
                }
                case "8000":{
                    eq5.addWhereGreaterThanOrEqualTo("content", Integer.parseInt(contentQueryStr));
                    eq6.addWhereLessThanOrEqualTo("content", 10000000);
                    break;
                }
                default:{
                    // The local array shadows the field. For example, "2000-3000" gives 2000 <=
                    // content <= 3000. Because both ends are inclusive, a price of 1500 matches
                    // both "1000-1500" and "1500-2000".
                    String[] contents = contentQueryStr.split("-");
                    eq5.addWhereGreaterThanOrEqualTo("content", Integer.parseInt(contents[0]));
                    eq6.addWhereLessThanOrEqualTo("content", Integer.parseInt(contents[1]));
                    break;
                }
            }
            aquery.add(eq5);aquery.add(eq6);
        }

        //出租方式
        BmobQuery<ItemBean> eq4=new BmobQuery<ItemBean>();
        // Every query is limited to this screen's rental type.
        eq4.addWhereEqualTo("rentalType",_rentalType);
        aquery.add(eq4);

        if(!radianQueryStr.equals("")){
            if(quyue.getText().toString().contains("km")){
                // Applies a distance filter only when a radius has been picked and the tab shows
                // it. For example, "3km" loses its last two characters and becomes 3/6371 radians
                // around the current fix.
                BmobQuery<ItemBean> eq7 = new BmobQuery<ItemBean>();
                // BmobGeoPoint takes longitude first, then latitude.
                BmobGeoPoint point = new BmobGeoPoint(mlongitude, mlatitude);
                // With no fix yet, the method returns before the list is cleared or any request is
                // sent. onReceiveLocation calls queryData again once a fix arrives.
                if (mlongitude == 0.0) {
                    return;
                } else {
                    //公里换算为弧度（地球半径约6371公里）
                    eq7.addWhereWithinRadians("latlng", point, Double.parseDouble(radianQueryStr.substring(0, radianQueryStr.length() - 2)) / 6371.0);
                    aquery.add(eq7);
                }
            }
        }

        BmobQuery<ItemBean> query = new BmobQuery<>();
        if(aquery.size()>0)
        {
            query.and(aquery);
        }
        // Puts items with isTop set first, then orders by most recent update.
        query.order("-isTop,-updatedAt");
        // A refresh resets curPage and empties itemBeans, and notifies the adapter so old rows
        // vanish at once. A "more" load skips limit*page rows, so page 3 skips 60.
        if(actionType == STATE_REFRESH){
            curPage = 0;
            itemBeans.clear();
            if (itemAdapter != null) itemAdapter.notifyDataSetChanged();
            query.setSkip(0);
        }else{
            query.setSkip(limit * page);
        }
        query.setLimit(limit);
        // Checked after skip and limit are set, so it refers to this page's query.
        boolean isCache=query.hasCachedResult(ItemBean.class);
        // Offline with no cache, the load stops here and shows the empty view for a refresh or the
        // retry text for "more". Offline with a cache, it reads only the cache. Online, it tries
        // the network and falls back to the cache.
        if(!JUtils.isNetWorkAvilable()){
            JUtils.Toast(getResources().getString(R.string.noNetworkTips));
            if(!isCache){
                if(actionType == STATE_REFRESH){
                    mSwipeLayout.post(new Runnable() {
                        @Override public void run() {
                            mSwipeLayout.setRefreshing(false);
                        }
                    });

                    progressView.setVisibility(View.GONE);
                    tvEmpty.setVisibility(View.VISIBLE);
                    return;
                }else{
                    pbloading.setVisibility(View.GONE);
                    tvLoadMsg.setText("加载失败，点击重试");
                    return;
                }
            }else{
                query.setCachePolicy(BmobQuery.CachePolicy.CACHE_ONLY);
            }
        }else{
            query.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
        }

        // Set just before the request, so the offline early returns above leave it false.
        loadingMore = actionType == STATE_MORE;
        // A successful result goes to the handler as a message. An error posts a runnable to the
        // same handler, so both paths update the views on that handler's thread.
        query.findObjects(new FindListener<ItemBean>() {
            @Override
            public void done(List<ItemBean> list, BmobException e) {
                if (e == null) {
                    Message msg = new Message();
                    msg.obj = list;
                    // curPage advances in the handler, only when the page is appended. A failed
                    // "more" load therefore retries the same page when the footer is tapped.
                    handler.sendMessage(msg);
                } else {
                    // On failure, a refresh stops its spinners and shows the empty view; a "more"
                    // load turns the footer into the retry prompt.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingMore = false;
                            JUtils.Toast(getResources().getString(R.string.noNetworkTips));
                            if (actionType == STATE_REFRESH) {
                                mSwipeLayout.setRefreshing(false);
                                progressView.setVisibility(View.GONE);
                                tvEmpty.setVisibility(View.VISIBLE);
                            } else {
                                pbloading.setVisibility(View.GONE);
                                tvLoadMsg.setText("加载失败，点击重试");
                            }
                        }
                    });
                }
            }
        });



    }

    /**
     * Builds a new popup each time at 60% of the screen height, so 1920 px gives 1152. It dims the
     * window to 0.5 until the dismiss listener restores it. list1 and list2 are reassigned here,
     * so callers must call this before using them.
     */
    public void showPopupWindow(View parent) {
        View contentView= LayoutInflater.from(this).inflate(R.layout.popwindows_layout,null);
        popupWindow=new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setTouchable(true);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int height = metric.heightPixels;   // 屏幕高度（像素）
        DecimalFormat fnum = new DecimalFormat("0");
        popupWindow.setHeight(Integer.parseInt(fnum.format(height*0.6)));
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.toolbar_white));
        backgroundAlpha(0.5f);
        popupWindow.setAnimationStyle(R.style.AnimationPreview);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new poponDismissListener());
        list1=(ListView)contentView.findViewById(R.id.list1);
        list2=(ListView)contentView.findViewById(R.id.list2);
    }
    /**
     * Offers hzHouseTypes for rental type 1 and houseTypes otherwise. A pick updates
     * houseTypeQueryStr and the tab text, then reloads from the first page.
     */
    public void showPopupWindow_housetype(View parent)
    {
        changeTextColor(fangxing);
        showPopupWindow(parent);
        houseTypeList=new ArrayList<Map<String,Object>>();
        if(_rentalType == 1){
            for (int i = 0; i < hzHouseTypes.length; i++) {
                Map<String, Object> filteritem = new HashMap<String, Object>();
                filteritem.put("regionItem", hzHouseTypes[i]);
                houseTypeList.add(filteritem);
            }
        }else{
            for (int i = 0; i < houseTypes.length; i++) {
                Map<String, Object> filteritem = new HashMap<String, Object>();
                filteritem.put("regionItem", houseTypes[i]);
                houseTypeList.add(filteritem);
            }
        }
        SimpleAdapter adapter1=new SimpleAdapter(this,houseTypeList,R.layout.filteritem_layout,
                new String[] {"regionItem"},
                new int[] {R.id.regionItem});
        list1.setAdapter(adapter1);
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String mselectValue = houseTypeList.get(position).get("regionItem").toString();
                if(mselectValue!="不限"){
                    fangxing.setText(mselectValue);
                    houseTypeQueryStr=mselectValue;
                }else {
                    fangxing.setText("房型");
                    houseTypeQueryStr = "";
                }
                popupWindow.dismiss();
                // Shows the footer again, since a short page may have hidden it. The progress view
                // covers the list until setOrRefreshAdapter swaps them back.
                mFooter.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                // A refresh ignores the curPage argument and restarts at skip 0.
                queryData(curPage, STATE_REFRESH);
                listView.setSelection(0);
            }
        });
    }
    /**
     * Resets all four tabs to the normal color and highlights tv. With null it only resets, which
     * the dismiss listener relies on.
     */
    private void changeTextColor(TextView tv)
    {

        quyue.setTextColor(getResources().getColor(R.color.item_title_black));
        zujin.setTextColor(getResources().getColor(R.color.item_title_black));
        fangxing.setTextColor(getResources().getColor(R.color.item_title_black));
        laiyuan.setTextColor(getResources().getColor(R.color.item_title_black));
        if(tv!=null){
            tv.setTextColor(getResources().getColor(R.color.home_orange_dark));
        }
    }
    /**
     * A price pick keeps the text before "元" in contentQueryStr. "不限" clears it and restores the
     * tab label for the rental type.
     */
    public void showPopupWindow_zujin(View parent)
    {
        changeTextColor(zujin);
        showPopupWindow(parent);
        contentList=new ArrayList<Map<String,Object>>();
        for (int i = 0; i < contents.length; i++) {
            Map<String, Object> filteritem = new HashMap<String, Object>();
            filteritem.put("regionItem", contents[i]);
            contentList.add(filteritem);
        }
        SimpleAdapter adapter1=new SimpleAdapter(this,contentList,R.layout.filteritem_layout,
                new String[] {"regionItem"},
                new int[] {R.id.regionItem});
        list1.setAdapter(adapter1);
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String mselectValue = contentList.get(position).get("regionItem").toString();
                if(mselectValue!="不限"){
                    zujin.setText(mselectValue);
                    // For example, "3000-5000元" gives "3000-5000", which queryData splits into
                    // 3000 and 5000.
                    contentQueryStr=mselectValue.substring(0,mselectValue.indexOf("元"));
                }else {
                    if(_rentalType == 2){
                        zujin.setText("预算");
                    }else{
                        zujin.setText("租金");
                    }
                    contentQueryStr = "";
                }
                popupWindow.dismiss();
                mFooter.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                queryData(curPage, STATE_REFRESH);
                listView.setSelection(0);
            }
        });
    }

    /**
     * Rental type 2 lists check-in times and stores position minus one; the other types list
     * sources and store "0" or "1".
     */
    public void showPopupWindow_laiyuan(View parent)
    {
        changeTextColor(laiyuan);
        showPopupWindow(parent);
        originList=new ArrayList<Map<String,Object>>();
        if(_rentalType == 2){
            for (int i = 0; i < checkInDates.length; i++) {
                Map<String, Object> filteritem = new HashMap<String, Object>();
                filteritem.put("regionItem", checkInDates[i]);
                originList.add(filteritem);
            }
        }else{
            for (int i = 0; i < origins.length; i++) {
                Map<String, Object> filteritem = new HashMap<String, Object>();
                filteritem.put("regionItem", origins[i]);
                originList.add(filteritem);
            }
        }
        SimpleAdapter adapter1=new SimpleAdapter(this,originList,R.layout.filteritem_layout,
                new String[] {"regionItem"},
                new int[] {R.id.regionItem});
        list1.setAdapter(adapter1);
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String mselectValue = originList.get(position).get("regionItem").toString();
                if(_rentalType == 2){
                    if(!mselectValue.equals("不限")){
                        laiyuan.setText(mselectValue);
                        checkInDateQueryStr = position-1+"";
                    }else{
                        laiyuan.setText("时间");checkInDateQueryStr = "";
                    }
                }else{
                    if (!mselectValue.equals("不限")) {
                        laiyuan.setText(mselectValue);
                        originQueryStr = mselectValue == "个人" ? "0" : "1";
                    } else {
                        laiyuan.setText("来源");
                        originQueryStr = "";
                    }
                }
                popupWindow.dismiss();
                mFooter.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                queryData(curPage, STATE_REFRESH);
                listView.setSelection(0);
            }
        });
    }

    /**
     * Two-level picker. list1 holds the areas. Tapping one refills list2 through quanshanghaiList.
     * Tapping a list2 entry sets the filter and reloads.
     */
    public void showPopupWindow_region(View parent)
    {
        changeTextColor(quyue);
        showPopupWindow(parent);
        regionList=new ArrayList<Map<String,Object>>();
        for (int i = 0; i < regions.length; i++) {
            Map<String, Object> filteritem = new HashMap<String, Object>();
            filteritem.put("regionItem", regions[i]);
            regionList.add(filteritem);
        }
        quanshanghaiList=new ArrayList<Map<String,Object>>();
        for (int i = 0; i < radians.length; i++) {
            Map<String, Object> filteritem = new HashMap<String, Object>();
            filteritem.put("regionItem", radians[i]);
            quanshanghaiList.add(filteritem);
        }
        // list2 is used only by this popup.
        list2.setVisibility(View.VISIBLE);
        SimpleAdapter adapter1=new SimpleAdapter(this,regionList,R.layout.filteritem_layout,
                new String[] {"regionItem"},
                new int[] {R.id.regionItem});
        list1.setAdapter(adapter1);
        // list2 starts with the radii, matching the "附近" entry at position 0 of list1.
        initRegion2List();
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each case clears quanshanghaiList, refills it with that area's entries and
                // records the area name in regionStr. The assignment and notify repeat for every
                // entry, and the last pass leaves the final state.
                switch(position){
                    case 0:{
                        //全部附近
                        quanshanghaiList.clear();
                        for (int i = 0; i < radians.length; i++) {
                            Map<String, Object> filteritem = new HashMap<String, Object>();
                            filteritem.put("regionItem", radians[i]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(position).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    }
                    case 1:{
                        //全部上海
                        quanshanghaiList.clear();
                        for (int i = 0; i < quanshanghais.length; i++) {
                            Map<String, Object> filteritem = new HashMap<String, Object>();
                            filteritem.put("regionItem", quanshanghais[i]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(position).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    }
                    case 2: {
                        quanshanghaiList.clear();
                        for (int i = 0; i < pudongRegions.length; i++) {
                            Map<String, Object> filteritem = new HashMap<String, Object>();
                            filteritem.put("regionItem", pudongRegions[i]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(position).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    }
                    case 3:
                        quanshanghaiList.clear();
                        for (int i = 0; i < minhangRegions.length; i++) {
                            Map<String, Object> filteritem = new HashMap<String, Object>();
                            filteritem.put("regionItem", minhangRegions[i]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(position).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 4:
                        quanshanghaiList.clear();
                        for (int i = 0; i < xuhuiRegions.length; i++) {
                            Map<String, Object> filteritem = new HashMap<String, Object>();
                            filteritem.put("regionItem", xuhuiRegions[i]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(position).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 5:
                        quanshanghaiList.clear();
                        for (int i = 0; i < changningRegions.length; i++) {
                            Map<String, Object> filteritem = new HashMap<String, Object>();
                            filteritem.put("regionItem", changningRegions[i]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(position).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 6:
                        quanshanghaiList.clear();
                        for (int i = 0; i < putuoRegions.length; i++) {
                            Map<String, Object> filteritem = new HashMap<String, Object>();
                            filteritem.put("regionItem", putuoRegions[i]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(position).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 7:
                        quanshanghaiList.clear();
                        for (int i = 0; i < jinganRegions.length; i++) {
                            Map<String, Object> filteritem = new HashMap<String, Object>();
                            filteritem.put("regionItem", jinganRegions[i]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(position).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 8:
                        quanshanghaiList.clear();
                        for (int i = 0; i < luwanRegions.length; i++) {
                            Map<String, Object> filteritem = new HashMap<String, Object>();
                            filteritem.put("regionItem", luwanRegions[i]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(position).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 9:
                        quanshanghaiList.clear();
                        for (int i = 0; i < huangpuRegions.length; i++) {
                            Map<String, Object> filteritem = new HashMap<String, Object>();
                            filteritem.put("regionItem", huangpuRegions[i]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(position).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 10:
                        quanshanghaiList.clear();
                        for (int i = 0; i < zhabeiRegions.length; i++) {
                            Map<String, Object> filteritem = new HashMap<String, Object>();
                            filteritem.put("regionItem", zhabeiRegions[i]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(position).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 11:
                        quanshanghaiList.clear();
                        for (int i = 0; i < hongkouRegions.length; i++) {
                            Map<String, Object> filteritem = new HashMap<String, Object>();
                            filteritem.put("regionItem", hongkouRegions[i]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(position).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 12:
                        quanshanghaiList.clear();
                        for (int i = 0; i < yangpuRegions.length; i++) {
                            Map<String, Object> filteritem = new HashMap<String, Object>();
                            filteritem.put("regionItem", yangpuRegions[i]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(position).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 13:
                        quanshanghaiList.clear();
                        for (int i = 0; i < baoshanRegions.length; i++) {
                            Map<String, Object> filteritem = new HashMap<String, Object>();
                            filteritem.put("regionItem", baoshanRegions[i]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(position).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 14:
                        quanshanghaiList.clear();
                        for (int i = 0; i < jiadingRegions.length; i++) {
                            Map<String, Object> filteritem = new HashMap<String, Object>();
                            filteritem.put("regionItem", jiadingRegions[i]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(position).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 15:
                        quanshanghaiList.clear();
                        for (int i = 0; i < qingpuRegions.length; i++) {
                            Map<String, Object> filteritem = new HashMap<String, Object>();
                            filteritem.put("regionItem", qingpuRegions[i]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(position).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 16:
                        quanshanghaiList.clear();
                        for (int i = 0; i < songjiangRegions.length; i++) {
                            Map<String, Object> filteritem = new HashMap<String, Object>();
                            filteritem.put("regionItem", songjiangRegions[i]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(position).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 17:
                        quanshanghaiList.clear();
                        for (int i = 0; i < jinshanRegions.length; i++) {
                            Map<String, Object> filteritem = new HashMap<String, Object>();
                            filteritem.put("regionItem", jinshanRegions[i]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(position).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 18:
                        quanshanghaiList.clear();
                        for (int i = 0; i < fengxianRegions.length; i++) {
                            Map<String, Object> filteritem = new HashMap<String, Object>();
                            filteritem.put("regionItem", fengxianRegions[i]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(position).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 19:
                        quanshanghaiList.clear();
                        for (int i = 0; i < nanhuiRegions.length; i++) {
                            Map<String, Object> filteritem = new HashMap<String, Object>();
                            filteritem.put("regionItem", nanhuiRegions[i]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(position).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 20:
                        quanshanghaiList.clear();
                        for (int i = 0; i < chongmingRegions.length; i++) {
                            Map<String, Object> filteritem = new HashMap<String, Object>();
                            filteritem.put("regionItem", chongmingRegions[i]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(position).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                }
            }
        });
        list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A normal sub-area sets regionQueryStr to "area-subarea", as in "徐汇-徐家汇". A
                // radius sets radianQueryStr, shows "附近" plus the radius, and starts location.
                // "全上海" clears the region filter.
                String mselectValue = quanshanghaiList.get(position).get("regionItem").toString();
                if(!mselectValue.equals("不限")&&!mselectValue.equals("全上海")&&!mselectValue.contains("km")){
                    quyue.setText(mselectValue);
                    regionQueryStr=regionStr+"-"+mselectValue;
                }
                else if(mselectValue.contains("km")){
                    quyue.setText("附近"+mselectValue);
                    radianQueryStr=mselectValue;
                    // The refresh below runs before any fix, so without coordinates it returns
                    // early. The location listener then triggers the real query.
                    mLocClient.start();
                }
                else{
                    quyue.setText("区域");
                    // radianQueryStr is left as is, but the tab text no longer has "km", so
                    // queryData ignores it.
                    regionQueryStr="";
                }
                popupWindow.dismiss();
                mFooter.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                queryData(curPage, STATE_REFRESH);
                listView.setSelection(0);
            }
        });
    }

    /**
     * Binds list2 to quanshanghaiList once per popup; the region handlers later change the list in
     * place.
     */
    private void initRegion2List()
    {
        adapter = new SimpleAdapter(this,quanshanghaiList,R.layout.filteritem_layout,
                new String[] {"regionItem"},
                new int[] {R.id.regionItem});
        list2.setAdapter(adapter);
    }
    private void refreashRegion2List()
    {
        // Needed after each in-place change to quanshanghaiList, or list2 keeps showing the old
        // entries.
        adapter.notifyDataSetChanged();
    }
    /**
     * Undoes the popup's side effects: restores full window alpha and removes the tab highlight,
     * so the highlight lasts only while the popup is open.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener{
        @Override
        public void onDismiss() {
            backgroundAlpha(1.0f);
            changeTextColor(null);
        }

    }
    //点击后设置屏幕颜色透明度
    public void backgroundAlpha(float bgAlpha)
    {
        // Sets the whole window's alpha: 0.5 while a popup is open and 1.0 after it closes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Refreshes after a 200 ms delay. The spinner is stopped right after the request is sent,
     * without waiting for its result.
     */
    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                queryData(curPage, STATE_REFRESH);
                mSwipeLayout.setRefreshing(false);
            }
        }, 200);
    }
    /**
     * 重新加载
     */
    public void Reload(View v){
        // Online, it shows the progress view, refreshes and hides the empty view. Offline, it
        // keeps the empty view and shows a toast.
        if(JUtils.isNetWorkAvilable()){
            progressView.setVisibility(View.VISIBLE);
            queryData(curPage,STATE_REFRESH);
            tvEmpty.setVisibility(View.GONE);
        }else {
            progressView.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            JUtils.Toast(getResources().getString(R.string.noNetworkTips));
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause so the analytics library sees each visible session of this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Stops location updates before the activity is torn down.
        mLocClient.stop();
        super.onDestroy();
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Stores the fix, refreshes the list so any radius filter can run, then stops the client
         * 200 ms later. Every fix received before that stop triggers another refresh.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {

            mlatitude = location.getLatitude();
            mlongitude = location.getLongitude();
            queryData(curPage, STATE_REFRESH);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLocClient.stop();
                }
            }, 200);


        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
}
