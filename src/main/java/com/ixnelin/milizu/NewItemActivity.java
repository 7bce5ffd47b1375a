/*
 * Lets a user compose a Shanghai rental listing, or edit one passed in as the "itemBean" extra,
 * and saves it to the Bmob backend. Pickers for district, decoration, room type and origin open in
 * a bottom popup with one or two lists. The village comes back from SearchVillageActivity with
 * coordinates, or is geocoded by its name when none are given. Chosen photos go through
 * myAsyncTask, which watermarks large ones and batch-uploads them, and the returned URLs reach
 * imageUrls through handler; uploadComplete blocks photo removal and submission while that runs.
 * submitData builds an ItemBean from the form and either inserts it or updates the edited record,
 * then opens MyIssueActivity.
 */
package com.ixnelin.milizu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.datatype.BmobGeoPoint;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.bmob.v3.listener.UploadBatchListener;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.jude.utils.JUtils;
import com.umeng.analytics.MobclickAgent;
import com.ixnelin.adapter.GridAdapter;
import com.ixnelin.common.CommonHelper;
import com.ixnelin.common.ImageUtil;
import com.ixnelin.common.SelfDialog;
import com.ixnelin.common.SelfDialog2;
import com.ixnelin.entity.ImageBean;
import com.ixnelin.entity.ItemBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

public class NewItemActivity extends AppCompatActivity implements OnGetGeoCoderResultListener {

    /**
     * Request code for the image selector. Village search results come back under the literal code
     * 2 instead, and onActivityResult tells the two apart by these values.
     */
    private final static int REQUEST_IMAGE = 1;
    SharedPreferences pref;
    CommonHelper helper;
    GridView gridView;
    GridAdapter gridAdapter;
    LinearLayout llHouseType1;
    LinearLayout llHouseType2;

    EditText shi, ting, wei;
    EditText area;
    EditText floor;
    EditText content;
    EditText title;
    EditText description;
    EditText linkman;
    EditText phone;
    TextView region;
    TextView village;
    TextView tvDanwei;
    TextView decoration;
    TextView origin;
    TextView rentalType;
    TextView houseType;
    ProgressBar progressView;
    ScrollView mScrollView;


    /**
     * all is a master toggle only: it is kept out of checkBoxes, so it never contributes an index
     * to the stored facilities string.
     */
    CheckBox all, chuang, nuanqi, kuandai, dianshi, bingxiang, kongtiao, reshuiqi, xiyiji, weibolu, kezuofan, duwei, yangtai,
            shafa, yigui;


    List<String> paths;//已选择的图片
    List<String> imageUrls;//上传的图片地址
    List<ImageBean> imageBeans;
    List<CheckBox> checkBoxes;

    PopupWindow popupWindow;
    /**
     * Both are rebound by showPopupWindow to the lists of the newest popup, so each picker method
     * calls it before filling them.
     */
    ListView list1, list2;

