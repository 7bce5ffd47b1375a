/*
 * Tests the my-posts screen. A user is registered and posts of several types and review states are
 * seeded, one by another issuer, and myIssue() opens the screen from the me screen, waiting out
 * its delayed first query. Rows are read by title and by status text, and tap() clicks a view
 * inside a chosen post's row. Paging, the offline footer and its retry are driven through list
 * scrolls and raw touches.
 */
package com.ixnelin.milizu;

import static com.ixnelin.milizu.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ixnelin.entity.ItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyIssueTest {

    /** Opens my posts from the me screen and waits for its delayed first query. */
    static MyIssueActivity myIssue() {
        MeActivity me = start(MeActivity.class);
        clickText(me, "我的发布");
        MyIssueActivity mine = (MyIssueActivity) follow(me);
        // 300 ms of simulated time lets the delayed first query run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return mine;
    }

    /** Taps the view (tv_modify, tv_refeash) in the row of the post with this title. */
    static void tap(MyIssueActivity mine, String title, int id) {
        ListView list = list(mine, R.id.lv_serachresult);
        // The adapter position is the title's index plus the header count. The title must be
        // present, or indexOf gives -1.
        int p = rows(list, R.id.title).indexOf(title) + list.getHeaderViewsCount();
        // A fresh row view from the adapter is used, so the post need not be on screen, and
        // clicking its child runs that row's own listener.
        list.getAdapter().getView(p, null, list).findViewById(id).performClick();
    }

    private static String post(String title, int rentalType, boolean isPass, String issuer) {
        ItemBean item = listing(title, rentalType);
        item.isPass = isPass;
        item.issuer = issuer;
        return seed(item);
    }

    @Test
    public void showsMyPostsRefreshesAndOpensTheirEditors() {
        register(PostTest.PHONE, "secret1");
        String qiuzu = post("求租丙", 2, false, PostTest.PHONE);
        String zhengzu = post("整租甲", 0, true, PostTest.PHONE);
        post("合租乙", 1, true, PostTest.PHONE);
        // This post belongs to another phone and must not appear.
        post("别人的", 0, true, "13700000000");

        MyIssueActivity mine = myIssue();
        assertEquals(Arrays.asList("求租丙", "合租乙", "整租甲"), rows(list(mine, R.id.lv_serachresult), R.id.title));
        // isPass false reads 审核中, true reads 已发布.
        assertEquals(Arrays.asList("审核中", "已发布", "已发布"), rows(list(mine, R.id.lv_serachresult), R.id.isPass));

        tap(mine, "整租甲", R.id.tv_refeash);
        idleWatching(list(mine, R.id.lv_serachresult));
        assertEquals("刷新成功", toast());
        // Refreshing 整租甲 moves it above 合租乙, while 求租丙 stays first.
        assertEquals(Arrays.asList("求租丙", "整租甲", "合租乙"), rows(list(mine, R.id.lv_serachresult), R.id.title));

        tap(mine, "整租甲", R.id.tv_modify);
        Intent edit = nextStarted(mine);
        // A type-0 post is edited in NewItemActivity and a type-2 post in FbqzActivity. Each gets
        // the whole ItemBean and from=myissue.
        assertEquals(NewItemActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(zhengzu, ((ItemBean) edit.getSerializableExtra("itemBean")).getObjectId());
        assertEquals("myissue", edit.getStringExtra("from"));
        tap(mine, "求租丙", R.id.tv_modify);
        edit = nextStarted(mine);
        assertEquals(FbqzActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(qiuzu, ((ItemBean) edit.getSerializableExtra("itemBean")).getObjectId());
    }

    @Test
    public void loadsEachPageOnceAndRetriesFromTheFooter() {
        register(PostTest.PHONE, "secret1");
        List<ItemBean> posts = new ArrayList<>();
        for (int i = 0; i < 45; i++) {
            ItemBean item = listing("帖" + i, 0);
            item.issuer = PostTest.PHONE;
            posts.add(item);
        }
        seedAll(posts);
        MyIssueActivity mine = myIssue();
        ListView list = list(mine, R.id.lv_serachresult);
        // The last row shows twice before the next page arrives: it comes once.
        dragToEnd(list);
        nudge(list);
        idle();
        // 40 after two stops at the end: the second page was fetched once.
        assertEquals(40, rows(list, R.id.title).size());

        offline();
        scrollToEnd(list);
        assertEquals("加载失败，点击重试", text(mine, R.id.tv_loadMsg));
        // A tap on the footer's row beside its text is no tap on a post.
        View footerRow = (View) mine.findViewById(R.id.tv_loadMsg).getParent().getParent();
        long t = SystemClock.uptimeMillis();
        float y = footerRow.getTop() + footerRow.getHeight() / 2f;
        // A touch at x=1, halfway down the footer row and away from its text, must start no
        // activity.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(nextStarted(mine));

        online();
        clickText(mine, "加载失败，点击重试");
        // After the retry there are 45 rows with 45 distinct titles: nothing duplicated and
        // nothing lost.
        assertEquals(45, new HashSet<>(rows(list, R.id.title)).size());
        assertEquals(45, rows(list, R.id.title).size());
    }
}
