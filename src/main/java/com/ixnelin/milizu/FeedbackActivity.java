/*
 * Feedback screen that saves the typed text as a Feedback record. The record is tagged with the
 * caller's "from" extra and, when someone is logged in, with their phone number. On success the
 * screen thanks the user and closes; on failure it stays open so the text can be sent again.
 */
package com.ixnelin.milizu;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.jude.utils.JUtils;
import com.umeng.analytics.MobclickAgent;
import com.ixnelin.common.CommonHelper;
import com.ixnelin.entity.Feedback;

public class FeedbackActivity extends AppCompatActivity {
    EditText etFeedback;
    String mfrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);
        CommonHelper.setActionBar(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView textView = (TextView) findViewById(R.id.tv_toolbar);
        textView.setText("意见反馈");
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        etFeedback = (EditText) findViewById(R.id.et_feedback);
        // Null when the launching intent has no "from" extra, and stored as it is.
        mfrom = getIntent().getStringExtra("from");
    }

    public void submitFeedback(View view) {
        String _content = etFeedback.getText().toString();
        // The checks run in order: network first, then empty content.
        if (!JUtils.isNetWorkAvilable()) {
            JUtils.Toast(getResources().getString(R.string.noNetworkTips));
        } else if (_content.equals("")) {
            JUtils.Toast("请输入反馈内容");
        } else {
            Feedback feedback = new Feedback();
            feedback.content = _content;
            feedback.from = mfrom;
            BmobUser bmobUser = BmobUser.getCurrentUser();
            // Feedback can be sent without logging in, and the phone then stays null.
            if (bmobUser != null) {
                feedback.phone = bmobUser.getMobilePhoneNumber();
            }
            feedback.save(new SaveListener<String>() {
                @Override
                public void done(String objectId, BmobException e) {
                    if (e == null) {
                        JUtils.Toast("感谢您的反馈");
                        // The screen closes only after the server confirms the save.
                        finish();
                    } else {
                        JUtils.Toast("反馈提交失败，请稍后再试");
                    }
                }
            });
        }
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
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