    BmobUser bmobUser;
    GeoCoder mSearch = null;
    /**
     * False from the moment a photo batch starts until its URLs are stored or the upload fails.
     * While it is false, photos cannot be removed and the form cannot be submitted.
     */
    boolean uploadComplete = true;
    /**
     * Listing being edited, taken from the intent. Null means a new listing, and that choice
     * switches submitData between insertData and updateData.
     */
    ItemBean mItemBean;
    String facilities = "";
    /**
     * mLinkman and mOrigin hold the values read from preferences at start, so
     * SaveSharedPreferences can write back only what changed; mImageUrl is rebuilt on each
     * getImageUrls call.
     */
    String mImageUrl = "", mLinkman, mfrom, mOrigin;
    /**
     * Coordinates stay 0 until an edited listing, the village search or the geocoder supplies
     * them, and submitData saves whatever they hold at that moment.
     */
    double mlatitude = 0;
    double mlongitude = 0;
    int count = 0;
    /**
     * Created on the main thread during construction, so handleMessage runs there too. It takes
     * the URL list posted by the upload callback, appends it to imageUrls in upload order and ends
     * the busy state.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<String> msgobj = (List<String>) msg.obj;
            for (String str : msgobj) {
                imageUrls.add(str);
            }
            uploadComplete = true;
        }
    };
    /**
     * Receives the title query result: arg1 carries the number of listings with that title and obj
     * the pending ItemBean, which is inserted only when that number is zero.
     */
    Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            count = msg.arg1;
            ItemBean itemBean = (ItemBean) msg.obj;
            if (count > 0) {
                JUtils.Toast("标题重复，请修改后再次提交");
            } else {
                insertData(itemBean);
            }
        }
    };


    /**
     * 0 means whole-flat rent, with room/hall/bath counts, and 1 means shared rent, with a
     * room-type label. It is set from the "from" extra or from the edited listing.
     */
    int rentalTypeItemCode;
    /**
     * decorationItemCode and originItemCode are indices into decorations and origins; the listing
     * stores these indices, not the text.
     */
    int decorationItemCode;
    int originItemCode;


    /**
     * The position of each entry is the code stored in ItemBean, so entries must not be reordered
     * or inserted in the middle.
     */
    String[] rentalTypes = {"整租", "合租"};
    String[] decorations = {"豪华装修", "精装修", "中等装修", "简单装修", "毛胚"};
    String[] houseTypes = {"主卧", "次卧", "隔断间"};
    String[] origins = {"个人", "经纪人"};
    /**
     * Order must match the cases in showRegionDialog, where position 0 picks pudongRegions, 1
     * minhangRegions and so on through 18 for chongmingRegions.
     */
    String[] regions = {"浦东", "闵行", "徐汇", "长宁", "普陀", "静安", "卢湾", "黄浦", "闸北", "虹口", "杨浦", "宝山", "嘉定", "青浦", "松江", "金山", "奉贤", "南汇", "崇明"};
    String[] pudongRegions = {"陆家嘴", "东昌路地铁", "八佰伴", "潍坊", "梅园", "源深竹园", "东方路地铁", "塘桥", "南码头", "周家渡", "上钢新村", "上南新村", "东明路", "六里", "三林", "北蔡", "花木", "杨东", "世纪公园", "联洋", "洋泾", "世博滨江", "金杨新村", "碧云", "张江", "金桥", "高行", "高桥", "外高桥", "浦东外环", "曹路", "唐镇", "川沙", "御桥", "竹园商贸区", "昌里", "合庆", "龙阳路地铁", "金科路地铁", "王港", "其他"};
    String[] minhangRegions = {"莘庄", "七宝", "华漕", "航华", "龙柏金汇", "虹桥", "金虹桥", "静安新城", "漕宝路", "古美罗阳", "春申", "梅陇", "颛桥", "马桥", "江川路", "老闵行", "吴泾", "浦江", "北桥", "凤溪", "虹梅路", "南方商城", "蔷薇新村", "七莘路", "诸翟", "莘庄工业区", "其他"};
    String[] xuhuiRegions = {"长桥", "漕河泾", "复兴中路", "枫林路", "淮海西路", "湖南路", "华东理工", "华泾", "衡山路", "交大", "建国西路", "康健", "龙华", "凌云路", "上师大", "上海南站", "田林", "万体馆", "徐家汇", "斜土路", "襄阳南路", "肇嘉浜路", "植物园", "漕宝路地铁", "其他"};
    String[] changningRegions = {"北新泾", "程家桥", "动物园", "古北", "虹桥", "虹桥火车站", "江苏路地铁", "上海影城", "天山路", "新华路", "仙霞新村", "镇宁路", "中山公园", "周家桥", "其他"};
    String[] putuoRegions = {"长寿路", "曹杨新村", "长风新村", "长征", "光新", "甘泉路", "华师大", "金沙江路", "李子园", "石泉路", "桃浦", "武宁路", "万里城", "宜川路", "中远两湾城", "真光新村", "真如", "其他"};
    String[] jinganRegions = {"北京西路", "曹家渡", "昌平路", "静安寺", "江宁路", "南京西路", "西康路", "新闸路", "其他"};
    String[] luwanRegions = {"打浦桥", "复兴公园", "淮海中路", "鲁班路", "世博滨江", "五里桥", "新天地", "其他"};
    String[] huangpuRegions = {"半淞园路", "董家渡", "黄浦滨江", "老西门", "南京东路", "南外滩", "蓬莱公园", "人民广场", "外滩", "西藏南路", "豫园", "其他"};
    String[] zhabeiRegions = {"宝山路", "大宁路", "共和新路", "和田", "老北站", "彭浦", "天目西路", "汶水路", "新客站", "西藏北路", "延长路", "芷江西路", "闸北公园", "其他"};
    String[] hongkouRegions = {"北外滩", "大柏树", "广中路", "和平公园", "江湾", "凉城", "鲁迅公园", "临平路", "曲阳路", "四川北路", "四平路", "提篮桥", "周家嘴路", "其他"};
    String[] yangpuRegions = {"鞍山", "长白新村", "长阳路", "东外滩", "复旦大学", "黄兴", "控江路", "平凉路", "四平路", "五角场", "新江湾城", "新华医院", "杨浦公园", "杨浦大桥", "中原", "周家嘴路", "其他"};
    String[] baoshanRegions = {" 大华", "大场", "东城区", "顾村", "共富", "共康", "高境", "锦秋花园", "罗店", "罗泾", "刘行", "罗南", "庙行", "上大", "泗塘", "淞南", "淞宝", "水产路", "通河新村", "通河西城区", "吴淞", "杨行", "友谊路", "月浦", "张庙", "其他"};
    String[] jiadingRegions = {"安亭", "曹王", "丰庄", "封浜", "方泰镇", "黄渡", "华亭", "江桥", "嘉定城区", "嘉定镇", "菊园新区", "金鹤新城", "娄塘", "马陆", "南翔", "唐行", "外冈", "新城", "徐行", "真新新村", "朱桥", "其他"};
    String[] qingpuRegions = {" 白鹤", "华新", "华新镇", "金泽", "青浦新城", "青浦北部", "青浦工业园区", "青浦周边", "徐泾", "香花桥", "夏阳街道", "赵巷", "朱家角", "重固", "赵屯", "其他"};
    String[] songjiangRegions = {"车墩", "洞泾", "大港", "方松", "九亭", "李塔汇", "练塘", "泖港", "茸北", "莘闵", "泗泾", "佘山", "松江大学城", "松江新城", "松江老城", "松江工业区", "松江科技园", "石湖荡", "天马山", "五厍", "新桥", "叶榭", "新浜", "小昆山", "岳阳", "永丰", "中山", "其他"};
    String[] jinshanRegions = {"漕泾", "枫泾", "干巷", "金山新城", "金山卫", "金山中部", "金山工业园", "吕巷", "石化", "山阳", "亭林", "新农", "朱泾", "张堰", "朱行", "其他"};
    String[] fengxianRegions = {" 奉城", "海湾", "海湾旅游区", "金汇", "南桥", "西渡", "庄行", "柘林", "其他"};
    String[] nanhuiRegions = {" 航头", "惠南", "康桥", "临港新城", "芦潮港", "泥城", "新场", "周浦", "祝桥", "其他"};
    String[] chongmingRegions = {"堡镇", "城桥", "崇明", "崇明新城", "陈家镇", "长兴岛", "横沙岛", "其他"};
    /**
     * Source for the second region column each time the region popup opens. It starts as the
     * Pudong list, in line with regionStr's default.
     */
    String[] quanshanghais = pudongRegions;
    /**
     * District name saved as ItemBean.district and used as the prefix of the region text.
     */
    String regionStr = "浦东";

    List<Map<String, Object>> regionList;
    List<Map<String, Object>> quanshanghaiList;
    List<Map<String, Object>> rentalTypeList;
    List<Map<String, Object>> decorationList;
    List<Map<String, Object>> houseTypeList;
    List<Map<String, Object>> originList;
    /**
     * Adapter of the second region column; refreashRegion2List notifies it after quanshanghaiList
     * is refilled in place.
     */
    SimpleAdapter adapter;


    /**
     * Binds the form and wires the pickers and photo grid. It then fills defaults from preferences
     * and, when editing, from the passed listing. The listing is applied last, so its linkman and
     * origin override the preference defaults.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newitem_layout);
        helper = new CommonHelper(this);
        helper.setActionBar(this);

        final Toolbar toolbar = findViewById(R.id.nToolbar);
        toolbar.setTitle("");
        final TextView tv_toolbar = findViewById(R.id.tv_toolbar);
        tv_toolbar.setText("房源信息");
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        // Forward geocoder, used only when the village search returns no coordinates. Its results
        // arrive asynchronously in onGetGeoCodeResult.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

        gridView = findViewById(R.id.image_grid);
        mScrollView = findViewById(R.id.scScrollView);
        imageUrls = new ArrayList<>();
        imageBeans = new ArrayList<>();
        paths = new ArrayList<>();
        region = findViewById(R.id.et_region);
        village = findViewById(R.id.et_village);

        shi = findViewById(R.id.et_shi);
        ting = findViewById(R.id.et_ting);
        wei = findViewById(R.id.et_wei);
        decoration = findViewById(R.id.et_decoration);
        area = findViewById(R.id.et_area);
        floor = findViewById(R.id.et_floor);
        content = findViewById(R.id.et_content);
        tvDanwei = findViewById(R.id.tv_danwei);
        title = findViewById(R.id.et_title);
        description = findViewById(R.id.et_description);
        linkman = findViewById(R.id.et_linkman);
        phone = findViewById(R.id.et_phone);
        origin = findViewById(R.id.et_origin);
        houseType = findViewById(R.id.tv_houseTpye);

        // 实例化checkbox
        all = findViewById(R.id.cb_all);
        chuang = findViewById(R.id.cb_chuang);
        nuanqi = findViewById(R.id.cb_nuanqi);
        kuandai = findViewById(R.id.cb_kuandai);
        dianshi = findViewById(R.id.cb_dianshi);
        bingxiang = findViewById(R.id.cb_bingxiang);
        kongtiao = findViewById(R.id.cb_kongtiao);
        yigui = findViewById(R.id.cb_yigui);
        reshuiqi = findViewById(R.id.cb_reshuiqi);
        xiyiji = findViewById(R.id.cb_xiyiji);
        weibolu = findViewById(R.id.cb_weibolu);
        shafa = findViewById(R.id.cb_shafa);
        duwei = findViewById(R.id.cb_duwei);
        yangtai = findViewById(R.id.cb_yangtai);
        kezuofan = findViewById(R.id.cb_kezuofan);
        // The order of this list defines the facility codes. getFacilities writes each checked
        // box's index here and showHouseInfo checks boxes back by that index, so reordering
        // changes what saved listings mean.
        checkBoxes = new ArrayList<>();
        checkBoxes.add(chuang);
        checkBoxes.add(nuanqi);
        checkBoxes.add(kuandai);
        checkBoxes.add(dianshi);
        checkBoxes.add(bingxiang);
        checkBoxes.add(kongtiao);
        checkBoxes.add(reshuiqi);
        checkBoxes.add(xiyiji);
        checkBoxes.add(weibolu);
        checkBoxes.add(kezuofan);
        checkBoxes.add(duwei);
        checkBoxes.add(yangtai);
        checkBoxes.add(shafa);
        checkBoxes.add(yigui);


        // Current user, used to prefill the phone field. submitData reads this user's phone number
        // as the issuer, so submission expects a logged-in user.
        bmobUser = BmobUser.getCurrentUser();
        if (bmobUser != null) {
            phone.setText(bmobUser.getMobilePhoneNumber());
        }


        llHouseType1 = findViewById(R.id.ll_houseType1);
        llHouseType2 = findViewById(R.id.ll_houseType2);
        Intent intent = getIntent();
        // The caller's "from" extra chooses the rent type: "0" shows the room/hall/bath row for
        // whole-flat rent and "1" the room-type picker for shared rent. Any other value, or none,
        // leaves the code at 0 and the rows as the layout defines them.
        mfrom = intent.getStringExtra("from");
        if (mfrom != null) {
            switch (mfrom) {
                case "0":
                    rentalTypeItemCode = 0;
                    llHouseType1.setVisibility(View.GONE);
                    llHouseType2.setVisibility(View.VISIBLE);
                    break;
                case "1":
                    rentalTypeItemCode = 1;
                    llHouseType1.setVisibility(View.VISIBLE);
                    llHouseType2.setVisibility(View.GONE);
                    break;
            }

        }

        //监听checkbox
        all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Sets every box in checkBoxes to the master's new state, so unchecking all also
                // clears facilities that were chosen one by one.
                if (b) {
                    for (CheckBox cb : checkBoxes) {
                        cb.setChecked(true);
                    }
                } else {
                    for (CheckBox cb : checkBoxes) {
                        cb.setChecked(false);
                    }
                }
            }
        });


        //室、厅输入后焦点跳到下一项并选中文本
        shi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Marks shi to select all its text the next time it gains focus, so a retyped
                // digit replaces the old one.
                shi.setSelectAllOnFocus(true);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any text at all moves focus to ting with its text selected, so room, hall and
                // bath counts can be typed as three digits in a row; ting does the same for wei.
                if (editable.length() > 0) {
                    ting.setFocusable(true);
                    ting.setFocusableInTouchMode(true);
                    ting.setSelectAllOnFocus(true);
                    ting.requestFocus();
                }
            }
        });
        ting.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    wei.setFocusable(true);
                    wei.setFocusableInTouchMode(true);
                    wei.setSelectAllOnFocus(true);
                    wei.requestFocus();
                }
            }
        });


        // Placeholder that becomes grid position 0, the add tile. It must stay first for the
        // position arithmetic in the click handler and in dialog.
        ImageBean _imageBean = new ImageBean();
        _imageBean.setImageUrl("");
        imageBeans.add(_imageBean);
        gridAdapter = new GridAdapter(imageBeans, this);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Position 0 opens the selector; any other position asks whether to remove that
                // photo.
                if (i == 0) {
                    // Eight beans means the placeholder plus seven photos, the same cap that
                    // OpenImage uses when it limits the selection.
                    if (imageBeans.size() == 8) {
                        JUtils.Toast("最多添加7张照片");
                    } else {
                        OpenImage();
                    }
                } else {
                    dialog(i);
                }
            }
        });


        // Linkman and origin remembered from the last successful insert are prefilled here.
        pref = getSharedPreferences("mypref", MODE_PRIVATE);
        mLinkman = pref.getString("linkman", "");
        mOrigin = pref.getString("origin", "");
        linkman.setText(mLinkman);
        origin.setText(mOrigin);
        // Maps the saved origin text back to its index. Text not in origins, such as the empty
        // default, gives -1, which is clamped to 0.
        originItemCode = Math.max(Arrays.asList(origins).indexOf(mOrigin), 0);

        // showHouseInfo runs only after the grid adapter exists, because it notifies the adapter
        // when it adds the listing's photos.
        mItemBean = (ItemBean) intent.getSerializableExtra("itemBean");
        if (mItemBean != null) {
            showHouseInfo(mItemBean);
        }


    }

    /**
     * Opens the village search with the current text. The result returns under request code 2 and
     * is handled in onActivityResult.
     */
    public void SearchVillage(View view) {
        Intent intent = new Intent(this, SearchVillageActivity.class);
        intent.putExtra("village", village.getText());
        startActivityForResult(intent, 2);

    }


    /**
     * Loads an existing listing into the form and into the photo state. Each stored URL is added
     * both as a grid bean and to imageUrls, so the two stay aligned.
     */
    private void showHouseInfo(ItemBean item) {
        String _imageUrls = item.imageUrl;
        // imageUrl holds URLs each followed by ';', e.g. "a;b;". split drops the trailing empty
        // piece, giving two photos, and an empty string skips the loop.
        if (!_imageUrls.equals("")) {
            String[] images = _imageUrls.split(";");
            for (String image : images) {
                ImageBean _imageBean = new ImageBean();
                imageUrls.add(image);
                _imageBean.setImageUrl(image);
                imageBeans.add(_imageBean);
            }
            gridAdapter.notifyDataSetChanged();
        }
        rentalTypeItemCode = item.rentalType;
        region.setText(item.region);
        regionStr = item.district;
        village.setText(item.village);
        if (item.latlng != null) {
            mlatitude = item.latlng.getLatitude();
            mlongitude = item.latlng.getLongitude();
        }
        // Whole-flat house types are built as shi+"室"+ting+"厅"+wei+"卫", so for "2室1厅1卫" the
        // characters at 0, 2 and 4 give 2, 1 and 1. This assumes single-digit counts.
        if (item.rentalType == 1) {
            houseType.setText(item.houseType);
        } else {
            shi.setText(item.houseType.substring(0, 1));
            ting.setText(item.houseType.substring(2, 3));
            wei.setText(item.houseType.substring(4, 5));
        }
        llHouseType1.setVisibility(item.rentalType == 1 ? View.VISIBLE : View.GONE);
        llHouseType2.setVisibility(item.rentalType == 1 ? View.GONE : View.VISIBLE);
        // decoration and origin are indices into decorations and origins and must fall within
        // those arrays.
        decoration.setText(decorations[item.decoration]);
        decorationItemCode = item.decoration;
        area.setText(item.area.toString());
        floor.setText(item.floor);
        content.setText(item.content.toString());
        tvDanwei.setText(item.unit);
        title.setText(item.title);
        description.setText(item.description);
        linkman.setText(item.linkman);
        phone.setText(item.phone);
        origin.setText(origins[item.origin]);
        originItemCode = item.origin;

        // facilities holds box indices each followed by ',', e.g. "0,3," checks the first and
        // fourth boxes in checkBoxes. An empty string splits to one empty piece, which the check
        // skips.
        String[] _facilities = item.facilities.split(",");
        for (CheckBox cb : checkBoxes) {
            cb.setChecked(false);
        }
        for (String fa : _facilities) {
            if (!fa.equals("")) {
                checkBoxes.get(Integer.parseInt(fa)).setChecked(true);
            }
        }
    }


    /**
     * Asks before removing the photo at a grid position. Because of the placeholder at position 0,
     * that photo's uploaded URL sits at position - 1 in imageUrls.
     */
    protected void dialog(final int position) {
        final SelfDialog dialog = new SelfDialog(NewItemActivity.this);
        dialog.setTitle("提示");
        dialog.setMessage("确认移除该照片吗？");
        dialog.setYesOnclickListener("确定", new SelfDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                // Removal waits for the upload so that imageUrls, which handler appends to, is not
                // changed while a batch is pending.
                if (uploadComplete) {
                    imageBeans.remove(position);
                    // The size check keeps remove from being called on an empty list when no URL
                    // has been stored yet.
                    if (imageUrls.size() > 0) {
                        imageUrls.remove(position - 1);
                    }
                    gridAdapter.notifyDataSetChanged();
                } else {
                    JUtils.Toast("照片上传中，无法删除");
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
     * Launches the multi-image selector with a camera tile; the result returns in onActivityResult
     * under REQUEST_IMAGE.
     */
    public void OpenImage() {
        MultiImageSelector selector = MultiImageSelector.create();
        selector.showCamera(true);
        // Remaining slots out of seven, where the + 1 accounts for the placeholder: with three
        // photos (size 4), 7 - 4 + 1 = 4 more may be picked.
        selector.count(7 - imageBeans.size() + 1);
        selector.single();
        selector.multi();

        selector.start(this, REQUEST_IMAGE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                // Replaces paths with the chosen local files. onResume, which runs after this
                // callback, adds them to the grid while myAsyncTask prepares and uploads them.
                paths = data.getStringArrayListExtra("select_result");
                progressView = findViewById(R.id.progress_view);
                if (JUtils.isNetWorkAvilable()) {
                    // Set before the task starts, so removal and submission are blocked at once.
                    uploadComplete = false;
                    new myAsyncTask().execute();
                } else {
                    // Nothing is uploaded, so nothing is shown or waited for.
                    paths = null;
                    JUtils.Toast(getResources().getString(R.string.noNetworkTips));
                }

            }
        } else if (requestCode == 2) {
            // Result of SearchVillage. A "latitude" of "0" means the search gave no coordinates,
            // so the village name is geocoded within Shanghai; otherwise both values are parsed
            // directly.
            if (!data.getStringExtra("village").equals("")) {
                village.setText(data.getStringExtra("village"));
                if (data.getStringExtra("latitude").equals("0")) {
                    mSearch.geocode(new GeoCodeOption().city("上海").address(data.getStringExtra("village")));
                } else {
                    mlatitude = Double.parseDouble(data.getStringExtra("latitude"));
                    mlongitude = Double.parseDouble(data.getStringExtra("longitude"));
                }
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (JUtils.isNetWorkAvilable()) {
            if (paths != null) {
                for (String pathImage : paths) {
                    ImageBean _imageBean = new ImageBean();
                    _imageBean.setImageUrl("file://" + pathImage);
                    imageBeans.add(_imageBean);
                }
                gridAdapter.notifyDataSetChanged();
            }

        }


        // Reports the resumed page to the analytics SDK; onPause reports the matching pause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * Prepares the photos in paths off the main thread, then starts the batch upload from
     * onPostExecute on the main thread.
     */
    class myAsyncTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... voids) {
            // Works on an array copy of paths. mNewPaths keeps the same order, so the uploaded
            // files follow the order of the selection.
            int size = paths.size();
            String mPaths[] = new String[size];
            paths.toArray(mPaths);
            String[] mNewPaths = new String[size];
            List<String> newPaths = new ArrayList<>();
            for (String filePath : mPaths) {
                File file = new File(filePath);
                String newPath = null;
                try {
                    /**加水印**/
                    if (CommonHelper.getFileSize(file) > 100 * 1024) {
                        // Files over 100 * 1024 = 102400 bytes are downscaled by getSmallBitmap,
                        // watermarked at the bottom right with offsets 10, 10 and saved as a copy.
                        // Smaller files are uploaded unchanged.
                        Bitmap bitmap = ImageUtil.createWaterMaskRightBottom(NewItemActivity.this, CommonHelper.getSmallBitmap(filePath), BitmapFactory.decodeResource(getResources(), R.mipmap.watermark), 10, 10);
                        newPath = saveBitmap(bitmap, file.getName());
                    } else {
                        newPath = filePath;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An exception leaves newPath null, which the return below treats as a failed
                // batch.
                newPaths.add(newPath);
            }
            newPaths.toArray(mNewPaths);
            // A photo that could not be read or copied fails the whole batch.
            return newPaths.contains(null) ? null : mNewPaths;
        }

        @Override
        protected void onPostExecute(final String[] strings) {
            // Cleared on the main thread, which reads the list in onResume.
            paths.clear();
            // Null means at least one photo failed to prepare. The busy flag is reset so the user
            // can remove photos and submit again.
            if (strings == null) {
                JUtils.Toast("照片获取失败，请删除后重试");
                uploadComplete = true;
            } else {
                // Uploads all prepared files in one batch. On completion the URLs are posted to
                // handler, which appends them and clears the busy state.
                BmobFile.uploadBatch(strings, new UploadBatchListener() {

                    @Override
                    public void onSuccess(List<BmobFile> files, List<String> urls) {
                        //1、files-上传完成后的BmobFile集合，是为了方便大家对其上传后的数据进行操作，例如你可以将该文件保存到表中
                        //2、urls-上传文件的完整url地址
                        if (urls.size() == strings.length) {//如果数量相等，则代表文件全部上传完成
                            JUtils.Toast("照片上传成功");
                            Message message = new Message();
                            message.obj = urls;
                            handler.sendMessage(message);
                            // Removes the temporary watermarked copies once their upload has
                            // succeeded.
                            deleteImages(strings);
                        }
                    }

                    @Override
                    public void onError(int statuscode, String errormsg) {
                        // On failure the busy flag is reset and no URLs are added.
                        JUtils.Toast("照片上传失败，请删除后重试");
                        uploadComplete = true;
                    }

                    @Override
                    public void onProgress(int i, int i1, int i2, int i3) {
                    }
                });
            }
        }
    }


    /**
     * Stores the geocoded village position. A null result or any error leaves the previous
     * coordinates in place.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        if (geoCodeResult != null && geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
            mlatitude = geoCodeResult.getLocation().latitude;
            mlongitude = geoCodeResult.getLocation().longitude;
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
    }


    /**
     * Called with the array that was uploaded, which can mix copies written by saveBitmap with
     * untouched original files.
     */
    private void deleteImages(String[] listPaths) {
        for (String imgPath : listPaths) {
            File file = new File(imgPath);
            // Only the watermarked copies that saveBitmap wrote; the user's own photos stay.
            if (file.getParent().equals(Environment.getExternalStorageDirectory().getPath() + "/milizu")) {
                file.delete();
            }
        }

    }


    /**
     * 保存到SD卡
     *
     * @param bitName 文件名
     */
    private String saveBitmap(Bitmap bitmap, String bitName) throws IOException {
        // A folder of the app's own, so that no copy takes the place of a photo of the same name.
        String _filePath = Environment.getExternalStorageDirectory().getPath() + "/milizu/" + bitName;
        // Creates the app folder when it is missing; mkdir makes just this one level under the
        // external storage root.
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/milizu");
        if (!dir.exists()) {
            dir.mkdir();
        }

        if (dir.exists() && dir.canWrite()) {
            File file = new File(_filePath);
            // An older copy of the same name is deleted first, so the new JPEG replaces it.
            if (file.exists()) {
                file.delete();
            }

            FileOutputStream out;
            try {
                out = new FileOutputStream(file);
                // Writes JPEG at quality 50. flush runs only if compress reports success, and the
                // stream is closed in either case.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out)) {
                    out.flush();
                }
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return _filePath;
    }

    /**
     * Home goes through the discard confirmation and the fabuxuzi item shows the posting rules;
     * other items fall back to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            result = true;
            back();
        } else if (item.getItemId() == R.id.fabuxuzi) {
            result = true;
            fabuxuzhi();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Confirms leaving, since the form is saved nowhere until it is submitted. Yes finishes the
     * activity; no only closes the dialog.
     */
    private void back() {
        final SelfDialog dialog = new SelfDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("尚未发布，是否放弃？");
        dialog.setYesOnclickListener("是", new SelfDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                NewItemActivity.this.finish();
                dialog.dismiss();
            }
        });
        dialog.setNoOnclickListener("否", new SelfDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Handler of the submit button. Checks run in order: network, pending upload, the day's count,
     * then the required fields region, decoration, rent, title and origin. The first failure shows
     * a toast and stops.
     */
    public void submitData(View view) {
        if (!JUtils.isNetWorkAvilable()) {
            JUtils.Toast(getResources().getString(R.string.noNetworkTips));
        } else if (!uploadComplete) {
            JUtils.Toast("照片上传中，请稍候...");
        } else {
            // Current date as yyyy-MM-dd, passed with the user's phone to getCountForDay.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String _curDate = dateFormat.format(new Date());
            int _count = getCountForDay(bmobUser.getMobilePhoneNumber(), _curDate);

            if (_count == 10) {
                JUtils.Toast("已达今日发布上限(10条),明日再来吧~");
            } else if (region.getText().toString().equals("")) {
                JUtils.Toast("请选择区域");
            } else if (decoration.getText().toString().equals("")) {
                JUtils.Toast("请选择装修情况");
            } else if (content.getText().toString().equals("")) {
                JUtils.Toast("请输入租金");
            } else if (title.getText().toString().equals("")) {
                JUtils.Toast("请输入标题");
            } else if (origin.getText().toString().equals("")) {
                JUtils.Toast("请选择来源");
            } else {
                ItemBean itemBean = new ItemBean();
                int _rentalType = rentalTypeItemCode;
                String _region = region.getText().toString();
                String _village = village.getText().toString();

                // Whole-flat rent builds the house type from the three counts, with blank ones
                // becoming 0, e.g. 2, blank, 1 gives "2室0厅1卫". Shared rent takes the picker text
                // as it is.
                String _shi = "0", _ting, _wei, _houseType;
                if (rentalTypeItemCode == 0) {
                    if (shi.getText().toString().equals("")) {
                        _shi = "0";
                    } else {
                        _shi = shi.getText().toString();
                    }
                    if (ting.getText().toString().equals("")) {
                        _ting = "0";
                    } else {
                        _ting = ting.getText().toString();
                    }
                    if (wei.getText().toString().equals("")) {
                        _wei = "0";
                    } else {
                        _wei = wei.getText().toString();
                    }
                    _houseType = _shi + "室" + _ting + "厅" + _wei + "卫";
                } else {
                    _houseType = houseType.getText().toString();
                }


                int _decoration = decorationItemCode;
                int _area;
                // Blank area is saved as 0; other text is parsed as an integer, as is the rent
                // below, which the checks above keep from being blank.
                if (area.getText().toString().equals("")) {
                    _area = 0;
                } else {
                    _area = Integer.parseInt(area.getText().toString());
                }
                String _floor = floor.getText().toString();
                String _content = content.getText().toString();
                String _unit = tvDanwei.getText().toString();

                String _title = title.getText().toString();
                String _description = description.getText().toString();
                String _linkman = linkman.getText().toString();
                String _phone = phone.getText().toString();
                int _origin = originItemCode;

                itemBean.rentalType = _rentalType;
                itemBean.city = "上海市";
                itemBean.district = regionStr;
                itemBean.region = _region;
                itemBean.village = _village;
                if (rentalTypeItemCode == 0) {
                    // houseCode carries the room count, set only for whole-flat rent.
                    itemBean.houseCode = Integer.parseInt(_shi);
                }
                itemBean.houseType = _houseType;
                itemBean.decoration = _decoration;
                itemBean.area = _area;
                itemBean.floor = _floor;
                itemBean.content = Integer.parseInt(_content);
                itemBean.unit = _unit;
                itemBean.title = _title;
                itemBean.description = _description;
                itemBean.linkman = _linkman;
                itemBean.phone = _phone;
                itemBean.origin = _origin;
                // imageUrls joined by getImageUrls, in the order the grid shows them.
                itemBean.imageUrl = getImageUrls();
                itemBean.isCertification = false;
                itemBean.isPass = true;
                itemBean.isRecommend = false;
                itemBean.isTop = false;
                itemBean.issuer = bmobUser.getMobilePhoneNumber();
                itemBean.facilities = getFacilities();
                // Arguments go longitude, then latitude; both are still 0 if no location was
                // found.
                itemBean.latlng = new BmobGeoPoint(mlongitude, mlatitude);

                // When editing, the top, certification and recommendation flags are copied from
                // the stored listing, so the edit keeps them instead of the defaults set above.
                if (mItemBean != null) {
                    itemBean.isTop = mItemBean.isTop;
                    itemBean.isCertification = mItemBean.isCertification;
                    itemBean.isRecommend = mItemBean.isRecommend;
                    // Submission is refused when none of the compared fields changed. Phone, unit,
                    // district and coordinates are outside this comparison, so a change to those
                    // alone counts as no change.
                    if (mItemBean.imageUrl.equals(itemBean.imageUrl) &&
                            mItemBean.rentalType.equals(itemBean.rentalType) &&
                            mItemBean.region.equals(itemBean.region) &&
                            mItemBean.village.equals(itemBean.village) &&
                            mItemBean.houseType.equals(itemBean.houseType) &&
                            mItemBean.decoration.equals(itemBean.decoration) &&
                            mItemBean.area.equals(itemBean.area) &&
                            mItemBean.floor.equals(itemBean.floor) &&
                            mItemBean.content.equals(itemBean.content) &&
                            mItemBean.facilities.equals(itemBean.facilities) &&
                            mItemBean.title.equals(itemBean.title) &&
                            mItemBean.description.equals(itemBean.description) &&
                            mItemBean.linkman.equals(itemBean.linkman) &&
                            mItemBean.origin.equals(itemBean.origin)) {
                        JUtils.Toast("暂无修改任何内容，无法提交");
                    } else {
                        updateData(itemBean);
                    }
                } else {
                    insertData(itemBean);
                }


            }
        }
    }


    /**
     * 查询表中是否有该标题
     */
    private void isHaveTitle(final ItemBean itemBean, String title) {
        // Shows a modal progress dialog, then queries listings whose title equals the given one.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("提交数据中...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        BmobQuery<ItemBean> bmobQuery = new BmobQuery<>();
        bmobQuery.addWhereEqualTo("title", title);
        bmobQuery.findObjects(new FindListener<ItemBean>() {
            @Override
            public void done(List<ItemBean> list, BmobException e) {
                progressDialog.dismiss();
                // On success the count and the pending item go to handler2. On a query error the
                // progress dialog closes and nothing else happens.
                if (e == null) {
                    Message msg = new Message();
                    msg.arg1 = list.size();
                    msg.obj = itemBean;
                    handler2.sendMessage(msg);
                }
            }
        });

    }


    /**
     * Writes the form over the edited record by its object id and opens MyIssueActivity on
     * success. Preferences are not updated on this path.
     */
    private void updateData(ItemBean itemBean) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("提交数据中...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        itemBean.update(mItemBean.getObjectId(), new UpdateListener() {

            @Override
            public void done(BmobException e) {
                progressDialog.dismiss();
                if (e == null) {
                    JUtils.Toast("房源信息更新成功");
                    Intent intent = new Intent(NewItemActivity.this, MyIssueActivity.class);
                    startActivity(intent);
                } else {
                    JUtils.Toast("房源信息更新失败");
                }
            }
        });
    }


    /**
     * 保存一条新的房源数据
     */
    public void insertData(ItemBean itemBean) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("提交数据中...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        // Saves a new record. On success the linkman and origin are remembered for the next form
        // before MyIssueActivity opens.
        itemBean.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                progressDialog.dismiss();
                if (e == null) {
                    SaveSharedPreferences();
                    JUtils.Toast("房源信息发布成功");
                    Intent intent = new Intent(NewItemActivity.this, MyIssueActivity.class);
                    startActivity(intent);
                } else {
                    JUtils.Toast("房源信息发布失败");
                }
            }

        });
    }

    /**
     * Writes only the values that differ from those loaded in onCreate; apply commits them in the
     * background.
     */
    private void SaveSharedPreferences() {
        SharedPreferences.Editor editor = pref.edit();
        if (!mLinkman.equals(linkman.getText().toString())) {
            editor.putString("linkman", linkman.getText().toString());
        }
        if (!mOrigin.equals(origin.getText().toString())) {
            editor.putString("origin", origin.getText().toString());
        }
        editor.apply();
    }

    /**
     * 获取上传图片的地址
     */
    private String getImageUrls() {
        // Each URL is followed by ';', e.g. two URLs give "u1;u2;" and none gives "".
        // showHouseInfo splits this format back into URLs.
        mImageUrl = "";
        for (String s : imageUrls) {
            mImageUrl += s + ";";
        }

        return mImageUrl;
    }


    /**
     * 获取一天发布的条数（当前固定返回0）
     */
    private int getCountForDay(String phone, String CurDate) {
        return 0;
    }


    /**
     * The hardware back key goes through the same discard confirmation as the toolbar home button.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 获取房子基础设施
     */
    private String getFacilities() {
        // Indices of the checked boxes in checkBoxes, each followed by ',', e.g. boxes 0 and 3
        // give "0,3,". None checked gives "".
        facilities = "";
        for (int i = 0; i < checkBoxes.size(); i++) {
            if (checkBoxes.get(i).isChecked()) {
                facilities = facilities + i + ",";
            }
        }
        return facilities;
    }


    /**
     * Fills the popup's first list with decorations. Picking one sets the text and sets
     * decorationItemCode to its index.
     */
    public void showDecorationDialog(View view) {
        showPopupWindow(view);
        decorationList = new ArrayList<>();
        for (int i = 0; i < decorations.length; i++) {
            Map<String, Object> filteritem = new HashMap<>();
            filteritem.put("regionItem", decorations[i]);
            decorationList.add(filteritem);
        }
        SimpleAdapter adapter = new SimpleAdapter(this, decorationList, R.layout.filteritem_layout,
                new String[]{"regionItem"}, new int[]{R.id.regionItem});
        list1.setAdapter(adapter);
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                decoration.setText(decorationList.get(i).get("regionItem").toString());
                decorationItemCode = i;
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Room-type picker for shared rent. Only the label is kept, and submitData saves it as
     * houseType.
     */
    public void showHouseTypeDialog(View view) {
        showPopupWindow(view);
        houseTypeList = new ArrayList<>();
        for (int i = 0; i < houseTypes.length; i++) {
            Map<String, Object> filteritem = new HashMap<>();
            filteritem.put("regionItem", houseTypes[i]);
            houseTypeList.add(filteritem);
        }
        SimpleAdapter adapter = new SimpleAdapter(this, houseTypeList, R.layout.filteritem_layout,
                new String[]{"regionItem"}, new int[]{R.id.regionItem});
        list1.setAdapter(adapter);
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                houseType.setText(houseTypeList.get(i).get("regionItem").toString());
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Origin picker; it sets the text and originItemCode. The index is saved with the listing, and
     * the text is saved in preferences.
     */
    public void showOriginDialog(View view) {
        showPopupWindow(view);
        originList = new ArrayList<>();
        for (int i = 0; i < origins.length; i++) {
            Map<String, Object> filteritem = new HashMap<>();
            filteritem.put("regionItem", origins[i]);
            originList.add(filteritem);
        }
        SimpleAdapter adapter = new SimpleAdapter(this, originList, R.layout.filteritem_layout,
                new String[]{"regionItem"}, new int[]{R.id.regionItem});
        list1.setAdapter(adapter);
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                origin.setText(originList.get(i).get("regionItem").toString());
                originItemCode = i;
                popupWindow.dismiss();
            }
        });
    }


    /**
     * Two-column region picker: the first list shows districts and the second the areas of the
     * chosen district. Tapping an area sets the region text and closes the popup.
     */
    public void showRegionDialog(View view) {
        showPopupWindow(view);
        regionList = new ArrayList<>();
        for (int i = 0; i < regions.length; i++) {
            Map<String, Object> filteritem = new HashMap<>();
            filteritem.put("regionItem", regions[i]);
            regionList.add(filteritem);
        }

        // Rebuilt from quanshanghais each time the popup opens, so the second column starts with
        // the Pudong areas.
        quanshanghaiList = new ArrayList<>();
        for (int i = 0; i < quanshanghais.length; i++) {
            Map<String, Object> filteritem = new HashMap<>();
            filteritem.put("regionItem", quanshanghais[i]);
            quanshanghaiList.add(filteritem);
        }
        list2.setVisibility(View.VISIBLE);
        SimpleAdapter adapter = new SimpleAdapter(this, regionList, R.layout.filteritem_layout, new String[]{"regionItem"},
                new int[]{R.id.regionItem});
        list1.setAdapter(adapter);
        // Binds the second column to quanshanghaiList. Later district taps refill that same list
        // object, so the adapter shows the new areas without being rebound.
        initRegion2List();
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The case number is the position in regions, so each case must use the area array
                // of the district at that position.
                switch (i) {
                    case 0:
                        quanshanghaiList.clear();
                        for (int j = 0; j < pudongRegions.length; j++) {
                            Map<String, Object> filteritem = new HashMap<>();
                            filteritem.put("regionItem", pudongRegions[j]);
                            quanshanghaiList.add(filteritem);
                            // Sets regionStr to the tapped district and notifies the adapter; both
                            // steps run on every pass of the loop.
                            regionStr = regionList.get(i).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 1:
                        quanshanghaiList.clear();
                        for (int j = 0; j < minhangRegions.length; j++) {
                            Map<String, Object> filteritem = new HashMap<>();
                            filteritem.put("regionItem", minhangRegions[j]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(i).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 2:
                        quanshanghaiList.clear();
                        for (int j = 0; j < xuhuiRegions.length; j++) {
                            Map<String, Object> filteritem = new HashMap<>();
                            filteritem.put("regionItem", xuhuiRegions[j]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(i).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 3:
                        quanshanghaiList.clear();
                        for (int j = 0; j < changningRegions.length; j++) {
                            Map<String, Object> filteritem = new HashMap<>();
                            filteritem.put("regionItem", changningRegions[j]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(i).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 4:
                        quanshanghaiList.clear();
                        for (int j = 0; j < putuoRegions.length; j++) {
                            Map<String, Object> filteritem = new HashMap<>();
                            filteritem.put("regionItem", putuoRegions[j]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(i).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 5:
                        quanshanghaiList.clear();
                        for (int j = 0; j < jinganRegions.length; j++) {
                            Map<String, Object> filteritem = new HashMap<>();
                            filteritem.put("regionItem", jinganRegions[j]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(i).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 6:
                        quanshanghaiList.clear();
                        for (int j = 0; j < luwanRegions.length; j++) {
                            Map<String, Object> filteritem = new HashMap<>();
                            filteritem.put("regionItem", luwanRegions[j]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(i).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 7:
                        quanshanghaiList.clear();
                        for (int j = 0; j < huangpuRegions.length; j++) {
                            Map<String, Object> filteritem = new HashMap<>();
                            filteritem.put("regionItem", huangpuRegions[j]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(i).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 8:
                        quanshanghaiList.clear();
                        for (int j = 0; j < zhabeiRegions.length; j++) {
                            Map<String, Object> filteritem = new HashMap<>();
                            filteritem.put("regionItem", zhabeiRegions[j]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(i).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 9:
                        quanshanghaiList.clear();
                        for (int j = 0; j < hongkouRegions.length; j++) {
                            Map<String, Object> filteritem = new HashMap<>();
                            filteritem.put("regionItem", hongkouRegions[j]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(i).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 10:
                        quanshanghaiList.clear();
                        for (int j = 0; j < yangpuRegions.length; j++) {
                            Map<String, Object> filteritem = new HashMap<>();
                            filteritem.put("regionItem", yangpuRegions[j]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(i).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 11:
                        quanshanghaiList.clear();
                        for (int j = 0; j < baoshanRegions.length; j++) {
                            Map<String, Object> filteritem = new HashMap<>();
                            filteritem.put("regionItem", baoshanRegions[j]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(i).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 12:
                        quanshanghaiList.clear();
                        for (int j = 0; j < jiadingRegions.length; j++) {
                            Map<String, Object> filteritem = new HashMap<>();
                            filteritem.put("regionItem", jiadingRegions[j]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(i).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 13:
                        quanshanghaiList.clear();
                        for (int j = 0; j < qingpuRegions.length; j++) {
                            Map<String, Object> filteritem = new HashMap<>();
                            filteritem.put("regionItem", qingpuRegions[j]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(i).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 14:
                        quanshanghaiList.clear();
                        for (int j = 0; j < songjiangRegions.length; j++) {
                            Map<String, Object> filteritem = new HashMap<>();
                            filteritem.put("regionItem", songjiangRegions[j]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(i).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 15:
                        quanshanghaiList.clear();
                        for (int j = 0; j < jinshanRegions.length; j++) {
                            Map<String, Object> filteritem = new HashMap<>();
                            filteritem.put("regionItem", jinshanRegions[j]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(i).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 16:
                        quanshanghaiList.clear();
                        for (int j = 0; j < fengxianRegions.length; j++) {
                            Map<String, Object> filteritem = new HashMap<>();
                            filteritem.put("regionItem", fengxianRegions[j]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(i).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 17:
                        quanshanghaiList.clear();
                        for (int j = 0; j < nanhuiRegions.length; j++) {
                            Map<String, Object> filteritem = new HashMap<>();
                            filteritem.put("regionItem", nanhuiRegions[j]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(i).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                    case 18:
                        quanshanghaiList.clear();
                        for (int j = 0; j < chongmingRegions.length; j++) {
                            Map<String, Object> filteritem = new HashMap<>();
                            filteritem.put("regionItem", chongmingRegions[j]);
                            quanshanghaiList.add(filteritem);
                            regionStr = regionList.get(i).get("regionItem").toString();
                            refreashRegion2List();
                        }
                        break;
                }
            }
        });

        list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The region text joins district and area with '-', e.g. "闵行-七宝".
                region.setText(regionStr + "-" + quanshanghaiList.get(i).get("regionItem").toString());
                popupWindow.dismiss();
            }
        });

    }

    /**
     * Creates the second column's adapter over quanshanghaiList and keeps it in the adapter field
     * for refreashRegion2List.
     */
    private void initRegion2List() {
        adapter = new SimpleAdapter(this, quanshanghaiList, R.layout.filteritem_layout, new String[]{"regionItem"},
                new int[]{R.id.regionItem});
        list2.setAdapter(adapter);
    }

    /**
     * Refreshes the second column after quanshanghaiList was changed in place.
     */
    private void refreashRegion2List() {
        adapter.notifyDataSetChanged();
    }


    /**
     * 发布须知
     */
    private void fabuxuzhi() {
        // Shows the posting rules with a single acknowledge button; it is opened from the fabuxuzi
        // menu item.
        final SelfDialog2 dialog = new SelfDialog2(this);
        dialog.setTitle("发布须知");
        dialog.setMessage("1.中介冒充个人发布的信息，必删除，如果发现多次，则拉黑；\n2.冒用他人电话发布的信息，一经举报，删除后并上报公安部门；\n3.上传的图片与房源描述或有广告标识的信息，必删除；\n4.被3个不同用户举报的信息，必删除；\n5.发布信息的内容与出租类别不符的信息，必删除；\n6.发布标题和小区名称等出现手机号码，审核不予通过。");
        dialog.setYesOnclickListener("我知道了", new SelfDialog2.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }




    /**
     * Builds a new bottom popup from popwindows_layout on each call, dims the activity window and
     * rebinds list1 and list2 to this popup's lists; callers then fill those lists.
     */
    public void showPopupWindow(View view) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindows_layout, null);
        // The final true makes the popup focusable, so it takes touch and key input while it is
        // shown.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int height = metric.heightPixels; // 屏幕高度（像素）
        // Popup height is 60% of the screen height, formatted to a whole number of pixels, e.g.
        // 1920 gives 1152.
        popupWindow.setHeight(Integer.parseInt(new DecimalFormat("0").format(height * 0.6)));

        popupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.color.toolbar_white));
        // Dims the activity to half opacity; poponDismissListener restores full opacity when the
        // popup closes.
        backgroundAlpha(0.5f);
        popupWindow.setAnimationStyle(R.style.AnimationPreview);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new poponDismissListener());
        // The lists are looked up after showing. showRegionDialog makes list2 visible; the other
        // pickers leave it as the layout sets it.
        list1 = contentView.findViewById(R.id.list1);
        list2 = contentView.findViewById(R.id.list2);
    }

    /**
     * Restores the window alpha that showPopupWindow lowered.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**
     * Changes the attributes of the whole activity window, which is how everything behind the
     * popup is dimmed.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);

    }

    /**
     * Inflates menu_fabu, which holds the fabuxuzi item handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fabu, menu);
        return true;
    }
}
