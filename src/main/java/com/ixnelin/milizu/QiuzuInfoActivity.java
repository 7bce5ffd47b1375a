/*
 * Shows one post fetched by the objectId passed in the intent: text fields, coded labels, contact,
 * and a paged image strip when the post has image URLs. getObjectById asks Bmob for the object and
 * hands the result to handler, which stores it in itemBean, fills the views through showHouseInfo
 * and hides loadingView. On failure or with no network, loadingView stays up showing the empty
 * text instead. phonecall reads the phone number from itemBean, so it relies on a finished load.
 * With no objectId nothing is fetched.
 */
package com.ixnelin.milizu;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.TextHintView;
import com.jude.utils.JUtils;
import com.ixnelin.common.AppContext;
import com.ixnelin.common.CommonHelper;
import com.ixnelin.common.FormatCurrentData;
import com.ixnelin.common.SelfDialog;
import com.ixnelin.entity.ItemBean;

import java.io.Serializable;

public class QiuzuInfoActivity extends AppCompatActivity {
    RollPagerView mRollViewPager;
    TextView tvTitle;
    TextView tvContent;
    TextView tvTime;
    TextView tvDescription;
    TextView tvCall;
    TextView tvQiuzuType;
    TextView tvRegion;
    TextView tvHouseType;
    TextView tvCheckInDate;
    /**
     * Label tables indexed by the post's qiuzuType, qiuzuHouseType and checkInDate codes; a
     * qiuzuType of 1 shows the second label.
     */
    String[] qiuzuTypes={"整租","合租"};
    String[] houseTypes={"1室","2室","3室","4室及以上"};
    String[] checkInDates={"3天内","7天内","10天内","15天内","待定"};

    /**
     * Starts as ten empty slots and is replaced by the split URL list once a post with images is
     * shown. The pager adapter and the image browser both read it.
     */
    String[] imageUrls;
    String objectId;
    /**
     * Set by handler when the fetch succeeds; phonecall reads the phone number from it.
     */
    ItemBean itemBean;
    /**
     * Overlay holding the spinner and the empty text; it covers the details until a fetch
     * succeeds.
     */
    LinearLayout loadingView;
    CircularProgressView progressView;
    TextView tvEmpty;
    CommonHelper helper;

