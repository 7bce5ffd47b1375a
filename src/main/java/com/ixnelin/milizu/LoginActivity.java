/*
 * Signs a user in by phone number and password and then opens a next screen chosen by the "from"
 * extra that the launching screen passed in. onCreate keeps that extra in mFrom and fills the
 * phone field from the "mypref" preferences. signIn first checks that some user carries the phone
 * number, then logs in with an MD5 digest of the password, saves the phone number and starts the
 * next screen. Back, from the toolbar arrow or the back key, goes through back(), which also
 * switches on mFrom.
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
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.LogInListener;

import com.jude.utils.JUtils;
import com.umeng.analytics.MobclickAgent;
import com.ixnelin.common.CommonHelper;

import java.util.List;

public class LoginActivity extends AppCompatActivity {
    /**
     * Copies of the two inputs taken when signIn runs; the lookup and login callbacks read these
     * copies, not the live field text.
     */
    String mPhoneNumber,mPassword;
    EditText etPhoneNumber,etPassword;
    CommonHelper helper;
    /**
     * Set only in the login success callback; the local variable of the same name in onCreate
     * shadows it and leaves it untouched.
     */
    Intent intent;
    /**
     * Which screen opened this one. It is never null after onCreate, because a missing extra
     * becomes the empty string, so the string switches in back() and signIn cannot throw a
     * NullPointerException.
     */
    String mFrom="";
    SharedPreferences pref;
    /**
     * Phone number as read from preferences in onCreate; SaveSharedPreferences compares against it
     * to skip a write when the number has not changed.
     */
    String _mphoneNumber;
    public static final String TAG = "BmobException";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        helper = new CommonHelper(this);
        CommonHelper.setActionBar(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbarTextView = (TextView) findViewById(R.id.tv_toolbar);
        toolbarTextView.setText("用户登录");
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        etPhoneNumber=(EditText)findViewById(R.id.et_telphone);
        etPassword=(EditText)findViewById(R.id.et_password);
        Intent intent=getIntent();
        // getStringExtra returns null when the extra is absent, and the else branch below replaces
        // that null.
        mFrom=intent.getStringExtra("from");
        if(mFrom!=null){
            // Only a return from password reset shows a message here; every other source is
            // silent.
            switch (intent.getStringExtra("from")){
                case "ForgetPwd":
                    JUtils.Toast("密码重置成功，请重新登录");
                    break;
                default:
                    break;
            }
        }else{
            // With no "from", back and a login go on to the me screen (the switches' default).
            mFrom="";
        }

        /**
         * 取值
         * */
        pref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        // The empty default leaves the phone field blank on a first visit; after a successful
        // login, the last number used is filled in.
        _mphoneNumber = pref.getString("phoneNumber", "");
        etPhoneNumber.setText(_mphoneNumber);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag=true;
        // The toolbar up arrow is routed like the back key, and true is returned, so no default up
        // navigation runs.
        if(item.getItemId()==android.R.id.home){
            back();
        }else{
            flag=super.onOptionsItemSelected(item);
        }

        return flag;
    }

    /**
     * Each case starts the screen that opened login with FLAG_ACTIVITY_CLEAR_TOP, so if that
     * screen is already in the task, the activities above it, this one included, are removed
     * instead of a second copy being stacked. The sources "meActivity", "ForgetPwd", "myIssue" and
     * the empty string all fall to the default and go to MeActivity.
     */
    private void back(){
        switch (mFrom)
        {
            case "main":
                Intent intent1=new Intent(LoginActivity.this,MainActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.putExtra("from","");
                startActivity(intent1);
                break;
            case "houseinfo":
                Intent intent2=new Intent(LoginActivity.this,HouseInfoActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.putExtra("from","");
                startActivity(intent2);
                break;
            case "zhengzu":
                // A "zhengzu" source returns here to ListActivity, while a successful login from
                // the same source goes on to RentalTypeActivity.
                Intent intent3=new Intent(LoginActivity.this,ListActivity.class);
                intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent3.putExtra("from","");
                startActivity(intent3);
                break;
            default:
                Intent intent=new Intent(LoginActivity.this,MeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("from","");
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //判断用户是否点击了“返回键”

        boolean flag=true;
        // Returning true without calling super keeps the default back action from finishing this
        // activity; leaving depends on the intent that back() starts.
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            back();
        }
        else
        {
            flag=super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    public void startForgetPwd(View view) {
        Intent intent=new Intent(LoginActivity.this,ForgetPwdActivity.class);
        startActivity(intent);
    }

    public void startRegister(View view) {
        Intent intent=new Intent(LoginActivity.this,RegisterActivity.class);
        startActivity(intent);
    }

    public void signIn(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etPhoneNumber.getWindowToken(), 0);
        // Checks run in order: network, then empty phone, then empty password. The first failure
        // shows one toast and sends nothing. A value of only spaces passes, since the test is
        // equality with the empty string.
        if(!JUtils.isNetWorkAvilable()){
            JUtils.Toast(getResources().getString(R.string.noNetworkTips));
        }else{
        mPhoneNumber=etPhoneNumber.getText().toString();
        mPassword=etPassword.getText().toString();
        if(mPhoneNumber.equals("")){
            JUtils.Toast("手机号码不能为空");
        }else if(mPassword.equals("")) {
            JUtils.Toast("密码不能为空");
        }else{
        final ProgressDialog progressDialog = new ProgressDialog(LoginActivity.this);
        progressDialog.setMessage("正在登录中...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
            // First of two requests: look up users whose mobilePhoneNumber equals the input, so
            // that an unknown number is told apart from a wrong password before any login is
            // tried.
            BmobQuery<BmobUser> userQuery = new BmobQuery<BmobUser>();
            userQuery.addWhereEqualTo("mobilePhoneNumber", mPhoneNumber);
            userQuery.findObjects(new FindListener<BmobUser>() {
                @Override
                public void done(List<BmobUser> list, BmobException e) {
                    // The dialog closes as soon as the lookup answers, so the login request that
                    // follows runs with no dialog shown.
                    progressDialog.dismiss();
                    if (e != null) {
                        // Any lookup error is shown with the no-network message, whatever its
                        // cause; the detail goes only to the log.
                        JUtils.Toast(getResources().getString(R.string.noNetworkTips));
                        Log.e(TAG, "LoginActivity BmobException: " + e.getMessage());
                    } else {
                        if (list.size() > 0) {
                            // The login sends JUtils' MD5 digest of the typed password's bytes
                            // rather than the typed text.
                            String _passWord = JUtils.MD5(mPassword.getBytes());
                            BmobUser.loginByAccount(mPhoneNumber, _passWord, new LogInListener<BmobUser>() {
                                @Override
                                public void done(BmobUser bmobUser, BmobException e) {
                                    if (e == null) {
                                        // The phone number is saved before navigating, so the next
                                        // visit to this screen is filled in.
                                        SaveSharedPreferences();
                                        // The three listing sources go on to RentalTypeActivity
                                        // and pass their own name along. "myIssue" goes to
                                        // MyIssueActivity, and every other value goes to
                                        // MeActivity with "from" set to "login". For example,
                                        // mFrom "main" starts RentalTypeActivity with "from"
                                        // "main".
                                        switch (mFrom) {
                                            case "houseinfo":
                                                intent = new Intent(LoginActivity.this, RentalTypeActivity.class);
                                                intent.putExtra("from", "houseinfo");
                                                break;
                                            case "zhengzu":
                                                intent = new Intent(LoginActivity.this, RentalTypeActivity.class);
                                                intent.putExtra("from", "zhengzu");
                                                break;
                                            case "main":
                                                intent = new Intent(LoginActivity.this, RentalTypeActivity.class);
                                                intent.putExtra("from", "main");
                                                break;
                                            case "meActivity":
                                                intent = new Intent(LoginActivity.this, MeActivity.class);
                                                intent.putExtra("from", "login");
                                                break;
                                            case "ForgetPwd":
                                                intent = new Intent(LoginActivity.this, MeActivity.class);
                                                intent.putExtra("from", "login");
                                                break;
                                            case "myIssue":
                                                intent = new Intent(LoginActivity.this, MyIssueActivity.class);
                                                intent.putExtra("from", "login");
                                                break;
                                            default:
                                                intent = new Intent(LoginActivity.this, MeActivity.class);
                                                intent.putExtra("from", "login");
                                                break;
                                        }
                                        // This activity is not finished after starting the next
                                        // screen.
                                        startActivity(intent);
                                    } else {
                                        // A failed login for a number that was found is always
                                        // reported as a wrong password, whatever the exception
                                        // says.
                                        JUtils.Toast("密码输入错误");
                                        Log.e(TAG, "LoginActivity BmobException: " + e.getMessage());
                                    }
                                }
                            });
                        } else {
                            // An empty lookup result means no user carries this number, so no
                            // login is attempted.
                            JUtils.Toast("该手机号尚未注册");

                        }
                    }
                }
            });
        }}
    }

    private void SaveSharedPreferences(){
        /**
         * 保存用户输入的手机号码
         * */

        SharedPreferences.Editor editor = pref.edit();
        // Writes only when the field differs from the value loaded in onCreate, and apply() saves
        // in the background. The field is read again here, so text edited while the requests were
        // running is what gets saved.
        if(!_mphoneNumber.equals(etPhoneNumber.getText().toString())){
            editor.putString("phoneNumber",etPhoneNumber.getText().toString());
            editor.apply();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below, so the analytics library can time each visit to this
        // screen.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
