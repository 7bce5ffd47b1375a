/*
 * Offers three kinds of listing to publish. Two of them open NewItemActivity, differing only in
 * the "from" value "0" or "1", and the third opens FbqzActivity. The "from" extra read at creation
 * decides whether a welcome toast appears after login. It also decides where both the toolbar
 * button and the hardware back key lead. back() maps known origins to their screens with
 * FLAG_ACTIVITY_CLEAR_TOP and simply finishes for anything else.
 */
package com.ixnelin.milizu;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jude.utils.JUtils;
import com.umeng.analytics.MobclickAgent;
import com.ixnelin.common.CommonHelper;

public class RentalTypeActivity extends AppCompatActivity {
    /**
     * The "from" extra of the starting intent, or null when absent; read by back() to pick the
     * return screen.
     */
    String mfrom;
    CommonHelper helper;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rentaltype_layout);
        helper = new CommonHelper(this);

        //Toolbar定义
        helper.setActionBar(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");//设置主标题
        TextView textView = (TextView) findViewById(R.id.tv_toolbar);
        textView.setText("发布类型");
        if (toolbar != null) {
            this.setSupportActionBar(toolbar);
        }
        ActionBar actionBar = this.getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);//左侧添加一个默认的返回图标
        }

        mfrom = getIntent().getStringExtra("from");
        // The null check is needed because a switch on a null String throws NullPointerException.
        if (mfrom != null) {
            switch (mfrom) {
                case "login":
                    JUtils.Toast("登录成功，赶快发布房源吧");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * back() runs for every selected menu item, not only home, and super is still called
     * afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Toolbar返回按钮
        back();
        return super.onOptionsItemSelected(item);
    }

    private void back() {
        //点击返回按钮要通过from来判断返回到哪个页面
        if (mfrom == null) {
            // With no origin recorded, the screen just closes.
            finish();
            return;
        }
        switch (mfrom) {
            case "main":
                Intent intent = new Intent(this, MainActivity.class);
                // With CLEAR_TOP, if MainActivity is already in the task, the activities above it,
                // this one included, are removed instead of a new copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case "zhengzu":
                intent = new Intent(this, ListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // ListActivity is reopened with an empty "from" value.
                intent.putExtra("from", "");
                startActivity(intent);
                break;
            case "houseinfo":
                intent = new Intent(this, HouseInfoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case "myissue":
                intent = new Intent(this, MyIssueActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            // Any other origin, for example "login", just finishes this screen.
            default:
                finish();
                break;
        }
    }

    //物理返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retValue;
        // 按返回键back
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            retValue = true;
        } else {
            retValue = super.onKeyDown(keyCode, event);
        }
        return retValue;
    }

    public void toZhengZu(View view) {
        Intent intent = new Intent(this, NewItemActivity.class);
        // "0" here and "1" in toHeZu are the only difference between the two NewItemActivity
        // entries.
        intent.putExtra("from", "0");
        startActivity(intent);
    }

    public void toHeZu(View view) {
        Intent intent = new Intent(this, NewItemActivity.class);
        intent.putExtra("from", "1");
        startActivity(intent);
    }

    public void toQiuZu(View view) {
        Intent intent = new Intent(this, FbqzActivity.class);
        startActivity(intent);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with MobclickAgent.onPause for Umeng session timing.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
