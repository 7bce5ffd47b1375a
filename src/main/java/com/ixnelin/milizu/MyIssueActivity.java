/*
 * Lists the posts whose issuer field equals the signed-in user's mobile number, 20 per page, with
 * a footer that loads the next page when the last row shows or, after a failure, when tapped.
 * queryData builds each Bmob query and picks a cache policy from the network state. Its callback
 * hands a successful page to handler, which appends it to itemBeans, creates or refreshes the
 * adapter through setOrRefreshAdapter, and hides the footer on a short page. curPage, limit and
 * loadingMore are shared by these paths. Row buttons bump a post's update time or open its editor.
 */
package com.ixnelin.milizu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyIssueActivity extends AppCompatActivity {

    ListView listView;
    PullToRefreshListView pullToRefreshListView;
    /**
     * Every row shown, in server order. The handler appends to it, a first-page query clears it,
     * and item clicks index into it.
     */
    List<ItemBean> itemBeans;
    CommonAdapter<ItemBean> itemAdapter;
    BmobUser bmobUser;
    View mFooter;
    LinearLayout mFooterParent;
    ProgressBar pbloading;
    TextView tvLoadMsg;

    CircularProgressView progressView;
    TextView tvEmpty;
    CommonHelper helper;
    /**
     * True only while a next-page query is out; a first-page query sets it false.
     */
    boolean loadingMore;

    /**
     * Action types for queryData. STATE_INIT restarts from the first page and reports failure with
     * the empty view; STATE_MORE fetches page curPage and reports failure in the footer.
     */
    final static int STATE_INIT = 0;
    final static int STATE_MORE = 1;
    //专门用于控制listview的handler
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj carries one page of results from queryData's callback.
            List<ItemBean> msgobj = (List<ItemBean>) msg.obj;
            //将查询获得的数据都添加到itemBeans中
            for (ItemBean itemBean : msgobj) {
                itemBeans.add(itemBean);
            }
            setOrRefreshAdapter();

            // A page shorter than limit means the server has no more rows. With limit 20, a page
            // of 13 hides the footer, while a full page of 20 keeps it for the next load.
            if (msgobj.size()< limit){
                mFooter.setVisibility(View.GONE);
            }
            // After a page is delivered the pull gesture is switched off; further pages come from
            // the last-item listener instead.
            pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);//设为不可用
            pullToRefreshListView.onRefreshComplete();
        }
    };
    /**
     * Used both as the query limit and to compute the skip, so page 2 skips 40 rows.
     */
    int limit = 20;//每页查询得到的最大数量
    /**
     * Number of pages received since the last first-page load, which is also the page number asked
     * for next.
     */
    int curPage = 0; //当前页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myissue_layout);

        itemBeans = new ArrayList<>();
        // The current user's mobile number filters every query, so queryData needs a signed-in
        // user.
        bmobUser = BmobUser.getCurrentUser();
        helper = new CommonHelper(MyIssueActivity.this);
        CommonHelper.setActionBar(MyIssueActivity.this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbarTitle = (TextView) findViewById(R.id.tv_toolbar);
        toolbarTitle.setText("我的发布");
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);// 返回按钮
        }

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_serachresult);
        listView = pullToRefreshListView.getRefreshableView();
        // The list stays hidden behind progressView until setOrRefreshAdapter installs the adapter
        // for the first page.
        listView.setVisibility(View.GONE);
        //listview滑动时禁止图片加载
        PauseOnScrollListener listener = new PauseOnScrollListener(AppContext.getImageLoader(), true, true);
        pullToRefreshListView.setOnScrollListener(listener);

        //初始化底部布局
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);//上拉加载更多
        // The footer is inflated without a parent and wrapped in mFooterParent so it can be
        // centred across the row.
        mFooter = LayoutInflater.from(MyIssueActivity.this).inflate(R.layout.layout_footer_listview, null);
        pbloading = (ProgressBar) mFooter.findViewById(R.id.pb_loading);
        tvLoadMsg = (TextView) mFooter.findViewById(R.id.tv_loadMsg);
        //加载失败，点击重试
        mFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the failure text enables a retry, so a tap while loading does nothing. The
                // retry asks again for page curPage, which did not advance on failure.
                if (tvLoadMsg.getText().equals("加载失败，点击重试")) {
                    pbloading.setVisibility(View.VISIBLE);
                    tvLoadMsg.setText("加载中...");
                    queryData(curPage, STATE_MORE);
                }
            }
        });

        mFooterParent = new LinearLayout(MyIssueActivity.this);
        mFooterParent.setGravity(Gravity.CENTER);
        mFooterParent.addView(mFooter, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The footer is added before any adapter is set, as old ListView versions require. It is
        // not selectable, so a tap on its row beside the footer is no tap on a post.
        listView.addFooterView(mFooterParent, null, false);

        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Not while a page is on its way, so that each page is asked for once.
                if (loadingMore) {
                    return;
                }
                pbloading.setVisibility(View.VISIBLE);
                tvLoadMsg.setText("加载中...");
                queryData(curPage, STATE_MORE);
            }
        });

        helper.setPulltoRefreshLable(MyIssueActivity.this, pullToRefreshListView);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // position counts one row ahead of itemBeans, so position 1 opens
                // itemBeans.get(0).
                ItemBean itemBean = itemBeans.get(position-1);
                // rentalType 2 opens QiuzuInfoActivity and any other value opens
                // HouseInfoActivity; both are keyed by the row's objectId.
                if (itemBean.rentalType == 2) {
                    intent = new Intent(MyIssueActivity.this, QiuzuInfoActivity.class);
                } else {
                    intent = new Intent(MyIssueActivity.this, HouseInfoActivity.class);
                }
                intent.putExtra("objectId", itemBean.getObjectId());
                startActivity(intent);
            }
        });

        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);

        //延迟300毫秒查询
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //第一次进入，自动搜索（刷新）
                queryData(curPage, STATE_INIT);
            }
        }, 300);


    }

    /**
     * Fetches one page of the user's posts and reports through handler. page is used only for
     * STATE_MORE, since STATE_INIT always starts at row 0.
     */
    private void queryData(final int page, final int actionType) {
        //查询当前用户发布的
        BmobQuery<ItemBean> bmobQuery=new BmobQuery<>();
        // Sorted by isPass first, then by newest update within each isPass group.
        bmobQuery.order("isPass,-updatedAt");
        bmobQuery.addWhereEqualTo("issuer",bmobUser.getMobilePhoneNumber());
        if (actionType==STATE_INIT){
            //初始化查询
            curPage=0;
            // The list is cleared before the results come back, and the adapter is told, so the
            // list shows no rows until the handler refills it.
            itemBeans.clear();
            if (itemAdapter != null) itemAdapter.notifyDataSetChanged();
            bmobQuery.setSkip(0);

        }else {
            //加载更多
            bmobQuery.setSkip(limit*page);
        }
        bmobQuery.setLimit(limit);

        // Checked before a cache policy is set, to learn whether an offline request has anything
        // to fall back on.
        boolean isCache = bmobQuery.hasCachedResult(ItemBean.class);
        if (!JUtils.isNetWorkAvilable()){
            //断网查缓存
            JUtils.Toast(getResources().getString(R.string.noNetworkTips));
            // Offline with no cache, the method ends here without a request. A first load shows
            // the empty view, a further load shows the retry text, and loadingMore keeps its
            // value.
            if (!isCache){
                //未存缓存
                if (actionType==STATE_INIT){
                    progressView.setVisibility(View.GONE);
                    tvEmpty.setVisibility(View.VISIBLE);
                }else {
                    pbloading.setVisibility(View.GONE);
                    tvLoadMsg.setText("加载失败，点击重试");
                }
                return;
            }else{
                bmobQuery.setCachePolicy(BmobQuery.CachePolicy.CACHE_ONLY);
            }

        }else {
            // Online, the network is tried first and the cache is used if that request fails.
            bmobQuery.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
        }
        // Set just before the request and cleared in the callback on success or failure, so only
        // one next-page request is out at a time.
        loadingMore = actionType == STATE_MORE;
        bmobQuery.findObjects(new FindListener<ItemBean>() {
            @Override
            public void done(List<ItemBean> list, BmobException e) {
                loadingMore = false;
                if (e==null){
                    // Views are not touched here; the page goes to handler, which appends and
                    // refreshes on the main thread.
                    Message message=new Message();
                    message.obj=list;
                    handler.sendMessage(message);
                    // curPage advances only on success, so a failed page is asked for again with
                    // the same skip. After a first-page load it becomes 1.
                    curPage++;

                }else {
                    // Failure is shown where the request came from: the empty view for a first
                    // load, the footer retry text for a further load.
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

    /**
     * Creates the adapter on the first page and reveals the list. On later pages it only notifies,
     * since the handler has already updated itemBeans.
     */
    private void setOrRefreshAdapter() {
        if (itemAdapter == null) {
            itemAdapter = new CommonAdapter<ItemBean>(getApplicationContext(), itemBeans, R.layout
                    .myissueitem_layout) {
                @Override
                public void convert(ViewHolder helper, final ItemBean item) {
                    TextView title = helper.getView(R.id.title);
                    TextView isPass = helper.getView(R.id.isPass);
                    TextView fabuDate = helper.getView(R.id.fabuDate);
                    TextView tvCopy = helper.getView(R.id.tv_copy);
                    TextView modify = helper.getView(R.id.tv_modify);
                    TextView refeash=helper.getView(R.id.tv_refeash);

                    title.setText(item.title);
                    if (item.isPass) {
                        isPass.setText("已发布");
                        isPass.setTextColor(getResources().getColor(R.color.item_enable_false));
                    } else {
                        isPass.setText("审核中");
                        isPass.setTextColor(getResources().getColor(R.color.home_orange_dark));
                    }
                    fabuDate.setText(item.getCreatedAt());

                    // Refresh sets the post's updatedAt to now on the server through a new
                    // ItemBean carrying only that field, keyed by the row's objectId. It then
                    // reloads from the first page so the list order follows the new time.
                    refeash.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {

                            if (!JUtils.isNetWorkAvilable()){
                                JUtils.Toast(getResources().getString(R.string.noNetworkTips));
                            }else{
                                ItemBean itemBean=new ItemBean();
                                itemBean.setValue("updatedAt",new Date());
                                itemBean.update(item.getObjectId(), new UpdateListener() {
                                    @Override
                                    public void done(BmobException e) {
                                        // The reload also happens when the update fails.
                                        JUtils.Toast(e == null ? "刷新成功" : getResources().getString(R.string.noNetworkTips));
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // curPage is passed but ignored for STATE_INIT,
                                                // which starts at row 0 and clears the list.
                                                queryData(curPage,STATE_INIT);
                                            }
                                        });
                                    }
                                });

                            }

                        }
                    });

                    // Edit opens FbqzActivity for rentalType 2 and NewItemActivity otherwise. It
                    // passes the whole row as itemBean and sets from to myissue.
                    modify.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!JUtils.isNetWorkAvilable()){
                                JUtils.Toast(getResources().getString(R.string.noNetworkTips));
                            }else {
                                Intent intent;
                                if (item.rentalType==2){
                                    //求租
                                    intent=new Intent(MyIssueActivity.this,FbqzActivity.class);
                                }else {
                                    intent=new Intent(MyIssueActivity.this,NewItemActivity.class);
                                }
                                Bundle bundle=new Bundle();
                                bundle.putSerializable("itemBean",item);
                                bundle.putString("from","myissue");
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }

                        }
                    });
                }
            };
            // The adapter is set after the footer was added, so the footer sits below the rows.
            listView.setAdapter(itemAdapter);
            progressView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            itemAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backToMeActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts MeActivity with CLEAR_TOP, so activities above an existing MeActivity in the task are
     * closed, and tags the intent with from=myIssue. This activity does not call finish itself.
     */
    private void backToMeActivity() {
        Intent intent = new Intent(MyIssueActivity.this, MeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from", "myIssue");
        startActivity(intent);
    }

    /**
     * Public handler taking a View. With a network it shows the spinner, hides the empty text and
     * reloads from the first page; without one it keeps the empty view and shows the offline
     * toast. The network check goes through helper rather than JUtils.
     */
    public void Reload(View view) {
        if (helper.isNetworkAvailable()) {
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed here and routed like the toolbar home button, so the default finish
        // does not happen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backToMeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session calls are paired across onResume and onPause.
        MobclickAgent.onResume(MyIssueActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(MyIssueActivity.this);
    }
}
