/*
 * About screen that sets up the toolbar with a back arrow and shows the installed version name
 * prefixed with V.
 */
package com.ixnelin.milizu;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ixnelin.common.CommonHelper;

public class AboutUSActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutus_layout);
        // The helper is needed here only for the version lookup further down.
        CommonHelper helper = new CommonHelper(this);
        CommonHelper.setActionBar(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar title is left empty because the text goes into the layout's own tv_toolbar
        // view.
        toolbar.setTitle("");
        TextView textView = (TextView) findViewById(R.id.tv_toolbar);
        textView.setText("关于我们");
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow sends android.R.id.home, which onOptionsItemSelected handles by
            // finishing the activity.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        TextView tvVersionName = (TextView) findViewById(R.id.tv_versionName);
        // For example, a versionName of 1.2.0 is shown as V1.2.0.
        tvVersionName.setText("V" + helper.getVersionName(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics agent records the period this screen is
        // visible.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
