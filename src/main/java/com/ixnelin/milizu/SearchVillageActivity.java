/*
 * Collects a residential-community name and hands it back to the screen that started this one for
 * a result. Every way out goes through backWithVillage, which attaches latitude and longitude as
 * the string "0" and finishes. Confirming sends the typed text with RESULT_OK, while back and the
 * up arrow send an empty name with RESULT_CANCELED.
 */
package com.ixnelin.milizu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.ixnelin.common.CommonHelper;

public class SearchVillageActivity extends AppCompatActivity {
    EditText etVillage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchvillage_layout);
        CommonHelper.setActionBar(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView textView = (TextView) findViewById(R.id.tv_toolbar);
        textView.setText("小区名称");
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        etVillage = (EditText) findViewById(R.id.et_village);
        // Starts from the name the caller passed in the "village" extra, so confirming unchanged
        // text returns that name as it was.
        etVillage.setText(getIntent().getCharSequenceExtra("village"));
    }

    public void confirmVillage(View view) {
        // An emptied field is sent as "" just as a cancel is, so the caller cannot tell the two
        // apart.
        backWithVillage(RESULT_OK, etVillage.getText().toString());
    }

    /**
     * NewItemActivity读取返回数据时不看resultCode，小区名为""时保留原值，经纬度为"0"时按名称查询坐标
     */
    private void backWithVillage(int resultCode, String village) {
        Intent intent = new Intent();
        intent.putExtra("village", village);
        intent.putExtra("latitude", "0");
        intent.putExtra("longitude", "0");
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called, because backWithVillage sets the result and finishes the screen
        // itself.
        backWithVillage(RESULT_CANCELED, "");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backWithVillage(RESULT_CANCELED, "");
            return true;
        }
        return super.onOptionsItemSelected(item);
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
}