    /**
     * Created on the main thread, so showHouseInfo runs there after the fetch callback sends the
     * result.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            itemBean=(ItemBean)msg.obj;
            showHouseInfo(itemBean);
            loadingView.setVisibility(View.GONE);
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qiuzuinfo_layout);
        helper=new CommonHelper(this);
        CommonHelper.setActionBar(this);

        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbarTitle= (TextView) findViewById(R.id.tv_toolbar);
        toolbarTitle.setText("求租详情");
        if (toolbar!=null){
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar=getSupportActionBar();
        if (actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);// 返回按钮
        }


        imageUrls=new String[10];
        mRollViewPager= (RollPagerView) findViewById(R.id.rollviewpager);
        //设置文字指示器
        mRollViewPager.setHintView(new TextHintView(this));

        // A tap on any page opens the browser with the whole URL array; the tapped position is not
        // passed.
        mRollViewPager.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent=new Intent(QiuzuInfoActivity.this,ImageBrowseActivity.class);
                intent.putExtra("imageUrls",(Serializable) imageUrls);
                startActivity(intent);

            }
        });
        tvTitle= (TextView) findViewById(R.id.tv_title);
        tvContent= (TextView) findViewById(R.id.tv_content);
        tvTime= (TextView) findViewById(R.id.tv_time);
        tvQiuzuType=(TextView)findViewById(R.id.tv_qiuzuType);
        tvRegion =(TextView)findViewById(R.id.tv_region);
        tvHouseType=(TextView)findViewById(R.id.tv_houseType);
        tvCheckInDate=(TextView)findViewById(R.id.tv_CheckInDate);
        tvDescription= (TextView) findViewById(R.id.tv_description);
        tvCall= (TextView) findViewById(R.id.tv_call);
        loadingView=(LinearLayout)findViewById(R.id.loadingview);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        tvEmpty = (TextView) findViewById(R.id.tv_empty);


        objectId=getIntent().getStringExtra("objectId");
        // Offline at start, the overlay stays up showing the empty text instead of the spinner,
        // until Reload succeeds.
        if(objectId!=null){
            if (JUtils.isNetWorkAvilable()){
                getObjectById();
            }else {
                loadingView.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
                JUtils.Toast(getResources().getString(R.string.noNetworkTips));
            }

        }
    }

    private void getObjectById(){
        if (objectId!=null){
            BmobQuery<ItemBean> query=new BmobQuery<>();
            // Both the result and a failure go through handler, so views change only on the main
            // thread.
            query.getObject(objectId, new QueryListener<ItemBean>() {
                @Override
                public void done(ItemBean itemBean, BmobException e) {
                    if (e==null){
                        Message message=new Message();
                        message.obj=itemBean;
                        handler.sendMessage(message);
                    }else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingView.setVisibility(View.VISIBLE);
                                progressView.setVisibility(View.GONE);
                                tvEmpty.setVisibility(View.VISIBLE);
                                JUtils.Toast(getResources().getString(R.string.noNetworkTips));
                            }
                        });

                    }
                }
            });

        }
    }

    /**
     * Public handler taking a View. With a network it puts the spinner back on the overlay and
     * fetches again; without one it shows the empty text and the offline toast.
     */
    public  void Reload(View view){
        if (JUtils.isNetWorkAvilable()){
            loadingView.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            getObjectById();
        }else {
            loadingView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            JUtils.Toast(getResources().getString(R.string.noNetworkTips));
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showHouseInfo(ItemBean mItemBean) {
        tvTitle.setText(mItemBean.title);
        String mImageUrl=mItemBean.imageUrl;
        // imageUrl holds URLs separated by ';', so "a;b;c" gives three pages. An empty string
        // hides the pager and leaves imageUrls at its ten empty slots.
        if (!mImageUrl.equals("")){
            imageUrls=mImageUrl.split(";");
            mRollViewPager.setAdapter(new imageAdapter());
            mRollViewPager.pause();
        }else {
            mRollViewPager.setVisibility(View.GONE);
        }
        // The budget text is the content field between a prefix and a per-month suffix.
        tvContent.setText("预算 "+" "+mItemBean.content +"元/月");
        tvTime.setText(FormatCurrentData.getTimeRange(mItemBean.getUpdatedAt()));
        // qiuzuType indexes qiuzuTypes directly, so it must be 0 or 1.
        tvQiuzuType.setText(qiuzuTypes[mItemBean.qiuzuType]);
        tvRegion.setText(mItemBean.region);
        // -1 marks an unset code, and the view then keeps its layout text. A checkInDate of 4
        // gives the last label.
        if (mItemBean.qiuzuHouseType!=-1){
            tvHouseType.setText(houseTypes[mItemBean.qiuzuHouseType]);
        }
        if (mItemBean.checkInDate!=-1){
            tvCheckInDate.setText(checkInDates[mItemBean.checkInDate]);
        }
        tvDescription.setText(mItemBean.description);
        tvCall.setText("联系-"+mItemBean.linkman);
    }


    /**
     * Pager adapter with one page per entry of imageUrls. Each page is a new ImageView filled by
     * the shared image loader and cropped to fill the pager.
     */
    private class imageAdapter extends StaticPagerAdapter {

        @Override
        public View getView(ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());
            AppContext.getImageLoader().displayImage(imageUrls[position],view, AppContext.getImageOptions());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                    .LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public int getCount() {
            return imageUrls.length;
        }
    }


    /**
     * Asks for confirmation before dialling itemBean.phone directly; cancel only closes the
     * dialog.
     */
    public void phonecall(View view){
        final String phone=itemBean.phone;
        final SelfDialog dialog=new SelfDialog(this);
        dialog.setTitle("确认拨打");
        dialog.setMessage("tel:"+phone);
        dialog.setYesOnclickListener("确定", new SelfDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                Intent intent=new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:"+phone));
                // Without the CALL_PHONE permission the permission is asked for and the dialog
                // stays open, for a second tap once it is granted.
                if (ActivityCompat.checkSelfPermission(QiuzuInfoActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(QiuzuInfoActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                    return;
                }
                startActivity(intent);
                dialog.dismiss();

            }
        });
        dialog.setNoOnclickListener("取消",new SelfDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen, returning to whatever started it.
        if (item.getItemId()==android.R.id.home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
