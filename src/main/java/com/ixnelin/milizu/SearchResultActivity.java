/*
 * Lets the user search rental listings held on Bmob and page through the matches, while keeping a
 * local record of past searches and of opened listings. A search builds one Bmob query: the
 * listing must be approved, its rentalType must not be 2, and the text must appear in its title,
 * region, village or description. queryData sends that query, and the returned page reaches the
 * Handler, which appends it to itemBeans and updates the list, footer and empty-state views.
 * curPage, itemBeans and loadingMore are shared by the search box, the scroll listener, the footer
 * retry and the query callback. STATE_INIT resets them, while STATE_MORE continues from them. Past
 * search texts and opened listings are stored in the SQLite database mulizu.db, and up to seven
 * recent searches are shown whenever the search box is empty.
 */
package com.ixnelin.milizu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jude.utils.JUtils;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;
import com.ixnelin.common.AppContext;
import com.ixnelin.common.CommonAdapter;
import com.ixnelin.common.CommonHelper;
import com.ixnelin.common.SelfDialog;
import com.ixnelin.common.ViewHolder;
import com.ixnelin.entity.HistoryBean;
import com.ixnelin.entity.ItemBean;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends AppCompatActivity {
    PullToRefreshListView pullToRefreshListView;
    ListView listView;
    CircularProgressView progressView;
    SQLiteDatabase db;
    TextView tvEmpty, tv_clear;
    LinearLayout mFooterParent;
    ProgressBar pbloading;
    TextView tvLoadMsg;
    View mFooter;
    EditText etSearch;
    TextView tvNoResult;
    LinearLayout historyLinearLayout;
    ListView list1;
    CommonHelper helper;
    /**
     * Backing list of itemAdapter, so it is cleared and appended in place and never replaced; the
     * adapter would keep showing a replaced list.
     */
    List<ItemBean> itemBeans;
    /**
     * Backing list of historyAdapter. QueryHistory only appends to it, so callers clear it first
     * to avoid duplicated rows.
     */
    List<HistoryBean> historyBeans;
    CommonAdapter<ItemBean> itemAdapter;
    CommonAdapter<HistoryBean> historyAdapter;
    /**
     * Last trimmed search text. queryData filters on it and builds the no-result message from it,
     * and saveHistory stores it.
     */
    String queryString;
    String mfrom;
    /**
     * True only while a STATE_MORE query is outstanding, which keeps repeated last-item events
     * from requesting the same page twice.
     */
    boolean loadingMore;
    /**
     * Created with no Looper while the activity is being constructed, so handleMessage runs on
     * that thread's looper and may touch views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The page of results passed by the findObjects callback in queryData.
            List<ItemBean> msgobj = (List<ItemBean>) msg.obj;
            for (ItemBean itemBean : msgobj) {
                itemBeans.add(itemBean);
            }
            setOrRefreshAdapter();
            tvEmpty.setVisibility(View.GONE);
            // A page shorter than limit means the server has no more rows. For example, 13 results
            // against a limit of 20 hides the footer. A new STATE_INIT search shows it again.
            if (msgobj.size() < limit) mFooter.setVisibility(View.GONE);
            if (itemBeans.size() == 0) tvNoResult.setVisibility(View.VISIBLE);
            else tvNoResult.setVisibility(View.GONE);
            // The two lists are equal only when itemBeans holds exactly this page, which happens
            // on the first page of a fresh search, so that case scrolls back to the top.
            if (itemBeans.equals(msgobj)) listView.setSelection(0);
            progressView.setVisibility(View.GONE);
            // After results arrive, pulling is switched off. Later pages then load only through
            // the last-item listener or the footer retry.
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            pullToRefreshListView.onRefreshComplete();
        }
    };
    /**
     * Page size, used for setLimit, for the skip offset and for the end-of-results test in the
     * Handler.
     */
    int limit = 20;
    /**
     * Number of pages loaded so far. It is raised only on success, so the skip for a page is limit
     * * curPage. After two pages, the next skip is 40.
     */
    int curPage = 0;
    /**
     * The actionType values passed to queryData: STATE_INIT is a fresh search that resets paging,
     * and STATE_MORE appends the next page.
     */
    final static int STATE_INIT = 0;
    final static int STATE_MORE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.serachresult_layout);

        itemBeans = new ArrayList<>();
        historyBeans = new ArrayList<>();
        helper = new CommonHelper(this);

        CommonHelper.setActionBar(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        pullToRefreshListView = findViewById(R.id.lv_serachresult);
        historyLinearLayout = findViewById(R.id.historyLinearLayout);
        list1 = findViewById(R.id.list1);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setVisibility(View.GONE);
        // Pauses image loading while the list scrolls or flings.
        pullToRefreshListView.setOnScrollListener(new PauseOnScrollListener(AppContext.getImageLoader(), true, true));
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        //listview footer
        mFooter = LayoutInflater.from(this).inflate(R.layout.layout_footer_listview, null);
        pbloading = mFooter.findViewById(R.id.pb_loading);
        tvLoadMsg = mFooter.findViewById(R.id.tv_loadMsg);
        mFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries only when the footer shows the failure text set by queryData. Any other
                // footer state ignores the click, and the literal must match that text exactly.
                if (tvLoadMsg.getText().equals("加载失败，点击重试")) {
                    pbloading.setVisibility(View.VISIBLE);
                    tvLoadMsg.setText("加载中...");
                    // curPage was not advanced by the failed request, so the retry asks for the
                    // same page again.
                    queryData(curPage, STATE_MORE);
                }
            }
        });
        mFooterParent = new LinearLayout(this);
        mFooterParent.setGravity(Gravity.CENTER);
        // The footer sits inside a wrapper layout, so mFooter can be set to GONE without removing
        // the list's footer row. That row is added as not selectable.
        mFooterParent.addView(mFooter, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.addFooterView(mFooterParent, null, false);

        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // This is the load-more path: existing results are kept and the next page is
                // appended; not while a page is on its way.
                if (loadingMore) return;
                pbloading.setVisibility(View.VISIBLE);
                tvLoadMsg.setText("加载中...");
                queryData(curPage, STATE_MORE);
            }
        });


        helper.setPulltoRefreshLable(this, pullToRefreshListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter position is shifted down by one before indexing itemBeans. The code
                // relies on exactly one row sitting above the first result.
                String _objectid = itemBeans.get(i - 1).getObjectId();
                String _title = itemBeans.get(i - 1).title;
                String _region = itemBeans.get(i - 1).region;
                String _content = itemBeans.get(i - 1).content.toString();
                String _unit = itemBeans.get(i - 1).unit;
                // Keeps only the first of the semicolon-separated image URLs. For example,
                // "a.jpg;b.jpg" gives "a.jpg".
                String s = itemBeans.get(i - 1).imageUrl == "" ? "" : itemBeans.get(i - 1).imageUrl.split(";")[0];
                db = openOrCreateDatabase("mulizu.db", Context.MODE_PRIVATE, null);
                // objectid is UNIQUE, so the replace below deletes any earlier row for the same
                // listing and inserts it again with a new _id. The table therefore keeps one row
                // per opened listing.
                db.execSQL("create table if not exists itembean (_id integer primary key autoincrement,objectid text UNIQUE,title text,region text,content integer,unit text,imageUrl text)");
                String sql = "replace into itembean(objectid,title,region,content,unit,imageUrl) values (?,?,?,?,?,?)";
                db.execSQL(sql, new Object[]{_objectid, _title, _region, _content, _unit, s});
                db.close();
                Intent intent = new Intent(SearchResultActivity.this, HouseInfoActivity.class);
                intent.putExtra("objectId", itemBeans.get(i - 1).getObjectId());
                startActivity(intent);
            }
        });
        progressView = findViewById(R.id.progress_view);
        assert progressView != null;
        progressView.setVisibility(View.GONE);
        tvEmpty = findViewById(R.id.tv_empty);
        etSearch = findViewById(R.id.et_search);
        assert etSearch != null;
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            //点击软键盘
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    queryString = etSearch.getText().toString().trim();
                    // Blank input starts no query and records no history.
                    if (!queryString.equals("")) {
                        progressView.setVisibility(View.VISIBLE);
                        // STATE_INIT ignores the page argument and always starts from row 0.
                        queryData(curPage, STATE_INIT);
                        saveHistory();
                    }
                }
                // Returning false lets the editor's default action handling run as well.
                return false;
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An emptied box brings the history panel back and reloads it from the database.
                // The list is cleared first because QueryHistory appends to it.
                if (etSearch.getText().toString().equals("")) {
                    tv_clear.setVisibility(View.GONE);
                    historyLinearLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    historyBeans.clear();
                    QueryHistory();
                } else {
                    // Any text hides the history panel. Setting text from a history row lands here
                    // too.
                    tv_clear.setVisibility(View.VISIBLE);
                    historyLinearLayout.setVisibility(View.GONE);
                }
            }
        });
        tvNoResult = findViewById(R.id.tv_noResult);
        tv_clear = findViewById(R.id.tv_clear);
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etSearch.setText("");
            }
        });
        // Fills the history panel on start, and also creates the history table that clearHistroy
        // deletes from.
        QueryHistory();
        mfrom = this.getIntent().getStringExtra("from");
    }


    /**
     * Its single View parameter fits a layout click handler. After confirmation it deletes every
     * history row and refreshes the panel, which QueryHistory hides once the list is empty.
     */
    public void clearHistroy(View view) {
        final SelfDialog dialog = new SelfDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("是否清空搜索历史？");
        dialog.setYesOnclickListener("确定", new SelfDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                db = openOrCreateDatabase("mulizu.db", Context.MODE_PRIVATE, null);
                db.delete("history", null, null);
                db.close();
                historyBeans.clear();
                curPage = 0;
                QueryHistory();
                JUtils.Toast("搜索历史清理成功");
                dialog.dismiss();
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
     * Loads the seven highest _id rows, newest first. Because saveHistory re-inserts a repeated
     * text with a new _id, searching again moves it to the top.
     */
    private void QueryHistory() {
        db = openOrCreateDatabase("mulizu.db", Context.MODE_PRIVATE, null);
        db.execSQL("create table if not exists history (_id integer primary key autoincrement,searchText text UNIQUE)");
        // 查询并获得游标
        String sql = "select * from history order by _id desc Limit 7";
        Cursor c = db.rawQuery(sql, null);
        //判断游标是否为空
        if (c != null) {
            //遍历游标
            while (c.moveToNext()) {
                HistoryBean historyBean = new HistoryBean();
                historyBean.searchText = c.getString(c.getColumnIndex("searchText"));
                historyBeans.add(historyBean);
            }
            c.close();
        }
        if (historyBeans.size() == 0) {
            historyLinearLayout.setVisibility(View.GONE);
        } else {
            // The adapter is built once over historyBeans. Later calls only notify it, since the
            // backing list stays the same object.
            if (historyAdapter == null) {
                list1.setAdapter(historyAdapter = new CommonAdapter<HistoryBean>(getApplicationContext(), historyBeans, R.layout.historyitem_layout) {
                    @Override
                    public void convert(ViewHolder helper, HistoryBean item) {
                        TextView historyText = helper.getView(R.id.tv_historyText);
                        historyText.setText(item.searchText);
                    }
                });
            } else {
                historyAdapter.notifyDataSetChanged();
            }
            list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Setting the text fires afterTextChanged, which hides the history panel
                    // because the text is not empty.
                    etSearch.setText(historyBeans.get(i).searchText);
                    queryString = etSearch.getText().toString().trim();
                    progressView.setVisibility(View.VISIBLE);
                    queryData(curPage, STATE_INIT);
                }
            });
        }
        db.close();
    }

    /**
     * With searchText UNIQUE, replace keeps one row per text and gives it the newest _id.
     */
    private void saveHistory() {
        db = openOrCreateDatabase("mulizu.db", Context.MODE_PRIVATE, null);
        db.execSQL("create table if not exists history (_id integer primary key autoincrement,searchText text UNIQUE)");
        String sql = "replace into history(searchText) values (?)";
        db.execSQL(sql, new Object[]{queryString});//直接使用插入语句
        db.close();
    }


    /**
     * page is used only for STATE_MORE, as the skip offset limit * page. Results are delivered
     * asynchronously through the Handler.
     */
    private void queryData(int page, final int actionType) {
        //关闭软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        historyLinearLayout.setVisibility(View.GONE);
        tvNoResult.setText("抱歉！没有找到与\"" + queryString + "\"相关的内容");
        // Offline handling sends nothing. An initial search shows the reload view, while a
        // load-more request turns the footer into a tap-to-retry prompt.
        if (!JUtils.isNetWorkAvilable()) {
            JUtils.Toast(getResources().getString(R.string.noNetworkTips));
            if (actionType == STATE_INIT) {
                progressView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
            } else {
                pbloading.setVisibility(View.GONE);
                tvLoadMsg.setText("加载失败，点击重试");
            }
        } else if (!queryString.equals("")) {
            //判断条件
            BmobQuery<ItemBean> eq1 = new BmobQuery<>();
            // isPass and rentalType are the fixed filters. The four contains-queries below are
            // combined with or, and that group is then and-ed with these two filters.
            eq1.addWhereEqualTo("isPass", true);
            BmobQuery<ItemBean> eq2 = new BmobQuery<>();
            eq2.addWhereNotEqualTo("rentalType", 2);
            //查询条件
            BmobQuery<ItemBean> eq3 = new BmobQuery<>();
            eq3.addWhereContains("title", queryString);
            BmobQuery<ItemBean> eq4 = new BmobQuery<>();
            eq4.addWhereContains("region", queryString);
            BmobQuery<ItemBean> eq5 = new BmobQuery<>();
            eq5.addWhereContains("village", queryString);
            BmobQuery<ItemBean> eq6 = new BmobQuery<>();
            eq6.addWhereContains("description", queryString);
            List<BmobQuery<ItemBean>> orQuerys = new ArrayList<>();
            orQuerys.add(eq3);
            orQuerys.add(eq4);
            orQuerys.add(eq5);
            orQuerys.add(eq6);
            //or
            BmobQuery<ItemBean> mainQuery = new BmobQuery<>();
            BmobQuery<ItemBean> or = mainQuery.or(orQuerys);
            List<BmobQuery<ItemBean>> andQuerys = new ArrayList<>();
            andQuerys.add(eq1);
            andQuerys.add(eq2);
            andQuerys.add(or);
            //and
            BmobQuery<ItemBean> bmobQuery = new BmobQuery<>();
            bmobQuery.and(andQuerys);

            // The leading minus sorts by updatedAt descending, so the newest listings come first.
            bmobQuery.order("-updatedAt");
            // An initial search always starts over from row 0 and empties the current results,
            // whatever page was passed in, and shows the footer again for its pages.
            if (actionType == STATE_INIT) {
                // Resets paging and empties the shown results before the new page arrives, so the
                // Handler's equality check scrolls the list to the top.
                curPage = 0;
                itemBeans.clear();
                if (itemAdapter != null) itemAdapter.notifyDataSetChanged();
                mFooter.setVisibility(View.VISIBLE);
                bmobQuery.setSkip(0);
            } else {
                // For example, page 3 with limit 20 skips 60 rows.
                bmobQuery.setSkip(limit * page);//从第几条开始
            }
            bmobQuery.setLimit(limit);
            // A STATE_INIT request leaves the flag false, so load-more events can still fire while
            // it runs.
            loadingMore = actionType == STATE_MORE;
            bmobQuery.findObjects(new FindListener<ItemBean>() {
                @Override
                public void done(List<ItemBean> list, BmobException e) {
                    // Cleared on both success and failure, so the next last-item event can request
                    // a page again.
                    loadingMore = false;
                    if (e == null) {
                        Message message = new Message();
                        message.obj = list;
                        // curPage is advanced only here, after a successful page. A failed request
                        // is therefore retried at the same offset.
                        handler.sendMessage(message);
                        curPage++;
                    } else {
                        // Failure handling goes through the Handler so the view changes run on its
                        // looper. It mirrors the offline branch, without hiding the list.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                JUtils.Toast(getResources().getString(R.string.noNetworkTips));
                                if (actionType == STATE_INIT) {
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
    }


    /**
     * The adapter is created on the first page and bound to itemBeans. After that, the shared list
     * has already grown, so a notify is enough.
     */
    private void setOrRefreshAdapter() {
        if (itemAdapter == null) {
            listView.setAdapter(itemAdapter = new CommonAdapter<ItemBean>(getApplicationContext(), itemBeans, R.layout.item_layout) {
                @Override
                public void convert(ViewHolder viewHolder, final ItemBean item) {

                    TextView title = viewHolder.getView(R.id.title);
                    TextView region = viewHolder.getView(R.id.region);
                    TextView content = viewHolder.getView(R.id.content);
                    TextView unit = viewHolder.getView(R.id.unit);
                    final ImageView image = viewHolder.getView(R.id.image);
                    TextView decoration = viewHolder.getView(R.id.decoration);
                    TextView facilities = viewHolder.getView(R.id.facilities);
                    TextView ditie = viewHolder.getView(R.id.ditie);

                    // The placeholder is set first so a reused row view does not keep the previous
                    // listing's picture while the new one loads.
                    image.setImageResource(R.mipmap.pic_defult);
                    title.setText(item.title);
                    region.setText(item.region);
                    content.setText(item.content.toString());
                    unit.setText(item.unit);
                    String mImageUrl = item.imageUrl;
                    // An empty imageUrl leaves the placeholder in place. Otherwise only the first
                    // semicolon-separated URL is loaded.
                    if (!mImageUrl.equals("")) {
                        AppContext.getImageLoader().displayImage(mImageUrl.split(";")[0], image, AppContext.getImageOptions());
                    }

                    int mdecoration = item.decoration;
                    String mfacilities = item.facilities;
                    // The subway badge is driven by the region text and shown when it contains 地铁.
                    String mditie = item.region;
                    if (mdecoration == 1) decoration.setVisibility(View.VISIBLE);
                    else decoration.setVisibility(View.GONE);

                    // The facilities badge needs an exact match with one of these four strings,
                    // including the trailing comma. Any other order, spacing or set of values
                    // hides it.
                    if (mfacilities.equals("0,1,2,3,4,5,6,7,8,9,10,11,12,13,") ||
                            mfacilities.equals("0,2,3,4,5,6,7,8,9,10,11,12,13,") ||
                            mfacilities.equals("0,1,2,3,4,5,6,7,9,10,11,12,13,") ||
                            mfacilities.equals("0,2,3,4,5,6,7,9,10,11,12,13,"))
                        facilities.setVisibility(View.VISIBLE);
                    else facilities.setVisibility(View.GONE);

                    if (mditie.contains("地铁")) ditie.setVisibility(View.VISIBLE);
                    else ditie.setVisibility(View.GONE);
                }
            });
        } else {
            itemAdapter.notifyDataSetChanged();
        }
        progressView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen. The search menu item repeats the keyboard search path, including
        // saving the text to history.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.search) {
            queryString = etSearch.getText().toString().trim();
            if (!queryString.equals("")) {
                progressView.setVisibility(View.VISIBLE);
                queryData(curPage, STATE_INIT);
                saveHistory();
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Its single View parameter fits a layout click handler for the empty view. It reruns a fresh
     * search for queryString, or keeps the empty view visible when offline.
     */
    public void Reload(View view) {
        if (JUtils.isNetWorkAvilable()) {
            progressView.setVisibility(View.VISIBLE);
            queryData(curPage, STATE_INIT);
            tvEmpty.setVisibility(View.GONE);
        } else {
            progressView.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            JUtils.Toast(getResources().getString(R.string.noNetworkTips));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
    }
}
