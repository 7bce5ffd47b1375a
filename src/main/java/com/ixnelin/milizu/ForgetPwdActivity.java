/*
 * Resets a forgotten password by SMS. The user asks for a code, which is only requested once the
 * backend finds a user with that mobile number, then submits the code with a new password. SendSMS
 * has to run before SubmitResetPwd for a code to exist. Both take a View, the signature a layout
 * click handler needs. A successful reset opens the login screen with "from" set to "ForgetPwd",
 * and this screen does not finish itself.
 */
package com.ixnelin.milizu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

import com.jude.utils.JUtils;
import com.umeng.analytics.MobclickAgent;
import com.ixnelin.common.CommonHelper;
import com.ixnelin.common.TimeUtils;

import java.util.List;

public class ForgetPwdActivity extends AppCompatActivity {
    public static final String TAG = "BmobException";
    TextView btnSendSMS;
    EditText editPhoneNumber, editSMSCode, editPassword;
    /**
     * Holds the number captured when the lookup starts. The SMS callback reads this field, so the
     * code goes to the number that was looked up even if the text is edited meanwhile, unless
     * SendSMS runs again and overwrites it first.
     */
    String mphoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetpwd_layout);
        CommonHelper.setActionBar(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView textView = (TextView) findViewById(R.id.tv_toolbar);
        textView.setText("找回密码");
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        editPhoneNumber = (EditText) findViewById(R.id.editPhoneNumber);
        editSMSCode = (EditText) findViewById(R.id.editSMSCode);
        editPassword = (EditText) findViewById(R.id.editPassword);
        btnSendSMS = (TextView) findViewById(R.id.btn_sendSMS);

        // Prefills the number saved under "phoneNumber" in the private "mypref" file; with nothing
        // saved the field starts empty.
        SharedPreferences pref = getSharedPreferences("mypref", MODE_PRIVATE);
        editPhoneNumber.setText(pref.getString("phoneNumber", ""));
    }

    public void SendSMS(View v) {
        if (!JUtils.isNetWorkAvilable()) {
            JUtils.Toast(getResources().getString(R.string.noNetworkTips));
        } else {
            mphoneNumber = editPhoneNumber.getText().toString();
            // Looks up users by mobile number first, so an SMS is requested only for a number that
            // is already registered.
            BmobQuery<BmobUser> query = new BmobQuery<BmobUser>();
            query.addWhereEqualTo("mobilePhoneNumber", mphoneNumber);
            query.findObjects(new FindListener<BmobUser>() {
                @Override
                public void done(List<BmobUser> list, BmobException e) {
                    // A lookup failure is only logged: the user sees no toast and no countdown
                    // starts.
                    if (e != null) {
                        Log.e(TAG, "ForgetPwdActivity BmobException: " + e.getMessage());
                    } else if (list.size() == 0) {
                        JUtils.Toast("该手机号尚未注册");
                    } else {
                        // The countdown on the send button starts as soon as the number is found,
                        // before the SMS request answers, so it runs even when sending then fails.
                        TimeUtils timeUtils = new TimeUtils(btnSendSMS, "获取验证码");
                        timeUtils.RunTimer();
                        BmobSMS.requestSMSCode(mphoneNumber, "手机注册", new QueryListener<Integer>() {
                            @Override
                            public void done(Integer smsId, BmobException e) {
                                if (e == null) {
                                    JUtils.Toast("短信发送成功");
                                } else {
                                    JUtils.Toast("短信发送失败，请稍候再试");
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    public void SubmitResetPwd(View v) {
        // Hides the keyboard first, on every path, including those that stop at the checks below.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editPhoneNumber.getWindowToken(), 0);
        String _phoneNumber = editPhoneNumber.getText().toString();
        String _SMSCode = editSMSCode.getText().toString();
        String _password = editPassword.getText().toString();
        if (!JUtils.isNetWorkAvilable()) {
            JUtils.Toast(getResources().getString(R.string.noNetworkTips));
        } else if (_phoneNumber.equals("") || _SMSCode.equals("") || _password.equals("")) {
            JUtils.Toast("信息填写不完整");
        } else {
            // The reset takes the SMS code and the MD5 of the password's bytes in the platform
            // default charset. The phone number only has to be non-empty and is not passed, so the
            // value stored as the password is the hash, not the typed text.
            BmobUser.resetPasswordBySMSCode(_SMSCode, JUtils.MD5(_password.getBytes()), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    if (e == null) {
                        Intent intent = new Intent(ForgetPwdActivity.this, LoginActivity.class);
                        intent.putExtra("from", "ForgetPwd");
                        startActivity(intent);
                    } else {
                        // Every failure, whatever its cause, gets this same toast asking the user
                        // to check the code.
                        JUtils.Toast("密码重置失败，请检查验证码");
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
        // Analytics session tracking is paired here and in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
