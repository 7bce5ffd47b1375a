/*
 * Builds the "more" screen: login state, logout, cache clearing, history, feedback, day/night
 * toggle, store rating and self-update. The Bmob current user read in onCreate is cached in
 * bmobUser, and the icon click, logout and MyIssue all branch on it. An update check runs in four
 * steps: checkUpdate, then getNewVersionCode's query, then a Message to handler on the UI thread,
 * then an optional download. Version fields written by handler are later read by downloadApk and
 * by InstallReceiver, which rebuilds the saved file path from apkName.
 */
package com.ixnelin.milizu;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.jude.utils.JUtils;
import com.umeng.analytics.MobclickAgent;
import com.ixnelin.common.AppContext;
import com.ixnelin.common.CommonHelper;
import com.ixnelin.common.SelfDialog;
import com.ixnelin.common.WaveView;
import com.ixnelin.entity.ApkVersion;

import java.io.File;
import java.util.List;

public class MeActivity extends AppCompatActivity {
  TextView ibLogin;
  LinearLayout llLogout;
  TextView tvLogut, tvCurVersionName;
  SharedPreferences pref;
  BmobUser bmobUser;
  ImageView ivLogin;
  List<ApkVersion> apkVersions;
  CommonHelper helper;
  /**
   * newVersionCode starts at 0, so no update dialog appears until a version record has been loaded
   * and compared with curVersionCode.
   */
  int newVersionCode = 0, curVersionCode;
  String curVersionName = "" ;
  /**
   * Set from the newest ApkVersion record; apkName is both the download file name and the name
   * InstallReceiver looks for in the Downloads folder.
   */
  String downloadUrl = "", versionName = "", apkName = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.me_layout);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle("");
    TextView toolBarTitle = (TextView) findViewById(R.id.tv_toolbar);
    toolBarTitle.setText("更多");
    if (toolbar != null) {
      setSupportActionBar(toolbar);
    }
    ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ab.setDisplayHomeAsUpEnabled(true);
    }

    helper = new CommonHelper(this);
    // getVersionCode returns a String, so it is parsed here once for the integer comparison in
    // handler.
    curVersionCode = Integer.parseInt(helper.getVersionCode(this));
    curVersionName = helper.getVersionName(this) ;

    ibLogin = (TextView) findViewById(R.id.ib_login);
    llLogout = (LinearLayout) findViewById(R.id.ll_logout);
    tvLogut = (TextView) findViewById(R.id.tv_logout);
    tvCurVersionName = (TextView) findViewById(R.id.tv_curVersionName);
    tvCurVersionName.setText("V" + curVersionName);
    tvCurVersionName.setTextColor(getResources().getColor(R.color.item_enable_false));
    ivLogin = (ImageView) findViewById(R.id.iv_login);
    bmobUser = BmobUser.getCurrentUser();
    if (bmobUser != null) {
      // Masks the username to its first three characters plus those at indices 8 to 10, so
      // "abcdefghijk" shows as "abc****ijk"; any name shorter than 11 characters makes substring
      // throw.
      ibLogin.setText(bmobUser.getUsername().substring(0, 3) + "****" + bmobUser.getUsername().substring(8, 11));
    } else {
      llLogout.setEnabled(false);
      tvLogut.setTextColor(getResources().getColor(R.color.common_action_bar_splitter));
    }
    // The same icon logs in when nobody is signed in and asks to log out otherwise, based on
    // bmobUser as of the click.
    ivLogin.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (bmobUser == null) {
          Intent intent = new Intent(MeActivity.this, LoginActivity.class);
          intent.putExtra("from", "meActivity");
          startActivity(intent);
        } else {
          logout(null);
        }
      }
    });

    // The "from" extra is set by the login or register flow when it returns here, and it picks
    // which success toast to show.
    Intent intent = getIntent();
    if (intent != null) {
      String from = intent.getStringExtra("from");
      if (from != null) {
        switch (from) {
          case "login":
            JUtils.Toast("登录成功");
            break;
          case "register":
            JUtils.Toast("注册并登录成功");
            break;
          default:
            break;
        }
      }
    }

    WaveView waveView = (WaveView) findViewById(R.id.wave_view);
    // lp is final and shared by every wave callback, so one params object is updated and reapplied
    // to the icon each frame.
    final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.gravity = Gravity.CENTER;
    assert waveView != null;
    waveView.setOnWaveAnimationListener(new WaveView.OnWaveAnimationListener() {
      @Override
      public void OnWaveAnimation(float y) {
        // Sets the icon's bottom margin to the wave height plus 2 pixels, so the icon rides on top
        // of the wave animation.
        lp.setMargins(0, 0, 0, (int) y + 2);
        ivLogin.setLayoutParams(lp);
      }
    });
  }

  /**
   * Can be called from a layout click or directly with null; the session is cleared only when the
   * user confirms.
   */
  public void logout(View view) {
    final SelfDialog dialog = new SelfDialog(this);
    dialog.setTitle("提示");
    dialog.setMessage("是否确定退出登录？");
    dialog.setYesOnclickListener("确定", new SelfDialog.onYesOnclickListener() {
      @Override
      public void onYesClick() {
        BmobUser.logOut();
        // Re-reads the current user after logging out, so later icon clicks and MyIssue see the
        // logged-out session.
        bmobUser = BmobUser.getCurrentUser();
        ibLogin.setText("立即登录");
        llLogout.setEnabled(false);
        tvLogut.setTextColor(getResources().getColor(R.color.item_enable_false));
        JUtils.Toast("你已退出登录");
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
  public boolean onOptionsItemSelected(MenuItem item) {
    // Returning true for the home button marks the event as handled, so the superclass never sees
    // it.
    boolean retValue = true;
    if (item.getItemId() == android.R.id.home) {
      backMainActivity();
    } else {
      retValue = super.onOptionsItemSelected(item);
    }
    return retValue;
  }

  private void backMainActivity() {
    Intent intent = new Intent(MeActivity.this, MainActivity.class);
    // CLEAR_TOP brings back an existing MainActivity and removes activities above it, this one
    // included, instead of stacking a new copy.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }


  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean retValue = true;
    // Consuming BACK (returning true) replaces the default finish with the same return path the
    // toolbar's up button uses.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      backMainActivity();
    } else {
      retValue = super.onKeyDown(keyCode, event);
    }
    return retValue;
  }

  public void clearCache(View view) {
    final SelfDialog dialog = new SelfDialog(this);
    dialog.setTitle("提示");
    dialog.setMessage("是否确定清理缓存？");
    dialog.setYesOnclickListener("确定", new SelfDialog.onYesOnclickListener() {
      @Override
      public void onYesClick() {
        // Clears the image loader's disk and memory caches and all cached Bmob query results
        // before the toast confirms it.
        AppContext.getImageLoader().clearDiskCache();
        AppContext.getImageLoader().clearMemoryCache();
        BmobQuery.clearAllCachedResults();
        JUtils.Toast("缓存清理成功");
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

  public void MyIssue(View view) {
    Intent intent;
    // A signed-out user goes to login, with an extra telling LoginActivity where the request came
    // from.
    if (bmobUser == null) {
      intent = new Intent(MeActivity.this, LoginActivity.class);
      intent.putExtra("from", "myIssue");
    } else {
      intent = new Intent(MeActivity.this, MyIssueActivity.class);
    }
    startActivity(intent);
  }

  public void MyBrowse(View view) {
    Intent intent = new Intent(MeActivity.this, HistoryActivity.class);
    startActivity(intent);
  }

  public void startFeedback(View view) {
    Intent intent = new Intent(MeActivity.this, FeedbackActivity.class);
    startActivity(intent);
  }

  public void dayOrNight(View view) {
    // Masks out the night bits of uiMode. YES switches to day and NO switches to night, and when
    // the mode is undefined the default is left unchanged.
    int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    } else if (nightMode == Configuration.UI_MODE_NIGHT_NO) {
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
    }
    // The stored value is nightMode as read before the toggle; recreate then rebuilds the activity
    // so the new default night mode takes effect.
    SaveSharedPreferences(nightMode);
    recreate();
  }

  private void SaveSharedPreferences(int nightMode) {
    pref = getSharedPreferences("mypref", Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = pref.edit();
    // Stored as a String under the key "mode" in "mypref", so any reader must parse it back.
    edit.putString("mode", "" + nightMode);
    edit.apply();
  }

  public void aboutUS(View view) {
    Intent intent = new Intent(MeActivity.this, AboutUSActivity.class);
    startActivity(intent);
  }

  public void InviteComment(View view) {
    // The market: scheme opens the store page for this package; NEW_TASK starts that store
    // activity in its own task.
    Uri uri = Uri.parse("market://details?id=" + getPackageName());
    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  //检查更新版本
  public void checkUpdate(View view) {
    // Checks the network first, so no progress dialog or query starts while offline.
    if (!JUtils.isNetWorkAvilable()) {
      JUtils.Toast(getResources().getString(R.string.noNetworkTips));
    } else
      getNewVersionCode();
  }

  /**
   * Created with the no-arg constructor while the activity is built, so handleMessage runs on the
   * main thread and can show dialogs.
   */
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      apkVersions = (List<ApkVersion>) msg.obj;
      if (apkVersions != null) {
        // Index 0 is the most recent record, because getNewVersionCode orders by "-createdAt" and
        // sends only non-empty lists.
        ApkVersion apkVersion = apkVersions.get(0);
        newVersionCode = Integer.parseInt(apkVersion.NewVersionCode.toString());
        downloadUrl = apkVersion.downloadUrl;
        versionName = apkVersion.NewVersionName;
        apkName = apkVersion.apkName;
      }
      // Example: curVersionCode 5 and a record with NewVersionCode 7 shows the dialog, while 5 or
      // lower shows the up-to-date toast.
      if (newVersionCode > curVersionCode) {
        final SelfDialog dialog = new SelfDialog(MeActivity.this);
        dialog.setTitle("提示");
        dialog.setMessage("当前检查到新版本：V" + versionName);
        dialog.setYesOnclickListener("立即更新", new SelfDialog.onYesOnclickListener() {
          @Override
          public void onYesClick() {
            downloadApk(MeActivity.this, downloadUrl, versionName, apkName);
            // A new InstallReceiver is registered on the application context each time the user
            // confirms, and it fires on any download-complete broadcast.
            getApplicationContext().registerReceiver(new InstallReceiver(),
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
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
      } else
        JUtils.Toast("当前已是最新版本");
    }
  };

  private void getNewVersionCode() {
    final ProgressDialog progressDialog = new ProgressDialog(MeActivity.this);
    progressDialog.setMessage("检查新版本...");
    progressDialog.setCanceledOnTouchOutside(false);
    progressDialog.show();
    BmobQuery<ApkVersion> query = new BmobQuery<>();
    query.order("-createdAt");
    // Non-empty results go to handler; an empty result with an exception shows the network tip; an
    // empty result without one means no update.
    query.findObjects(new FindListener<ApkVersion>() {
      @Override
      public void done(List<ApkVersion> apkVersionList, BmobException e) {
        // The progress dialog is dismissed first, so it closes on every outcome.
        progressDialog.dismiss();
        if (apkVersionList != null && apkVersionList.size() > 0) {
          Message message = new Message();
          message.obj = apkVersionList;
          handler.sendMessage(message);
        } else if (e != null) {
          JUtils.Toast(getResources().getString(R.string.noNetworkTips));
        } else
          JUtils.Toast("当前已是最新版本");
      }
    });
  }

  /**
   * Static and only needs a Context; title and saved file name both come from infoName, and
   * description holds the version name.
   */
  public static void downloadApk(Context context, String downLoadUrl, String description, String infoName) {
    DownloadManager.Request downLoadReq;
    try {
      Uri uri = Uri.parse(downLoadUrl);
      downLoadReq = new DownloadManager.Request(uri);
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
    downLoadReq.setTitle(infoName);
    downLoadReq.setDescription(description);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      downLoadReq.allowScanningByMediaScanner();
      downLoadReq.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    }
    // Saves into the public Downloads folder under infoName, which is the same path installApk
    // rebuilds from apkName.
    downLoadReq.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, infoName);
    DownloadManager manager = (DownloadManager) context.getApplicationContext().
        getSystemService(DOWNLOAD_SERVICE);
    manager.enqueue(downLoadReq);
  }

  /**
   * A non-static inner class, so installApk reads the activity's current apkName when the
   * broadcast arrives.
   */
  public class InstallReceiver extends BroadcastReceiver {
    private static final String TAG = "InstallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
      // Any completed download triggers an install attempt; the download id in the intent is not
      // checked.
      if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        installApk(context);
    }

    private void installApk(Context context) {
      try {
        Intent i = new Intent(Intent.ACTION_VIEW);
        String filePath = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS), apkName).getPath();
        i.setDataAndType(Uri.parse("file://" + filePath),
            "application/vnd.android.package-archive");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
      } catch (Exception e) {
        Log.e(TAG, "安装失败");
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Session tracking must be paired: each onResume call here is matched by onPause below.
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

}
