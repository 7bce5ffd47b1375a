/*
 * Application subclass that sets up the shared libraries once per process, before any activity
 * runs. It also hands out the single ImageLoader and two display-option presets.
 * ImageLoader.getInstance returns one shared instance that must be initialised in onCreate before
 * anything displays images through getImageLoader.
 */
package com.ixnelin.common;

import android.app.Application;

import com.jude.utils.JUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixnelin.milizu.R;

import cn.bmob.v3.Bmob;

/**
 * 应用类：初始化 JUtils、Bmob 和图片加载器
 */
public class AppContext extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialised first, so the static JUtils helpers that the activities call have an
        // application context.
        JUtils.initialize(this);
        Bmob.initialize(this, getPackageName());
        // The disk cache is capped at 50 * 1024 * 1024 bytes, which is 50 MB of downloaded images.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .diskCacheSize(50 * 1024 * 1024)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    /**
     * 列表缩略图：加载中、地址为空和加载失败时显示默认图
     */
    public static DisplayImageOptions getImageOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.pic_defult)
                .showImageForEmptyUri(R.mipmap.pic_defult)
                .showImageOnFail(R.mipmap.pic_defult)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * 大图浏览
     */
    public static DisplayImageOptions getImageOptions1() {
        // Caches the same way as getImageOptions but sets no default placeholder picture.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
