/*
 * Tests the me screen and the feedback and about screens under Robolectric. Update checks read
 * ApkVersion rows seeded by version(). A code equal to the running one gives a toast; a higher one
 * gives a dialog whose yes queues a DownloadManager request, and the completion broadcast then
 * starts ACTION_VIEW on the APK in the public Downloads folder. Other tests clear the query cache,
 * toggle night mode through AppCompatDelegate, and store a Feedback row that is read back with a
 * BmobQuery.
 */
package com.ixnelin.milizu;

import static com.ixnelin.milizu.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AppCompatDelegate;
import android.widget.TextView;

import com.ixnelin.common.SelfDialog;
import com.ixnelin.entity.ApkVersion;
import com.ixnelin.entity.Feedback;
import com.ixnelin.entity.ItemBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

/** The me screen (checking for an update, clearing the cache, day and night), feedback, about. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    private static Intent me() {
        return new Intent(RuntimeEnvironment.getApplication(), MeActivity.class).putExtra("from", "main");
    }

    private static SelfDialog dialog(String message) {
        // Takes the latest dialog, checks it is showing with exactly this message, and returns it
        // for yes().
        SelfDialog dialog = (SelfDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        return dialog;
    }

    private static void yes(SelfDialog dialog) {
        // Clicks yes, runs the looper, then checks the dialog closed.
        dialog.findViewById(R.id.dialog_yes).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    private static ApkVersion version(int code, String name) {
        ApkVersion version = new ApkVersion();
        version.NewVersionCode = code;
        version.NewVersionName = name;
        // The URL becomes the download request's URI, and apkName its title and the file name the
        // install intent points to.
        version.downloadUrl = "http://downloads.invalid/milizu-" + name + ".apk";
        version.apkName = "milizu.apk";
        return version;
    }

    @After
    public void dayModeAgain() {
        // The default night mode is static and process-wide, so it is reset after each test;
        // otherwise a later test would start in night mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void checksForUpdateAndQueuesTheNewerOne() {
        MeActivity me = start(MeActivity.class, me());
        assertEquals("V1.0", text(me, R.id.tv_curVersionName));
        // Code 1 matches the running V1.0, so no dialog appears.
        seed(version(1, "1.0"));
        clickText(me, "检查更新");
        assertEquals("当前已是最新版本", toast());

        seed(version(2, "1.1"));
        clickText(me, "检查更新");
        yes(dialog("当前检查到新版本：V1.1"));
        DownloadManager downloads = (DownloadManager) me.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request, because the check against code 1 queued none.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals("http://downloads.invalid/milizu-1.1.apk", shadowOf(request).getUri().toString());
        assertEquals("milizu.apk", shadowOf(request).getTitle().toString());

        me.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle();
        // The install intent is read from the application's started activities after the
        // completion broadcast.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "milizu.apk")), install.getData());
    }

    @Test
    public void clearsTheCacheAndSwitchesDayAndNight() {
        BmobQuery<ItemBean> cached = new BmobQuery<>();
        // NETWORK_ELSE_CACHE plus idle() leaves a cached ItemBean result for the clear to remove.
        cached.setCachePolicy(BmobQuery.CachePolicy.NETWORK_ELSE_CACHE);
        cached.findObjects(new FindListener<ItemBean>() {
            @Override
            public void done(List<ItemBean> list, BmobException e) {
            }
        });
        idle();

        // Built through a controller so the activity can be read again after the mode switch.
        ActivityController<MeActivity> controller = Robolectric.buildActivity(MeActivity.class, me()).setup();
        MeActivity me = controller.get();
        clickText(me, "清理缓存");
        yes(dialog("是否确定清理缓存？"));
        assertEquals("缓存清理成功", toast());
        assertFalse(cached.hasCachedResult(ItemBean.class));

        clickText(me, "日间/夜间模式");
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The mode switch may recreate the activity, so it is fetched from the controller again
        // before the second click.
        me = controller.get();
        clickText(me, "日间/夜间模式");
        // The second toggle goes to MODE_NIGHT_NO, not back to FOLLOW_SYSTEM.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void storesFeedbackAndRefusesAnEmptyOne() {
        // The registered user supplies the phone stored with the feedback.
        register("13912345678", "secret");
        FeedbackActivity feedback = start(FeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class).putExtra("from", "houseinfo"));
        clickText(feedback, "提交");
        assertEquals("请输入反馈内容", toast());
        // An empty submit only toasts and keeps the screen open.
        assertFalse(feedback.isFinishing());

        type(feedback, R.id.et_feedback, "地图打不开");
        clickText(feedback, "提交");
        assertEquals("感谢您的反馈", toast());
        assertTrue(feedback.isFinishing());

        // A one-element array lets the anonymous listener hand its list out.
        final List<Feedback>[] stored = new List[1];
        new BmobQuery<Feedback>().findObjects(new FindListener<Feedback>() {
            @Override
            public void done(List<Feedback> list, BmobException e) {
                stored[0] = list;
            }
        });
        idle();
        assertEquals(1, stored[0].size());
        assertEquals("地图打不开", stored[0].get(0).content);
        // from is the extra the feedback screen was opened with.
        assertEquals("houseinfo", stored[0].get(0).from);
        assertEquals("13912345678", stored[0].get(0).phone);
    }

    @Test
    public void opensFeedbackAndAboutShowingTheVersion() {
        MeActivity me = start(MeActivity.class, me());
        clickText(me, "意见反馈");
        assertEquals(FeedbackActivity.class.getName(), nextStarted(me).getComponent().getClassName());
        clickText(me, "关于我们");
        assertEquals("V1.0", text(follow(me), R.id.tv_versionName));
    }
}
