/*
 * Handles sign-up by phone number against the Bmob backend, with an SMS code. SendSMS first
 * queries users by mobilePhoneNumber and only asks for a code when no user has that number,
 * starting a countdown on the send control at the same moment. SubmitRegisterInfo builds a
 * BmobUser whose username and phone are both the typed number and calls signOrLogin with the code.
 * On success it saves the number to the "mypref" preferences and opens MeActivity. onCreate fills
 * the phone field from that same preference, and Umeng session tracking runs in onResume and
 * onPause.
 */
package com.ixnelin.milizu;

import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;

import com.jude.utils.JUtils;
import com.umeng.analytics.MobclickAgent;
import com.ixnelin.common.CommonHelper;
import com.ixnelin.common.TimeUtils;

import java.util.List;

public class RegisterActivity extends AppCompatActivity {
    /**
     * Log tag for backend errors reported by the query callback.
     */
    public static final String TAG = "BmobException";
    TextView btnSendSMS;
    EditText editPhoneNumber, editSMSCode, editPassword;
    Button btnRegister;
    String mphoneNumber, mSMSCode, mpassword;
    CommonHelper helper;
    SharedPreferences pref;
    /**
     * Phone number read from preferences when the screen was created, or "" if none was saved;
     * SaveSharedPreferences compares against it so an unchanged number is not written again.
     */
    String _mphoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        helper = new CommonHelper(this);
        helper.setActionBar(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");//设置主标题
        TextView textView = (TextView) findViewById(R.id.tv_toolbar);
        textView.setText("注册米粒");
        if (toolbar != null) {
            this.setSupportActionBar(toolbar);
        }
        ActionBar actionBar = this.getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);//左侧添加一个默认的返回图标
        }


        editPhoneNumber = (EditText) findViewById(R.id.editPhoneNumber);
        editSMSCode = (EditText) findViewById(R.id.editSMSCode);
        editPassword = (EditText) findViewById(R.id.editPassword);
        btnSendSMS = (TextView) findViewById(R.id.btn_sendSMS);
        btnRegister = (Button) findViewById(R.id.btnRegister);

        pref = getSharedPreferences("mypref", MODE_PRIVATE);
        // The default "" leaves the phone field empty the first time the screen is opened.
        _mphoneNumber = pref.getString("phoneNumber", "");

        editPhoneNumber.setText(_mphoneNumber);
    }

    public void SendSMS(View v) {
        if (!JUtils.isNetWorkAvilable()) {
            JUtils.Toast(getResources().getString(R.string.noNetworkTips));
        } else {
            mphoneNumber = editPhoneNumber.getText().toString();
            // Only the exact empty string is rejected; whitespace or malformed numbers still reach
            // the server query.
            if (mphoneNumber.equals("")) {
                JUtils.Toast("手机号码不能为空");
            } else {
                BmobQuery<BmobUser> query = new BmobQuery<BmobUser>();
                // Existence check: any matching user means the number is already registered, so no
                // code is requested.
                query.addWhereEqualTo("mobilePhoneNumber", mphoneNumber);
                query.findObjects(new FindListener<BmobUser>() {
                    @Override
                    public void done(List<BmobUser> list, BmobException e) {
                        // Any query failure is shown as the no-network tip, whatever its real
                        // cause, and the message is logged.
                        if (e != null) {
                            JUtils.Toast(getResources().getString(R.string.noNetworkTips));
                            Log.e(TAG, "RegisterActivity BmobException: " + e.getMessage());
                        } else if (list.size() > 0) {
                            JUtils.Toast("该手机号已注册");
                        } else {
                            // The countdown starts before the SMS request returns, so it runs
                            // whether or not sending succeeds.
                            TimeUtils timeUtils = new TimeUtils(btnSendSMS, "获取验证码");
                            timeUtils.RunTimer();
                            // The second argument passes a template name to the SMS request; the
                            // returned smsId is not used.
                            BmobSMS.requestSMSCode(mphoneNumber, "手机注册", new QueryListener<Integer>() {
                                @Override
                                public void done(Integer smsId, BmobException e) {
                                    if (e == null) {//验证码发送成功
                                        JUtils.Toast("短信发送成功");
                                    } else {
                                        JUtils.Toast("短信发送失败，请稍候再试");
                                        // Shows the backend error text as a second toast after the
                                        // generic failure message.
                                        JUtils.Toast(e.getMessage());
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    public void SubmitRegisterInfo(View v) {
        //先把键盘收起来
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before any checks, so it closes even when validation fails.
        imm.hideSoftInputFromWindow(editPhoneNumber.getWindowToken(), 0);
        if (!JUtils.isNetWorkAvilable()) {
            JUtils.Toast(getResources().getString(R.string.noNetworkTips));
        } else {
            mphoneNumber = editPhoneNumber.getText().toString();
            mSMSCode = editSMSCode.getText().toString();
            mpassword = editPassword.getText().toString();

            // All three fields must be non-empty; for example, a number with a blank code shows
            // the incomplete-info toast and sends nothing.
            if (mphoneNumber.equals("") || mSMSCode.equals("") || mpassword.equals("")) {
                JUtils.Toast("信息填写不完整");
            } else {
                //注册
                final ProgressDialog progressDialog= new ProgressDialog(this);
                progressDialog.setMessage("提交数据中...");
                // A touch outside does not close the dialog; the callback dismisses it on both
                // success and failure.
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                BmobUser mUser = new BmobUser();
                mUser.setMobilePhoneNumber(mphoneNumber);
                // The phone number doubles as the username.
                mUser.setUsername(mphoneNumber);
                mUser.setPassword(JUtils.MD5(mpassword.getBytes()));//MD5加密
                // signOrLogin with the SMS code either creates the account or logs into an
                // existing one, so the single failure toast covers both paths.
                mUser.signOrLogin(mSMSCode, new SaveListener<BmobUser>() {
                    @Override
                    public void done(BmobUser bmobUser, BmobException e) {
                        // Dismissed before branching, so the dialog closes whatever the outcome.
                        progressDialog.dismiss();
                        if (e == null) {
                            // Saved before leaving, while the field still holds the number that
                            // was accepted.
                            SaveSharedPreferences();
                            //登录成功，跳转到个人页面
                            Intent intent = new Intent(RegisterActivity.this, MeActivity.class);
                            // Tells MeActivity that it was opened after registration.
                            intent.putExtra("from", "register");
                            startActivity(intent);
                        } else {
                            JUtils.Toast("注册或登录失败，请稍后再试");
                        }

                    }
                });
            }
        }
    }

    //保存登录成功后的手机号码的值
    private void SaveSharedPreferences() {
        SharedPreferences.Editor editor = pref.edit();
        // Writes only when the field differs from the number loaded in onCreate; apply() saves in
        // the background. _mphoneNumber itself is not updated here.
        if (!_mphoneNumber.equals(editPhoneNumber.getText().toString())) {
            editor.putString("phoneNumber", editPhoneNumber.getText().toString());
            editor.apply();
        }
    }

    /**
     * 返回键功能
     **/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;

        switch (item.getItemId()) {
            // The toolbar up arrow just closes this screen.
            case android.R.id.home: //监听返回导航键
                finish();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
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
