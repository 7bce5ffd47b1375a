package com.ixnelin.milizu;

import static com.ixnelin.milizu.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixnelin.entity.ItemBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyIssueTest {

    /** Opens my posts from the me screen and waits for its delayed first query. */
    static MyIssueActivity myIssue() {
        MeActivity me = start(MeActivity.class);
        clickText(me, "我的发布");
        MyIssueActivity mine = (MyIssueActivity) follow(me);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return mine;
    }

    private static List<View> rows(MyIssueActivity mine) {
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.lv_serachresult)).getRefreshableView();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.title) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    static List<String> column(MyIssueActivity mine, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(mine)) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Taps the view (tv_modify, tv_refeash) in the row of the post with this title. */
    static void tap(MyIssueActivity mine, String title, int id) {
        for (View row : rows(mine)) {
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(title)) {
                row.findViewById(id).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no post " + title);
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
        post("别人的", 0, true, "13700000000");

        MyIssueActivity mine = myIssue();
        assertEquals(Arrays.asList("求租丙", "合租乙", "整租甲"), column(mine, R.id.title));
        assertEquals(Arrays.asList("审核中", "已发布", "已发布"), column(mine, R.id.isPass));

        tap(mine, "整租甲", R.id.tv_refeash);
        idle();
        assertEquals("刷新成功", toast());
        assertEquals(Arrays.asList("求租丙", "整租甲", "合租乙"), column(mine, R.id.title));

        tap(mine, "整租甲", R.id.tv_modify);
        Intent edit = nextStarted(mine);
        assertEquals(NewItemActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(zhengzu, ((ItemBean) edit.getSerializableExtra("itemBean")).getObjectId());
        assertEquals("myissue", edit.getStringExtra("from"));
        tap(mine, "合租乙", R.id.tv_modify);
        assertEquals(NewItemActivity.class.getName(), nextStarted(mine).getComponent().getClassName());
        tap(mine, "求租丙", R.id.tv_modify);
        edit = nextStarted(mine);
        assertEquals(FbqzActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(qiuzu, ((ItemBean) edit.getSerializableExtra("itemBean")).getObjectId());
    }
}
