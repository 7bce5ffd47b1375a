/*
 * Collects Android helpers for status bar colouring, version lookup from the package manager, a
 * connectivity check, pull-up labels for a PullToRefreshListView and a downscaling bitmap decoder.
 * isNetworkAvailable reads the context given to the constructor. The version methods take their
 * own context, and the static methods need none.
 */
package com.ixnelin.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixnelin.milizu.R;

import java.io.File;

public class CommonHelper {
    Context context;

    public CommonHelper(Context context) {
        this.context = context;
    }

    /**
     * 状态栏使用标题栏的颜色
     */
    public static void setActionBar(Activity activity) {
        // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep their
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.home_orange_dark));
        }
    }

    public void setTranslucentStatus(boolean on, Window win) {
        if (on) {
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public String getVersionCode(Context context) {
        return String.valueOf(getPackageInfo(context).versionCode);
    }

    public String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    private PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks only for the basic package info, which includes versionCode and
            // versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app queries its own package name, so this path is not expected. It is rethrown
            // unchecked so that callers need no try block.
            throw new RuntimeException(e);
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the value is null, which counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * 上拉加载更多的提示文字
     */
    public void setPulltoRefreshLable(Context context, PullToRefreshListView listView) {
        // The arguments (false, true) select only the end (pull-up) loading layout; the pull-down
        // labels are left as they are.
        ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多");
        endLabels.setRefreshingLabel("正在加载...");
        endLabels.setReleaseLabel("松开加载更多");
    }

    public static long getFileSize(File file) {
        return file.length();
    }

    /**
     * 按比例缩小解码，长边不超过 1080 像素
     */
    public static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int inSampleSize = 1;
        // The sample size doubles until both sides fit within 1080. For example, a 4000x3000 image
        // gives 4000/2=2000, then 4000/4=1000 and 3000/4=750, so inSampleSize is 4 and the decoded
        // bitmap is 1000x750.
        while (options.outWidth / inSampleSize > 1080 || options.outHeight / inSampleSize > 1080) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
