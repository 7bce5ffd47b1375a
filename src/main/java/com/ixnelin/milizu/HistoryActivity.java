/*
 * Shows the locally stored browsing history as a paged list read from a private SQLite database.
 * onCreate builds the toolbar, list and footer, then OpenDb makes sure the itembean table exists
 * and loads the first page through queryHistroy. Each query appends rows to itemBeans, advances
 * curPage, and either creates the adapter or notifies it. itemBeans, curPage and db are therefore
 * shared across loading, clicking and clearing. Reaching the last visible row requests the next
 * page, and tapping a row opens one of two detail screens depending on its title. The menu either
 * closes the database and finishes, or wipes the table after the user confirms; the database is
 * also closed when the screen is destroyed.
 */
package com.ixnelin.milizu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.ixnelin.entity.ItemBean;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends AppCompatActivity {
    CommonHelper helper;
    List<ItemBean> itemBeans;
    PullToRefreshListView pullToRefreshListView;
    ListView listView;
    CircularProgressView progressView;
    CommonAdapter<ItemBean> itemAdapter;
    SQLiteDatabase db;

    View mFooter;

    LinearLayout mFooterParent;

    /**
     * Action types for queryHistroy: STATE_REFRESH uses the page argument directly as the row
     * offset, while STATE_MORE multiplies it by limit.
     */
    static final int STATE_REFRESH = 0;
    static final int STATE_MORE = 1;

    /**
     * Rows per query; curPage counts completed queries and is the page index passed on the next
     * load.
     */
    int limit = 20;
    int curPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.histroy_layout);
        helper = new CommonHelper(this);
        CommonHelper.setActionBar(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.hToolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.tv_toolbar)).setText("浏览历史");
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        itemBeans = new ArrayList<>();
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_histroy);
        listView = pullToRefreshListView.getRefreshableView();
        // Hidden until the first query installs the adapter, while the progress view shows
        // instead.
        listView.setVisibility(View.GONE);
        pullToRefreshListView.setOnScrollListener(new PauseOnScrollListener(AppContext.getImageLoader(), true, true));
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        //底部View
        mFooter = LayoutInflater.from(this).inflate(R.layout.layout_footer_listview, null);
        // The footer sits in a centering wrapper added as a non-selectable footer; queryHistroy
        // hides the inner footer once a page returns fewer than limit rows.
        mFooterParent = new LinearLayout(this);
        mFooterParent.setGravity(Gravity.CENTER);
        mFooterParent.addView(mFooter, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        listView.addFooterView(mFooterParent, null, false);

        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The 200 ms delay posts the load onto the footer's message queue instead of
                // running it inside the scroll callback; each call appends the page at curPage *
                // limit.
                mFooter.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queryHistroy(curPage, STATE_MORE);
                    }
                }, 200);
            }
        });

        //item点击事件
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Click positions are one ahead of itemBeans, so i - 1 selects the bean; for
                // example, the first row reports 1 and maps to index 0.
                String _objectid = itemBeans.get(i - 1).getObjectId();
                Intent intent;
                // Titles containing this marker open QiuzuInfoActivity and any other title opens
                // HouseInfoActivity; both receive the objectId extra.
                if (itemBeans.get(i - 1).title.contains("正在找")) {
                    intent = new Intent(HistoryActivity.this, QiuzuInfoActivity.class);
                } else {
                    intent = new Intent(HistoryActivity.this, HouseInfoActivity.class);
                }
                intent.putExtra("objectId", _objectid);
                startActivity(intent);
            }
        });
        OpenDb();

    }

    private void OpenDb() {
        // Opened once per activity and kept in db for every later query and the clear action; it
        // is closed on the home action and when the screen is destroyed.
        db = openOrCreateDatabase("mulizu.db", Context.MODE_PRIVATE, null);
        // objectid is UNIQUE, so a listing can be stored only once; _id grows with each insert,
        // which the query uses for newest-first ordering.
        String sql = "create table if not exists itembean (_id integer primary key autoincrement,"
                + "objectid text UNIQUE,"
                + "title text,"
                + "region text,"
                + "content integer,"
                + "unit text,"
                + "imageUrl text)";
        db.execSQL(sql);
        queryHistroy(curPage, STATE_REFRESH);
    }

    private void queryHistroy(int Page, int actionType) {
        int cCount = 0;
        int skipId;
        if (actionType == STATE_REFRESH) {
            skipId = Page;
        } else {
            skipId = Page * limit;
        }
        // Newest rows come first. With limit 20, the initial refresh at page 0 uses offset 0;
        // curPage is then 1, so a STATE_MORE load uses offset 20, and the next one uses 40.
        String sql = "select * from itembean order by _id desc Limit " + String.valueOf(limit) + " Offset " + String.valueOf(skipId);
        Cursor c = db.rawQuery(sql, null);
        if (c != null) {
            cCount = c.getCount();
            // Rows are appended and never replace existing beans, so a caller that wants a fresh
            // list clears itemBeans first, as clearHistroy does.
            while (c.moveToNext()) {
                ItemBean itemBean = new ItemBean();
                itemBean.title = c.getString(c.getColumnIndex("title"));
                itemBean.region = c.getString(c.getColumnIndex("region"));
                itemBean.content = c.getInt(c.getColumnIndex("content"));
                itemBean.imageUrl = c.getString(c.getColumnIndex("imageUrl"));
                itemBean.unit = c.getString(c.getColumnIndex("unit"));
                itemBean.setObjectId(c.getString(c.getColumnIndex("objectid")));
                itemBeans.add(itemBean);
            }
            c.close();
            // curPage increments even when the cursor is empty, so it counts queries rather than
            // non-empty pages.
            curPage++;
        }
        // The first call builds the adapter over the shared itemBeans list and swaps the progress
        // view for the list; later calls only notify it, since the same list object was changed in
        // place.
        if (itemAdapter == null) {
            itemAdapter = new CommonAdapter<ItemBean>(getApplicationContext(), itemBeans, R.layout.item_layout) {
                @Override
                public void convert(ViewHolder viewHolder, ItemBean item) {
                    TextView title = viewHolder.getView(R.id.title);
                    TextView region = viewHolder.getView(R.id.region);
                    TextView content = viewHolder.getView(R.id.content);
                    TextView unit = viewHolder.getView(R.id.unit);
                    ImageView image = viewHolder.getView(R.id.image);
                    // Reset to the placeholder first so a recycled row does not keep the previous
                    // item's image before the new load finishes.
                    image.setImageResource(R.mipmap.pic_defult);
                    title.setText(item.title);
                    region.setText(item.region);
                    content.setText(item.content.toString());
                    unit.setText(item.unit);
                    String mImageUrl = item.imageUrl;
                    // imageUrl holds semicolon-separated URLs and only the first is shown, so
                    // "a.jpg;b.jpg" loads "a.jpg"; an empty string keeps the placeholder.
                    if (!mImageUrl.equals("")) {
                        AppContext.getImageLoader().displayImage(mImageUrl.split(";")[0], image, AppContext.getImageOptions());
                    }
                }
            };
            listView.setAdapter(itemAdapter);
            progressView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            itemAdapter.notifyDataSetChanged();
        }
        // A short page means there are no more rows, so the loading footer is hidden; nothing in
        // this class shows it again.
        if (cCount < limit) {
            mFooter.setVisibility(View.GONE);
        }
        // Pull gestures are turned off after every query; further pages come only from the
        // last-item-visible listener.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullToRefreshListView.onRefreshComplete();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home action closes the shared database before finishing; other ways of
                // leaving the screen close it in onDestroy.
                db.close();
                finish();
                break;
            case R.id.clearhistroy:
                // The confirmation dialog opens only when some history is loaded.
                if (itemBeans.size() > 0) clearHistroy();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_histroy, menu);
        return true;
    }

    //清除浏览记录
    private void clearHistroy() {
        final SelfDialog dialog = new SelfDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("是否清空所有历史记录？");
        dialog.setYesOnclickListener("确定", new SelfDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                // Deletes every row, then resets itemBeans and curPage so the refresh query starts
                // again from offset 0 and the adapter shows the emptied list.
                db.delete("itembean", null, null);
                itemBeans.clear();
                curPage = 0;
                queryHistroy(curPage, STATE_REFRESH);
                JUtils.Toast("浏览历史清理成功");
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

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session reporting is paired, with onResume here and onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        db.close();
        super.onDestroy();
    }

}
